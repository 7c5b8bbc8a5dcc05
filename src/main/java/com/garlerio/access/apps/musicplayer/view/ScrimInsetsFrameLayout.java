/*
 * Frame layout that records the system-window insets and paints a half-transparent black scrim
 * over the four inset strips after its children have drawn. fitSystemWindows stores a copy of the
 * insets, turns drawing on, schedules a redraw and passes the insets to an optional callback. draw
 * then reads those stored insets. The scrim drawable has this view as its callback only while the
 * view is attached.
 */
package com.garlerio.access.apps.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlerio.access.apps.musicplayer.R;

/**
 * This layout can be like a {@link android.widget.FrameLayout}, but draws a
 * translucent scrim to cover the system bars when drawing behind it.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    private Rect tempBounds = new Rect();

    private OnInsetsCallback insetsCallback;
    private Rect insets;
    private Drawable scrim;

    public ScrimInsetsFrameLayout(Context context) {
	super(context);
	init(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
	scrim = new ColorDrawable(getResources().getColor(R.color.black_50_percent));
	// Drawing stays off until insets arrive, because there is nothing to paint before then.
	setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
	// Copied so that later changes to the caller's Rect don't move the stored strips.
	this.insets = new Rect(insets);
	setWillNotDraw(scrim == null);
	ViewCompat.postInvalidateOnAnimation(this);
	if (insetsCallback != null) {
	    insetsCallback.onInsetsChanged(insets);
	}
	return true; // Consume the insets
    }

    @Override
    public void draw(Canvas canvas) {
	// Returns before super.draw, so in the layout editor not even the children are drawn.
	if (isInEditMode()) {
	    return;
	}

	super.draw(canvas);
	int width = getWidth();
	int height = getHeight();
	if (insets != null && scrim != null) {
	    int sc = canvas.save();
	    // Offsetting by the scroll position keeps the strips pinned to the visible area instead of
	    // scrolling with the content.
	    canvas.translate(getScrollX(), getScrollY());

	    // Top
	    tempBounds.set(0, 0, width, insets.top);
	    scrim.setBounds(tempBounds);
	    scrim.draw(canvas);

	    // Bottom
	    tempBounds.set(0, height - insets.bottom, width, height);
	    scrim.setBounds(tempBounds);
	    scrim.draw(canvas);

	    // Left
	    tempBounds.set(0, insets.top, insets.left, height - insets.bottom);
	    // The left and right strips run from insets.top to height - insets.bottom, so the corners
	    // painted by the top and bottom strips are not painted twice; e.g. height 1000 with top 50
	    // and bottom 100 gives y 50 to 900.
	    scrim.setBounds(tempBounds);
	    scrim.draw(canvas);

	    // Right
	    tempBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
	    scrim.setBounds(tempBounds);
	    scrim.draw(canvas);
	    // Undoes the scroll translation for whatever draws after this.
	    canvas.restoreToCount(sc);
	}
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	if (scrim != null) {
	    // Lets the drawable invalidate this view; the callback is cleared on detach so the
	    // drawable stops referring to a detached view.
	    scrim.setCallback(this);
	}
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	if (scrim != null) {
	    scrim.setCallback(null);
	}
    }

    public void setOnInsetsCallback(OnInsetsCallback callback) {
	this.insetsCallback = callback;
    }

    public interface OnInsetsCallback {
	void onInsetsChanged(Rect insets);
    }

}
