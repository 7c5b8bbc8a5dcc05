/*
 * Container for the remote playlists read from the playlists key, together with an overall
 * last-modified time. addRemotePlaylist appends to the same collection that the getter returns.
 */
package com.garlerio.access.apps.musicplayer.playlist.remote;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Model for an remote playlists
 */
public class RemotePlaylists {

	/**
	 * Starts as an empty list, so addRemotePlaylist works on a fresh instance. The getter returns
	 * this live collection, not a copy.
	 */
	@SerializedName("playlists")
	private Collection<RemotePlaylist> remotePlaylists = new ArrayList<>();

	private long lastModified;

	public Collection<RemotePlaylist> getRemotePlaylists() {
		return remotePlaylists;
	}

	public void addRemotePlaylist(RemotePlaylist playlist) {
		remotePlaylists.add(playlist);
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public String toString() {
		return "RemotePlaylists{" +
				"lastModified=" + lastModified +
				", remotePlaylists=" + remotePlaylists +
				'}';
	}
}
