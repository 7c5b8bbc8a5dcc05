/*
 * Wraps a list item view so that a click on it reports the holder's adapter position to an
 * optional listener. The holder installs itself as the view's click handler when it is built.
 */
package com.garlerio.access.apps.musicplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ClickableViewHolder<V extends View> extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final V view;
    private final OnItemClickListener listener;

    public ClickableViewHolder(V view, OnItemClickListener listener) {
        super(view);
        this.view = view;
        this.listener = listener;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // getAdapterPosition can be NO_POSITION (-1) if the item was removed before the next
            // layout pass.
            listener.onItemClicked(getAdapterPosition());
        }
    }
}
