package com.garlerio.access.apps.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlerio.access.apps.musicplayer.R;

import java.util.List;

/**
 * DynamicCoverView shows covers next to each other in the same container. The space is split
 * equally between the visible covers.
 */
public class DynamicCoverView extends LinearLayout {

    private final int coverCount;

    public DynamicCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,

            R.styleable.DynamicCoverView);
        // Defaults to one cover. The value is fixed at construction and sets the number of child
        // views.
        coverCount = typedArray.getInteger(R.styleable.DynamicCoverView_coverCount, 1);

        typedArray.recycle();

        initChildViews();
    }

    /**
     * Set the album covers which will be displayed next to each other. Views without a cover are hidden.
     *  @param covers  the list of covers to be shown. Covers beyond {@link #coverCount} are ignored.
     * @param iconFallbackId The color the covers fade in from
     * @param withCircle <code>true</code> if the background should be removed.
     */
    public void setCovers(List<Drawable> covers, int iconFallbackId, boolean withCircle) {

        // Passing false does not bring back a background removed by an earlier call.
        if (withCircle) {
            setBackgroundResource(0);
        }

        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);

            // Covers beyond the number of children are ignored. Children without a cover are
            // hidden, and hidden children take no share of the width.
            if (covers.size() > i) {
                // iconFallbackId is used directly as a color value for ColorDrawable.
                TransitionDrawable coverDrawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(iconFallbackId),
                    covers.get(i)
                });
                coverDrawable.setCrossFadeEnabled(true);
                imageView.setImageDrawable(coverDrawable);
                coverDrawable.startTransition(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setVisibility(GONE);
            }
        }
    }

    /**
     * Clears the views
     */
    public void clearCovers() {
        // Visibility is left unchanged, so hidden children stay hidden.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageResource(0);
        }
    }

    private void initChildViews() {
        for (int i = 0; i < coverCount; i++) {
            ImageView childImageView = new ImageView(getContext());
            // A width of 0 with weight 1 splits the width equally among the visible children.
            childImageView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams
                .MATCH_PARENT, 1f));
            childImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Only the first child is visible until setCovers runs.
            if (i > 0) {
                childImageView.setVisibility(GONE);
            }

            addView(childImageView);
        }
    }
}
