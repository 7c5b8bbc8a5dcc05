/*
 * Shows a genre as a vertical list item: a cover area above a name label, on the theme's
 * touch-feedback background. The two child views are bound only after the subclass reached through
 * create inflates the layout, so the setters must not run on a view built with the plain
 * constructor.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.view.DynamicCoverView;

import java.util.List;

public class GenreItemView extends LinearLayout {

    /**
     * Null until the subclass inflates the layout and binds it.
     */
    DynamicCoverView covers;

    TextView nameView;


    public static GenreItemView create(Context context) {
        return GenreItemViewInstance.createAndInflate(context);
    }


    public GenreItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        applyBackground();
    }


    public void setGenreName(String text) {
        nameView.setText(text);
    }


    /**
     * Removes any solid color left by setCoverColor so it does not show behind the images.
     */
    public void setCovers(List<Drawable> list, int size, boolean addMargin) {
        covers.setBackgroundResource(0);
        covers.setCovers(list, size, addMargin);
    }


    /**
     * Placeholder state: a flat color with no images; a later setCovers call clears the color
     * again.
     */
    public void setCoverColor(int color) {
        covers.setBackgroundColor(color);
        covers.clearCovers();
    }


    private void applyBackground() {
        Drawable drawable = getClickableBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }


    /**
     * The TypedArray is recycled once the drawable has been read, as the platform requires.
     */
    private Drawable getClickableBackground() {
        int[] params = new int[]{R.attr.selectableItemBackground};
        TypedArray values = getContext().obtainStyledAttributes(params);
        Drawable drawable = values.getDrawable(0);
        values.recycle();
        return drawable;
    }
}
