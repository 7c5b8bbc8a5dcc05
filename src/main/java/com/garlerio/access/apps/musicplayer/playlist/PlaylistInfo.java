/*
 * Immutable value holder: the constructor sets all three values once, and only count and offline
 * can be read back.
 */
package com.garlerio.access.apps.musicplayer.playlist;

/**
 * Title count and offline state of one playlist, as PlaylistService computes them. The playlist
 * id is kept but not read here.
 */
public class PlaylistInfo {

	private final int playlistId;
	private final int count;
	private final boolean offline;

	public PlaylistInfo(int playlistId, int count, boolean offline) {
		this.playlistId = playlistId;
		this.count = count;
		this.offline = offline;
	}

	public int getCount() {
		return count;
	}

	public boolean isOffline() {
		return offline;
	}
}
