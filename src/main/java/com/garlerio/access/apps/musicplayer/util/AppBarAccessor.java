package com.garlerio.access.apps.musicplayer.util;

import android.support.design.widget.AppBarLayout;

import de.sydevia.cloud.utilities.Consumer;

/**
 * Lets code run against the AppBar without holding a reference to it.
 */
public interface AppBarAccessor {

	/**
	 * Performs a function with the AppBar
	 * @param consumer the function to perform
	 */
	void performWithAppBar(Consumer<AppBarLayout> consumer);
}
