package com.garlerio.access.apps.musicplayer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;

import de.sydevia.cloud.utilities.Consumer;

/**
 * <p>
 * A TextView which enables styling of the icons similar to the text color.
 * To use it, you just have to set up a color resource with states:
 * </p>
 * res/color/text.xml:
 * <pre>
 * &lt?xml version="1.0" encoding="utf-8"?&gt;
 * &ltselector xmlns:android="http://schemas.android.com/apk/res/android"&gt
 *
 *     &ltitem android:color="@color/dark_grey" android:state_enabled="false" /&gt
 *     &ltitem android:color="@color/cerise" android:state_enabled="true" /&gt
 *
 * &lt/selector&gt
 * </pre>
 */
public class IconTextView extends TextView {

    private final ColorStateList tintResource;

    public IconTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        // Both tint paths read this list. changeTint calls getColorForState on it, so the
        // attribute must be set.
        tintResource = typedArray.getColorStateList(R.styleable.IconTextView_iconTint);
        typedArray.recycle();

        // The tint is applied here and on every setEnabled. Drawables set later are only tinted
        // after the next setEnabled.
        updateTint();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        updateTint();
    }

    private void updateTint() {
        // setTintList requires API 21. Older versions get a color filter fixed to the current
        // state, which is why setEnabled applies it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            changeTintLollipop();
        } else {
            changeTint();
        }
    }

    private void changeTint() {
        executeOnCompoundDrawables(getColorSetConsumer());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void changeTintLollipop() {
        executeOnCompoundDrawables(drawable -> drawable.setTintList(tintResource));
    }

    private Consumer<Drawable> getColorSetConsumer() {
        // color filter with the tint color for the current enabled state
        final int[] states = isEnabled() ? View.ENABLED_STATE_SET : new int[] {};
        return drawable -> drawable.setColorFilter(tintResource.getColorForState(states, getCurrentTextColor()),
            PorterDuff.Mode.SRC_ATOP);
    }

    private void executeOnCompoundDrawables(final Consumer<Drawable> consumer) {
        final Drawable[] compoundDrawables = getCompoundDrawables();
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                consumer.consume(drawable);
            }
        }

        // The same drawables are passed back, including null entries. setCompoundDrawables keeps
        // their existing bounds.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }
}
