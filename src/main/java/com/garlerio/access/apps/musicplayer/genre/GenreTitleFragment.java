/*
 * Fragment showing a genre name and a subtitle; both strings arrive as fields, and bindViews
 * writes them out once both TextViews are set.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;

public class GenreTitleFragment extends Fragment {

    TextView titleView;

    TextView subtitleView;

    String genreName;

    String subtitle;

    public static GenreTitleFragment create(String name, String subtitle) {
        return GenreTitleFragment_.builder().genreName(name).subtitle(subtitle).create();
    }

    void bindViews() {
        // Overwrites the genreName field, so an empty or " <unknown>" name shows the localized
        // unknown-genre label.
        if (genreName.length() == 0 | genreName.equals(" <unknown>"))
        {
            genreName = getString(R.string.list_unknown_genres);
        }
        titleView.setText(genreName);
        subtitleView.setText(subtitle);
    }
}
