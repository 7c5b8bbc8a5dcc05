/*
 * Immutable value holding an artist's record and title counts, read through two getters.
 */
package com.garlerio.access.apps.musicplayer.artist;

/**
 * Album (record) and title counts of one artist, as ArtistService counts them. The artist id is
 * kept but not read here; -1 marks a failed read.
 */
public class ArtistTitleInfo {

	private final int artistId;
	private final int recordCount;
	private final int titleCount;

	/**
	 * Values are stored as given, with no range check, so -1 passes through to the getters.
	 */
	public ArtistTitleInfo(int artistId, int recordCount, int titleCount) {
		this.artistId = artistId;
		this.recordCount = recordCount;
		this.titleCount = titleCount;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getTitleCount() {
		return titleCount;
	}
}
