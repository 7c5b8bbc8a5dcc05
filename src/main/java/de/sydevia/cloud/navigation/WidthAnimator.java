/*
 * Builds an unstarted int animator from the view's current width to a target width; callers set
 * duration and start it. Each frame writes the value into the view's layout params so layout
 * applies it.
 */
package de.sydevia.cloud.navigation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class WidthAnimator {

	public static ValueAnimator forView(View view, int newWidth) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getWidth(), newWidth);
		valueAnimator.addUpdateListener(animation -> {
			int animatedValue = (int) animation.getAnimatedValue();
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = animatedValue;
			view.setLayoutParams(layoutParams);
		});

		return valueAnimator;
	}

}
