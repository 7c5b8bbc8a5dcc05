/*
 * Wraps a FloatingActionButton and hands out one-shot change batches. Each call to change()
 * creates a fresh FabChange that records which of icon, visibility and click action to alter, and
 * apply() pushes only the recorded parts to the button. Showing and hiding are animated as a 100
 * ms scale to or from zero. The view's visibility is set at the start of a show and at the end of
 * a hide. clear() resets all three parts no matter what was recorded.
 */
package com.garlerio.access.apps.musicplayer.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

/**
 * Controls the behaviour of a fab
 *
 * @see #change()
 */

public class FabControl {

    private final FloatingActionButton fab;

    public FabControl(FloatingActionButton fab) {
        this.fab = fab;
    }

    /**
     * Each call returns a new, empty batch, so settings from an earlier batch don't carry over.
     * Nothing reaches the fab until apply() or clear() is called on the returned object.
     */
    public FabChange change() {
        return new FabChange(fab);
    }

    public static class FabChange {

        /**
         * Milliseconds, used for both the grow and the shrink animation.
         */
        public static final int FAB_ANIMATION_DURATION = 100;

        private final FloatingActionButton fab;

        /**
         * Change the icon
         */
        private boolean iconChanged;
        /**
         * Read only when iconChanged is set, so the default 0 is never applied by apply().
         */
        private int iconRes;

        /**
         * Change the visibility
         */
        private boolean visibilityChanged;
        private boolean visible;

        /**
         * Changes the action to be executed, when fab is clicked
         */
        private boolean actionChanged;
        /**
         * May be null; the listener installed by apply() then ignores clicks.
         */
        private Runnable action;

        private FabChange(FloatingActionButton fab) {
            this.fab = fab;
        }

        /**
         * Setters return this so calls chain, e.g. change().icon(res).visibility(true).apply().
         */
        public FabChange icon(int iconRes) {
            this.iconChanged = true;
            this.iconRes = iconRes;
            return this;
        }

        public FabChange visibility(boolean visible) {
            this.visibilityChanged = true;
            this.visible = visible;
            return this;
        }

        public FabChange action(Runnable action) {
            this.actionChanged = true;
            this.action = action;
            return this;
        }

        /**
         * Changes the icon, the visibility and the action of the fab
         */
        public void apply() {
            if (iconChanged) {
                fab.setImageResource(iconRes);
            }

            if (visibilityChanged) {
                if (visible) {
                    animateShow();
                } else {
                    animateHide();
                }
            }

            if (actionChanged) {
                // The lambda reads the action field at click time, not at apply time, and skips a
                // null action.
                fab.setOnClickListener(v -> {
                    if (action != null) {
                        action.run();
                    }
                });
            }
        }

        public void clear() {
            // Resource id 0 leaves the fab without an image.
            fab.setImageResource(0);
            // A fab that is already GONE or INVISIBLE is not animated again.
            if (fab.getVisibility() == View.VISIBLE) {
                animateHide();
            }
            // Replaces any earlier listener with one that does nothing.
            fab.setOnClickListener(v -> {});
        }

        private void animateShow() {
            // Starting from zero scale makes the grow begin from nothing even if the fab was left
            // at full size.
            fab.setScaleX(0);
            fab.setScaleY(0);
            fab.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Removes the listener from the running animator so this callback does
                            // not fire again for it.
                            animation.removeAllListeners();
                            // Made visible when growth starts, so the whole scale-up can be seen.
                            fab.setVisibility(View.VISIBLE);

                        }
                    })
                    .setDuration(FAB_ANIMATION_DURATION).start();
        }

        private void animateHide() {
            fab.animate()
                    .scaleX(0)
                    .scaleY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeAllListeners();
                            // Set GONE only after the shrink ends, so the shrink stays visible and
                            // the fab then frees its layout space.
                            fab.setVisibility(View.GONE);
                        }
                    })
                    .setDuration(FAB_ANIMATION_DURATION).start();
        }
    }

}
