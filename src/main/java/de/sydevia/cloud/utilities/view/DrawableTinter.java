/*
 * Applies SRC_IN, which keeps each pixel's alpha and paints it in the given colour; a null
 * drawable is skipped without error.
 */
package de.sydevia.cloud.utilities.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Tints a drawable in place with one colour.
 */
public class DrawableTinter {

    public static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
