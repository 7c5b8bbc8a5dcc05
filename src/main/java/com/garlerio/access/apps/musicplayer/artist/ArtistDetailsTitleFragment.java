package com.garlerio.access.apps.musicplayer.artist;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;

public class ArtistDetailsTitleFragment extends Fragment {

	TextView artistNameView;

	TextView subtitleView;

	String artistName;

	String subtitle;

	public static ArtistDetailsTitleFragment newInstance(String artistName, String subtitle) {
		return ArtistDetailTitleFragment.builder().artistName(artistName).subtitle(subtitle).build();
	}

	void bindTexts() {
		// Same unknown-artist rule as in ArtistDetailSupport: a blank name or " <unknown>" is
		// replaced before display.
		if (org.b.a.a.c.b(artistName) || " <unknown>".equals(artistName)) {
			artistName = getString(R.string.list_unknown_artist);
		}
		artistNameView.setText(artistName);
		subtitleView.setText(subtitle);
	}

}
