/*
 * Shows a vertical bar made of a horizontal row of icon tabs with a coloured indicator strip
 * beneath it. Tabs are added through addTab, and each is tagged with its index. A click or
 * setCurrentPosition goes to changePosition, which animates the indicator to the new tab, swaps
 * the tab tints, stores the new position and then notifies the listener. The indicator's size and
 * place depend on measured tab widths, so sizing after adding a tab, restoring state or a
 * configuration change is deferred to a pre-draw callback. Only the selected position is saved
 * with the view state.
 */
package de.sydevia.cloud.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.sydevia.cloud.R;
import de.sydevia.cloud.utilities.view.DrawableTinter;
import de.sydevia.cloud.utilities.view.UnregisteringOnPreDrawListener;

/**
 * Simple tabbed navigation. Can set image icons for now.
 */
public class TabbedNavigationBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Milliseconds per animation phase; every tab change runs two phases, so a switch takes about
	 * twice this.
	 */
	public static final int ANIMATION_DURATION = 150;

	/**
	 * Pixel sizes from dimension resources; indicatorPadding is applied as padding on every tab
	 * image, not on the indicator.
	 */
	private final int indicatorHeight;
	private final int indicatorPadding;

	/**
	 * Resolved colour values, not resource ids; the setters below convert ids before storing them.
	 */
	private int inactiveTintColor;
	private int activeTintColor;

	private final LinearLayout iconContainer;
	private final View indicator;

	private TabSelectionListener tabSelectionListener;

	/**
	 * Index into iconContainer's children of the highlighted tab; changePosition and state restore
	 * use it directly as a child index.
	 */
	private int currentPosition;

	public TabbedNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		// Colour attributes missing from XML fall back to 0, a fully transparent colour.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabbedNavigationBar);
		int indicatorColor = ta.getColor(R.styleable.TabbedNavigationBar_tabbed_indicator_color, 0);
		inactiveTintColor = ta.getColor(R.styleable.TabbedNavigationBar_inactive_tint_color, 0);
		activeTintColor = ta.getColor(R.styleable.TabbedNavigationBar_active_tint_color, 0);
		indicatorHeight = context.getResources().getDimensionPixelSize(R.dimen.tabbed_navigation_indicator_height);
		indicatorPadding = context.getResources().getDimensionPixelSize(R.dimen.tabbed_navigation_image_padding);
		ta.recycle();

		// initialize the containers
		iconContainer = new LinearLayout(context);
		// Zero height with weight 1 gives the icon row all the vertical space the fixed-height
		// indicator leaves.
		LinearLayout.LayoutParams iconContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		iconContainerParams.weight = 1f;
		iconContainer.setLayoutParams(iconContainerParams);
		iconContainer.setOrientation(HORIZONTAL);
		iconContainer.setGravity(Gravity.CENTER_VERTICAL);

		indicator = new View(context);
		// Starts at full width; the pre-draw callback in addTab narrows it to one tab.
		indicator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight));
		indicator.setBackgroundColor(indicatorColor);

		// add everything
		addView(iconContainer);
		addView(indicator);

		// default value
		currentPosition = 0;
	}

	/**
	 * Returns this so calls can be chained, e.g. bar.addTab(a).addTab(b).
	 */
	public TabbedNavigationBar addTab(@DrawableRes int resourceId) {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(resourceId);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setClickable(true);
		imageView.setBackgroundResource(getSelectionBackground());
		// The tag is the child count before adding, so the first tab gets 0, the second 1, and
		// onClick turns it back into a position.
		imageView.setTag(iconContainer.getChildCount());
		imageView.setOnClickListener(this);
		imageView.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);

		// The first tab keeps its drawable's own colours because position 0 is selected by
		// default; every later tab starts with the inactive tint.
		if (iconContainer.getChildCount() > 0) {
			changeTint(imageView, inactiveTintColor);
		}

		iconContainer.addView(imageView);

		// once the icons are measured, size the indicator to the width of one tab
		UnregisteringOnPreDrawListener.performOnPreDraw(iconContainer, () -> {
			// All tabs share equal weight, so the first tab's width is one tab's width, e.g. 900
			// px split across three tabs gives a 300 px indicator.
			indicator.setLayoutParams(new LinearLayout.LayoutParams(getIndicatorWidth(), indicatorHeight));
		});
		return this;
	}

	public void setTabSelectionListener(TabSelectionListener tabSelectionListener) {
		this.tabSelectionListener = tabSelectionListener;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Goes through changePosition, so it animates and notifies the listener exactly like a click;
	 * passing the current position does nothing.
	 */
	public void setCurrentPosition(int position) {
		changePosition(position);
	}

	public void setIndicatorColor(int colorResId) {
		indicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), colorResId, null));
	}

	/**
	 * Only tints applied after this call use the new colour; tabs already tinted keep theirs until
	 * they are tinted again.
	 */
	public void setInactiveTintColor(int inactiveTintColorResId) {
		inactiveTintColor = ResourcesCompat.getColor(getResources(), inactiveTintColorResId, null);
	}

	public void setActiveTintColor(int activeTintColor) {
		this.activeTintColor = ResourcesCompat.getColor(getResources(), activeTintColor, null);
	}

	@Override
	public void onClick(View v) {
		changePosition((int) v.getTag());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		// Only the position is saved, not the tabs, so restoring looks tabs up by index and they
		// must already have been added.
		return new SavedValue(superState, currentPosition);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable savedState) {
		// The position and tab tints are restored; the indicator is resized and moved on the next pre-draw,
		// once children have widths again.
		SavedValue savedValue = (SavedValue) savedState;
		// Tints are swapped only when the position really changes; the listener is not notified on
		// restore.
		if (savedValue.savedPosition != currentPosition) {
			changeTint((ImageView) iconContainer.getChildAt(currentPosition), inactiveTintColor);
			changeTint((ImageView) iconContainer.getChildAt(savedValue.savedPosition), activeTintColor);
		}
		currentPosition = savedValue.savedPosition;

		// ensure that we repaint
		ensureCorrectPositionAndWidth();

		super.onRestoreInstanceState(savedValue.getSuperState());
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// if the screen changed
		ensureCorrectPositionAndWidth();
	}

	/**
	 * animateIndicator reads currentPosition as the old position, so it must run before
	 * currentPosition is overwritten, and the listener sees the new value.
	 */
	private void changePosition(int newPosition) {
		if (newPosition != currentPosition) {
			animateIndicator(newPosition, currentPosition);

			// change colors of old and new tab
			changeTint((ImageView) iconContainer.getChildAt(currentPosition), inactiveTintColor);
			changeTint((ImageView) iconContainer.getChildAt(newPosition), activeTintColor);
			this.currentPosition = newPosition;

			// inform the listeners
			if (tabSelectionListener != null) {
				tabSelectionListener.onTabSelected(newPosition);
			}
		}
	}

	private void changeTint(@NonNull ImageView imageView, int color) {
		DrawableTinter.tint(imageView.getDrawable(), color);
	}

	/**
	 * Without any tab the indicator is given MATCH_PARENT (-1) instead of a pixel width.
	 */
	private int getIndicatorWidth() {
		// without any tab, the indicator takes the full width
		int indicatorWidth;
		if (iconContainer.getChildCount() > 0) {
			indicatorWidth = iconContainer.getChildAt(0).getWidth();
		} else {
			indicatorWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		return indicatorWidth;
	}

	/**
	 * Resolves the theme's selectableItemBackground to a drawable resource id so each tab shows
	 * the theme's press feedback.
	 */
	private int getSelectionBackground() {
		TypedValue value = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);

		return value.resourceId;
	}

	/**
	 * Moving right, the indicator first widens until its right edge meets the new tab's right
	 * edge, then narrows and slides to the new tab. With 300 px tabs going from 0 to 2, it widens
	 * to 900, then becomes 300 wide at X 600. Moving left, it slides while widening so its right
	 * edge stays put, then narrows. Going from 2 to 0, it moves to X 0 at 900 wide, then shrinks
	 * to 300.
	 */
	private void animateIndicator(final int position, final int oldPosition) {
		// Taken before any animation starts because the end listeners use it after the first
		// phase.
		final int newIndicatorWidth = iconContainer.getChildAt(position).getWidth();
		if (position > currentPosition) {
			// growing (right side changes)
			final int newRightSide = getViewRight(iconContainer.getChildAt(position));
			// The width needed to keep the left edge fixed while the right edge reaches the new
			// tab.
			final int rightSideDifference = newRightSide - getViewLeft(indicator);

			ValueAnimator valueAnimator = WidthAnimator.forView(indicator, rightSideDifference);
			valueAnimator.setDuration(ANIMATION_DURATION);
			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.setDuration(ANIMATION_DURATION);

					// Converts the tab's screen position into an offset from the icon row's left
					// edge, the coordinate View.X is set in.
					int finalXPosition = getViewLeft(iconContainer.getChildAt(position)) - getViewLeft(iconContainer);
					animatorSet.playTogether(
							WidthAnimator.forView(indicator, newIndicatorWidth),
							ObjectAnimator.ofFloat(indicator, View.X, finalXPosition));
					animatorSet.start();
				}
			});
			valueAnimator.start();
		} else {
			// shrinking (left side changes)
			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(ANIMATION_DURATION);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Second phase: narrows the indicator to one tab width once it sits at the new
					// tab.
					WidthAnimator.forView(indicator, newIndicatorWidth).setDuration(ANIMATION_DURATION).start();
				}
			});

			// Spans from the new tab's left edge to the old tab's right edge, so the right edge
			// stays still while X moves left.
			int rightDifference = getViewRight(iconContainer.getChildAt(oldPosition)) - getViewLeft(iconContainer.getChildAt(position));
			int finalXPosition = getViewLeft(iconContainer.getChildAt(position)) - getViewLeft(iconContainer);
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(indicator, View.X, finalXPosition),
					WidthAnimator.forView(indicator, rightDifference));
			animatorSet.start();
		}
	}

	@Px
	private int getViewLeft(@Nullable View view) {
		// A null view counts as screen position 0.
		int leftSide = 0;
		if (view != null) {
			int[] leftOnScreen = new int[2];
			// getLocationOnScreen fills the array with x then y; only x is used.
			view.getLocationOnScreen(leftOnScreen);
			leftSide = leftOnScreen[0];
		}

		return leftSide;
	}

	@Px
	private int getViewRight(@Nullable View view) {
		int rightSide = 0;
		if (view != null) {
			// A null view's right side is 0, since width is only read from a non-null view.
			rightSide = getViewLeft(view) + view.getWidth();
		}

		return rightSide;
	}

	/**
	 * Runs on the next pre-draw because tab widths are only valid after layout; used after restore
	 * and configuration changes, when widths may differ.
	 */
	private void ensureCorrectPositionAndWidth() {
		// once laid out, move and size the indicator to the current tab
		UnregisteringOnPreDrawListener.performOnPreDraw(indicator, () -> {
			View activeView = iconContainer.getChildAt(currentPosition);

			// now we set the width of the indicator to the one of the activeView
			ViewGroup.LayoutParams params = indicator.getLayoutParams();
			params.width = activeView.getWidth();
			indicator.setLayoutParams(params);

			// and the X position
			indicator.setX(activeView.getX());
		});
	}

	/**
	 * Carries the selected position through a Parcel alongside the superclass state.
	 */
	private static class SavedValue extends BaseSavedState {
		/**
		 * Parcelable needs a static CREATOR so the framework can rebuild the saved state.
		 */
		public static final Creator<SavedValue> CREATOR = new Creator<SavedValue>() {
			@Override
			public SavedValue createFromParcel(Parcel source) {
				return new SavedValue(source);
			}

			@Override
			public SavedValue[] newArray(int size) {
				return new SavedValue[size];
			}
		};
		final int savedPosition;

		private SavedValue(Parcelable superState, int savedPosition) {
			super(superState);

			this.savedPosition = savedPosition;
		}

		public SavedValue(Parcel source) {
			super(source);

			// Read after the superclass state, in the same order writeToParcel writes them.
			savedPosition = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(savedPosition);
		}
	}

	public interface TabSelectionListener {

		/**
		 * Called after the bar has stored the new position, so getCurrentPosition already returns
		 * it inside the callback.
		 */
		void onTabSelected(int forNewPosition);

	}

}
