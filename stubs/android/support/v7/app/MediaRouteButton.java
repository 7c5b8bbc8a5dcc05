/*
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7 is not served): a view that
 * shows the cast indicator, the light or dark one after its theme (drawables mr_button_dark and
 * mr_button_light) unless another is set. No device is discovered, so it opens no route chooser.
 */
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.media.MediaRouteSelector;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MediaRouteButton extends View {

    private MediaRouteSelector selector;
    private Drawable remoteIndicator;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue lightTheme = new TypedValue();
        boolean light = context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, lightTheme, true)
                && lightTheme.data != 0;
        int indicator = context.getResources().getIdentifier(light ? "mr_button_light" : "mr_button_dark", "drawable", context.getPackageName());
        if (indicator != 0) {
            setRemoteIndicatorDrawable(ContextCompat.getDrawable(context, indicator));
        }
    }

    /**
     * A null selector is kept here, unlike the support library's button, which throws
     * IllegalArgumentException for it.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        if (remoteIndicator != null) {
            remoteIndicator.setCallback(null);
        }
        remoteIndicator = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == remoteIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + (remoteIndicator == null ? 0 : remoteIndicator.getIntrinsicWidth());
        int height = getPaddingTop() + getPaddingBottom() + (remoteIndicator == null ? 0 : remoteIndicator.getIntrinsicHeight());
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (remoteIndicator != null) {
            remoteIndicator.setBounds(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            remoteIndicator.draw(canvas);
        }
    }
}
