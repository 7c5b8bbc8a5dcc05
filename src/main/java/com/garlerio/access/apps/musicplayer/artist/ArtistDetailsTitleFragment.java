/*
 * Shows an artist name and a subtitle line. newInstance sets both fields through a builder, and
 * bindTexts writes them into the two text views.
 */
package com.garlerio.access.apps.musicplayer.artist;

import org.apache.commons.lang3.StringUtils;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;

public class ArtistDetailsTitleFragment extends Fragment {

	TextView artistNameView;

	TextView subtitleView;

	String artistName;

	String subtitle;

	public static ArtistDetailsTitleFragment newInstance(String artistName, String subtitle) {
		return ArtistDetailTitleFragment.builder().withArtistName(artistName).withSubtitle(subtitle).createFragment();
	}

	/**
	 * Both views must already be assigned. A blank name or " <unknown>" is replaced by the
	 * localized unknown-artist text, and the field keeps that replacement afterwards.
	 */
	void bindTexts() {
		if (StringUtils.isBlank(artistName) || " <unknown>".equals(artistName)) {
			artistName = getString(R.string.list_unknown_artist);
		}
		artistNameView.setText(artistName);
		subtitleView.setText(subtitle);
	}

}
