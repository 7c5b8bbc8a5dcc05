/*
 * Shows the titles of one playlist in a single-column list and starts playback, either from a
 * tapped title or for the whole list through the floating action button. The playlist, its
 * entries, the list view and the services are set on the fields from outside before or during
 * creation. onAttach stores the FAB owner, onCreate builds the adapter from the entries, and init
 * then attaches the adapter and sets the button. A playlist-changed broadcast replaces the entries
 * only when it concerns this same playlist.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.title.TitleDownloadBroadcastAggregator;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailListFragment extends Fragment implements OnItemClickListener
{
    ArrayList<Title> playlistEntries;
    PlaylistService playlistService;
    PlayList playList;
    PlaylistUtil playlistUtil;
    RecyclerView detailList;
    PlayerController playerController;
    TrackingService trackingService;
    private PlaylistDetailAdapter adapter;
    private TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator;
    private FabControlOwner fabOwner;

    public static PlaylistDetailListFragment create(PlayList playList, List<Title> titles)
    {
        // The titles are copied into a new ArrayList because the builder stores entries as a
        // parcelable ArrayList; the builder creates the subclass, which fills the fields back in
        // from those arguments.
        return PlaylistDetailListFragment_.builder().playList(playList).playlistEntries(new ArrayList<>(titles)).build();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // updateFab uses fabOwner without a check, so an activity that cannot supply the FAB is
        // rejected here, at attach time.
        if (!(activity instanceof FabControlOwner))
        {
            throw new IllegalStateException("The attaching activity has to implement " + FabControlOwner.class.getCanonicalName());
        }
        fabOwner = (FabControlOwner) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The aggregator returned here is the same object unregistered from the activity in
        // onDestroy, so the two calls form a pair.
        titleDownloadBroadcastAggregator = TitleDownloadBroadcastAggregator.register(getActivity());
        // playlistEntries must already be set at this point; the subclass fills it from the
        // arguments before calling this method.
        adapter = new PlaylistDetailAdapter(getActivity(), playlistEntries, false, getFragmentManager(), titleDownloadBroadcastAggregator);
        adapter.setOnItemClickListener(this);
    }

    void init()
    {
        detailList.setAdapter(adapter);
        // A grid with a span count of 1 lays the titles out as one column.
        detailList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        updateFab();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getActivity().unregisterReceiver(titleDownloadBroadcastAggregator);
    }

    private void updateFab()
    {
        // An empty playlist hides the button; otherwise it shows the play icon, and tapping it
        // plays the whole list.
        if (adapter.getItemCount() > 0)
            fabOwner.getFabControl().change().icon(R.drawable.ic_action_play_weiss).visibility(true).action(this::playThisPlaylist).apply();
        else
            fabOwner.getFabControl().change().visibility(false).apply();
    }

    @Override
    public void onItemClicked(int index)
    {
        // The full list of title ids is passed along with the tapped position, not just the single
        // tapped title.
        playerController.playFrom(adapter.getAllTitleIds(), index);
    }

    public RecyclerView getRecyclerView()
    {
        return detailList;
    }

    void playThisPlaylist()
    {
        playerController.playList(adapter.getAllTitleIds());
        trackingService.track(TrackingEvent.playPlaylist);
    }

    void onPlaylistChanged(Intent intent)
    {
        PlayList playList = playlistUtil.getPlaylistFromChangedBroadcast(intent);
        // Broadcasts for other playlists are ignored; ids are compared with equals, not ==.
        if (this.playList.getId().equals(playList.getId()))
        {
            playlistEntries = playlistUtil.getEntriesFromChangedBroadcast(intent);
            adapter.swapEntries(playlistEntries);
            // The button is refreshed because the new entries may have gone from empty to
            // non-empty or the other way.
            updateFab();
        }
    }
}
