/*
 * Builds one display string for a set of artists: an empty set gives an empty string, a single
 * artist gives that artist's name, and two or more give the localized various-artists text.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.Context;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Artist;

import java.util.Collection;

public class ArtistNameFormatter {

	public static String formatArtistNames(Context context, Collection<Artist> artists) {
		String artistsText;
		if (artists.isEmpty()) {
			artistsText = "";
		} else if (artists.size() == 1) {
			artistsText = artists.iterator().next().getArtistName();
		} else {
			artistsText = context.getString(R.string.various_artists);
		}
		return artistsText;
	}

}
