/*
 * Pairs an index with a list of cover drawables; getCovers returns the same list reference that
 * was passed in.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.graphics.drawable.Drawable;

import java.util.List;

public class PlaylistCovers {

	private final int index;
	private final List<Drawable> covers;

	public PlaylistCovers(int index, List<Drawable> covers) {
		this.index = index;
		this.covers = covers;
	}

	/**
	 * @return the covers
	 */
	public List<Drawable> getCovers() {
		return covers;
	}


}
