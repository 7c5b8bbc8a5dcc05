/*
 * Spaces list items by giving every item view the same padding on all four sides. outRect is left
 * untouched, so no extra offset is added between items.
 */
package com.garlerio.access.apps.musicplayer.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // spacing is passed to setPadding, so it is in pixels.
        view.setPadding(spacing, spacing, spacing, spacing);
    }
}
