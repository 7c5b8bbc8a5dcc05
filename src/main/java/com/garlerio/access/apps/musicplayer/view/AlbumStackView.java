/*
 * Stacks three fixed ImageViews in a FrameLayout, optionally over a default icon, and arranges
 * them by the stackMode attribute: mode 0 overlaps them at center, bottom-start and top-end with
 * fading alpha, and mode 1 lines them up at start, center and end. The constructor reads the
 * attributes and builds all views once. setAlbumCovers checks the list size, then
 * updateStackCovers hands it to the fill logic for the current mode, and each cover cross-fades in
 * from gray. clearCovers empties the slots and shows the default icon again.
 */
package com.garlerio.access.apps.musicplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlerio.access.apps.musicplayer.R;

import java.util.List;

/**
 * Layout to show a stack of album covers.
 */
public class AlbumStackView extends FrameLayout {

    /**
     * 0 and 1 select the layouts described above; any other value leaves the covers without
     * gravity, and setAlbumCovers then fills nothing.
     */
    private final int stackMode;
    /**
     * 0 when the attribute is absent, which skips creating defaultCover.
     */
    private final int defaultIconRes;
    private int coverSize;
    private ImageView[] stackCovers;
    /**
     * Null unless a default icon was given, so every use checks for null.
     */
    private ImageView defaultCover;

    public AlbumStackView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray stackTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AlbumStackView);
        stackMode = stackTypedArray.getInt(R.styleable.AlbumStackView_stackMode, 0);
        // Falls back to the spacing_48 dimension when coverSize is not set.
        coverSize = stackTypedArray.getDimensionPixelSize(R.styleable.AlbumStackView_coverSize,
            context.getResources().getDimensionPixelSize(R.dimen.spacing_48));
        stackTypedArray.recycle();

        TypedArray iconTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DefaultIcon);
        defaultIconRes = iconTypedArray.getResourceId(R.styleable.DefaultIcon_defaultIcon, 0);
        iconTypedArray.recycle();

        initViews();
    }

    /**
     * Set up to three album covers to be displayed as a stack.
     *
     * @param covers The album covers. At most 3.
     */
    public void setAlbumCovers(List<Drawable> covers) {

        // The view has only three cover slots, so longer lists are rejected rather than truncated.
        if (covers.size() > 3) {
            throw new IllegalArgumentException("It is only allowed to hand over a maximum of 3 album covers. You "
                                               + "inserted " + covers.size());
        }

        updateStackCovers(covers);
    }

    /**
     * Clears the stack covers.
     */
    public void clearCovers() {
        if (defaultCover != null) {
            defaultCover.setVisibility(VISIBLE);
        }
        for (ImageView coverView : stackCovers) {
            // Resource id 0 removes the drawable.
            coverView.setImageResource(0);
            // Mode 1 may have dimmed covers to 0.65, so alpha is reset to full; in mode 0 the
            // alpha is left as it is.
            if (1 == stackMode) {
                coverView.setAlpha(1f);
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    private void initViews() {

        stackCovers = new ImageView[3];

        for (int i = 0; i < stackCovers.length; i++) {

            stackCovers[i] = new ImageView(getContext());
            stackCovers[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams layoutParams = new LayoutParams(coverSize, coverSize);

            if (0 == stackMode) {
                placeCover(stackCovers[i], i, layoutParams);
            } else if (1 == stackMode) {
                setStackGravity(i, layoutParams);
            }

            stackCovers[i].setLayoutParams(layoutParams);
        }


        // Added before the covers, so it is drawn beneath them.
        if (defaultIconRes > 0) {
            defaultCover = new ImageView(getContext());
            defaultCover.setLayoutParams(new LayoutParams(coverSize, coverSize));
            defaultCover.setImageResource(defaultIconRes);
            addView(defaultCover);
        }

        // FrameLayout draws later children on top, so adding in reverse puts cover 0 in front and
        // cover 2 at the back.
        for (int i = stackCovers.length - 1; i >= 0; i--) {
            addView(stackCovers[i]);
        }
    }

    /**
     * Shows the covers according to the stack mode.
     *
     * @param covers The covers. At most 3.
     */
    private void updateStackCovers(List<Drawable> covers) {
        if (0 == stackMode) {
            updateFlatCovers(covers);
        } else if (1 == stackMode) {
            // Fewer than three covers fill from the end slot inward: one cover goes to slot 2, and
            // two covers go to slots 1 and 2 with slot 2 dimmed to 0.65. Only three covers hide
            // the default icon. Slots a case does not touch keep their previous drawable.
            int coverCount = covers.size();

            if (coverCount < 3 && defaultCover != null) {
                defaultCover.setVisibility(VISIBLE);
            }

            if (coverCount == 0) {
                // An empty list fades the end slot from gray to transparent.
                crossFadeCover(stackCovers[2], new ColorDrawable(getResources().getColor(R.color.transparent)));
            } else if (coverCount == 1) {
                crossFadeCover(stackCovers[2], covers.get(0));
            } else if (coverCount == 2) {
                crossFadeCover(stackCovers[1], covers.get(0));
                crossFadeCover(stackCovers[2], covers.get(1));
                stackCovers[2].setAlpha(0.65f);
            } else {
                if (defaultCover != null) {
                    defaultCover.setVisibility(GONE);
                }
                for (int i = 0; i < stackCovers.length; i++) {
                    crossFadeCover(stackCovers[i], covers.get(i));
                    setCoverAlpha(stackCovers[i], i);
                }
            }
        }
    }

    /**
     * Shows the covers in their fixed positions, filling missing ones with a color.
     *
     * @param covers The covers
     */
    private void updateFlatCovers(List<Drawable> covers) {
        // Example with two covers: slots 0 and 1 fade in their covers at alpha 1 and 0.65, and
        // slot 2 becomes a gray_300 placeholder that keeps its 0.35 alpha. With no covers, all
        // three turn gray_50 at full alpha.
        int coverCount = covers.size();
        for (int i = 0; i < stackCovers.length; i++) {

            if (coverCount > i) {
                crossFadeCover(stackCovers[i], covers.get(i));
                setCoverAlpha(stackCovers[i], i);
            } else if (coverCount == 0) {
                stackCovers[i].setAlpha(1.0f);
                stackCovers[i].setImageDrawable(new ColorDrawable(getResources().getColor(R.color.gray_50)));
            } else {
                stackCovers[i].setImageDrawable(new ColorDrawable(getResources().getColor(R.color.gray_300)));
            }
        }
    }

    /**
     * Builds a two-layer TransitionDrawable from gray_300 to the cover and starts it at once.
     * Cross-fade makes the gray fade out instead of staying under a translucent cover. The
     * duration is the platform's medium animation time.
     */
    private void crossFadeCover(ImageView imageView, Drawable coverDrawable) {
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
            new ColorDrawable(getResources().getColor(R.color.gray_300)), coverDrawable });
        transitionDrawable.setCrossFadeEnabled(true);

        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * Used only in mode 1; an index above 2 leaves the default gravity.
     */
    @SuppressLint("RtlHardcoded")
    private void setStackGravity(int coverNumber, LayoutParams layoutParams) {

        if (coverNumber == 0) {
            layoutParams.gravity = Gravity.START;
        } else if (coverNumber == 1) {
            layoutParams.gravity = Gravity.CENTER;
        } else if (coverNumber == 2) {
            layoutParams.gravity = Gravity.END;
        }
    }

    @SuppressLint("RtlHardcoded")
    private void placeCover(ImageView imageView, int coverNumber, LayoutParams layoutParams) {
        // Mode 0 layout: cover 0 centered, cover 1 at bottom-start and cover 2 at top-end, so the
        // back covers sit at opposite corners.
        if (coverNumber == 0) {
            layoutParams.gravity = Gravity.CENTER;
        } else if (coverNumber == 1) {
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        } else if (coverNumber == 2) {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
        }

        setCoverAlpha(imageView, coverNumber);
    }

    /**
     * Fixed opacity per slot: 1.0, 0.65 and 0.35 for indices 0, 1 and 2; other indices are left
     * unchanged.
     */
    private void setCoverAlpha(ImageView imageView, int coverNumber) {

        if (coverNumber == 0) {
            imageView.setAlpha(1.0f);
        } else if (coverNumber == 1) {
            imageView.setAlpha(0.65f);
        } else if (coverNumber == 2) {
            imageView.setAlpha(0.35f);
        }
    }
}
