/*
 * A dialog that lists every playlist sorted by name. Tapping one appends the chosen title ids not
 * already in it, updates its downloaded flags, saves it through PlaylistUtil, and reports the
 * playlist and the ids actually added to the host activity. The create row instead opens the
 * new-playlist name dialog with the same ids. Views, services and titleIdsToAdd are
 * package-visible fields that are filled from outside before init runs.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.TitleService;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog fragment for choosing a playlist to add some titles to.
 */
public class AddToPlaylistDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    ListView availablePlaylists;

    LinearLayout openCreate;

    PlaylistService playlistService;

    TitleService titleService;

    PlaylistUtil playlistUtil;

    TrackingService trackingService;

    /**
     * The IDs of the titles to add.
     */
    int[] titleIdsToAdd;

    private PlaylistAdapter adapter;
    private AddToPlaylistListener listener;

    /**
     * Creates and shows a new instance of this dialog fragment.
     *
     * @param manager        the fragment manager
     * @param titleIdsToAdd the IDs of the titles to add to the selected playlist by this dialog
     */
    public static void show(FragmentManager manager, int... titleIdsToAdd) {
        // The ids travel as fragment arguments, so they are restored if the fragment is recreated.
        AddToPlaylistDialogFragment_.builder()
                .titleIdsToAdd(titleIdsToAdd)
                .build()
                .show(manager, "add2Playlist");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, before any tap needs the listener.
        if (!(activity instanceof AddToPlaylistListener)) {
            throw new IllegalStateException("The attaching activity has to implement " + AddToPlaylistListener.class.getCanonicalName());
        }
        listener = (AddToPlaylistListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.add_to_playlist);
        return dialog;
    }

    void init() {
        availablePlaylists.setOnItemClickListener(this);

        List<PlayList> playlists = playlistService.getAllPlaylists();
        // Sorts the returned list in place with String.compareTo, which is case-sensitive, so
        // upper case comes first: "Zed" sorts before "abc".
        Collections.sort(playlists, (p1, p2) -> p1.getPlaylistName().compareTo(p2.getPlaylistName()));
        adapter = new PlaylistAdapter(getActivity(), playlists);
        availablePlaylists.setAdapter(adapter);
    }

    void onOpenCreateNewPlaylistClicked() {
        trackingService.track(TrackingEvent.newPlayListFromAddDialog);
        // Hands the current target fragment and the same ids to the name dialog, then closes this
        // dialog.
        PlaylistNameDialogFragment.showAddToNewPlaylist(getFragmentManager(), getTargetFragment(), titleIdsToAdd);
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        addTitlesToPlaylist(adapter.getItem(position));
    }

    private void addTitlesToPlaylist(PlayList playlist) {
        List<Integer> entryOrder = playlist.getEntryOrder();

        List<Integer> newTitles = new ArrayList<>();
        // The flags start from the playlist's current state. An empty playlist counts as all
        // downloaded, so only the new titles decide the result.
        boolean allDownloaded = playlist.isEmpty() || playlist.isAllTitlesDownloaded();
        boolean atLeastOneDownloaded = playlist.isAtLeastOneTitleDownloaded();

        for (Integer id : titleIdsToAdd) {
            // Ids already in the entry order are skipped and left out of newTitles.
            if (!entryOrder.contains(id)) {
                playlist.addEntryOrder(id);
                newTitles.add(id);
                // A title counts as downloaded when its local path is not blank.
                boolean added = StringUtils.isNoneBlank(titleService.getTitleFromId(id.intValue()).getLocalPath());
                if (added) {
                    atLeastOneDownloaded = true;
                }
                // Example: for an empty playlist given ids 5 (with a local path) and 7 (without
                // one), allDownloaded goes true, true, false, and atLeastOneDownloaded becomes
                // true.
                allDownloaded &= added;
            }
        }

        playlist.setAllTitlesDownloaded(allDownloaded);
        playlist.setAtLeastOneTitleDownloaded(atLeastOneDownloaded);
        // The playlist is saved even when no id was new; in that case the listener receives an
        // empty list.
        playlistUtil.updateAlbumInfosAndSave(playlist);
        listener.onTitleAdded(playlist, newTitles);
        dismiss();
    }

    public interface AddToPlaylistListener {
        void onTitleAdded(PlayList playlist, List<Integer> newTitles);
    }
}
