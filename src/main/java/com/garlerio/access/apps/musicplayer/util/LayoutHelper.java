/*
 * Static helpers that read bar heights in pixels from the theme and the system resources, and
 * apply them to views as top margin, top padding or a list scroll offset. Each height lookup
 * returns 0 rather than failing when nothing is found.
 */
package com.garlerio.access.apps.musicplayer.util;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;

/**
 * Sizes of the system bars and small layout moves shared by the screens that draw under a
 * transparent status bar (from KitKat on).
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /**
     * Height of the status bar the content draws under, 0 where the status bar is not transparent.
     */
    public static int getStatusBarHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        // Looks the dimension up by name among the platform resources; getIdentifier gives 0 when
        // it does not exist, and the result is then 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Tries the app's own actionBarSize attribute first and the platform attribute second; if
        // neither resolves in the theme, the height is 0.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)
                || context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // The attribute holds a complex dimension such as 56dp, which is converted to pixels
            // with the display density, e.g. 168 px at density 3.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The toolbars stand in for the action bar and have its height.
     */
    public static int getToolbarHeight(Context context) {
        return getActionBarHeight(context);
    }

    /**
     * Space at the top that the system bars take from content drawn under them.
     */
    public static int getTopInset(Context context) {
        return getStatusBarHeight(context);
    }

    public static void setTopMargin(View view, int topMargin) {
        // Throws ClassCastException when the parent's layout params carry no margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params back makes the view lay out again with the new margin.
        view.setLayoutParams(params);
    }

    /**
     * Moves the content of the view down by the offset (as top padding).
     */
    public static void setTopOffset(View view, int offset) {
        // The other paddings are kept; the top one is replaced, not added to.
        view.setPadding(view.getPaddingLeft(), offset, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Scrolls the list so that its first item sits at the given offset from its resting place
     * (0 = not scrolled, -100 = scrolled up by 100 px).
     */
    public static void applyScrollOffset(RecyclerView recyclerView, int offset) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, offset);
    }

    /**
     * Pushes the view down by the inset, e.g. below a transparent status bar.
     */
    public static void applyTopInset(View view, int inset) {
        // Uses a margin rather than padding, so the view's own background moves down too.
        setTopMargin(view, inset);
    }
}
