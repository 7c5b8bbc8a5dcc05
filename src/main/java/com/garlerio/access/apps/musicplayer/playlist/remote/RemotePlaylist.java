package com.garlerio.access.apps.musicplayer.playlist.remote;

import java.util.List;

/**
 * Model for an remote playlist
 */
public class RemotePlaylist {

	/**
	 * Separator for joining playlist values into one string.
	 */
	public static final String REMOTE_PLAYLIST_DELIMITER = ";";

	/** name of this playlist */
	private String name;
	/** timestamp of last modification */
	private long lastModified;

	/** list of eTags from the titles which belongs to this playlist*/
	private List<String> titleContentETags;

	/**
	 * No-argument constructor used when creating instances by reflection, such as during
	 * deserialization.
	 */
	public RemotePlaylist() {
	}

	public RemotePlaylist(String name, long lastModified, List<String> titleContentETags) {
		this.name = name;
		this.lastModified = lastModified;
		this.titleContentETags = titleContentETags;
	}

	public String getName() {
		return name;
	}

	public long getLastModified() {
		return lastModified;
	}

	public List<String> getTitleContentETags() {
		return titleContentETags;
	}

	@Override
	public String toString() {
		return "RemotePlaylist{" +
				"name='" + name + '\'' +
				", lastModified=" + lastModified +
				", titleContentETags=" + titleContentETags +
				'}';
	}
}
