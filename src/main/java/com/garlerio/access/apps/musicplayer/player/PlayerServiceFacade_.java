/*
 * Creates a new facade on every getInstance_ call and copies the Context into the base's context
 * field; rebind swaps that context later.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.Context;

public final class PlayerServiceFacade_
		extends PlayerServiceFacade {

	private Context context_;

	private PlayerServiceFacade_(final Context context) {
		context_ = context;
		init_();
	}

	public static PlayerServiceFacade_ getInstance_(final Context context) {
		return new PlayerServiceFacade_(context);
	}

	private void init_() {
		context = context_;
	}

	public void rebind(final Context context) {
		context_ = context;
		init_();
	}
}
