/*
 * Shows a fixed list of titles, optionally tied to one album, in a RecyclerView and keeps each
 * title's local path in step with download broadcasts. The factories pack album, titles and the
 * artist flag into fragment arguments. onCreate resolves the titles, builds the adapter and a live
 * id list, and init() attaches that adapter once the view exists. A click hands the whole id list
 * and the tapped position to the player, and download intents update the matching titles in place.
 */
package com.garlerio.access.apps.musicplayer.title;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.player.PlayerController;

import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleTitleListFragment extends Fragment implements OnItemClickListener {

    /**
     * Fields without modifiers are filled by SimpleTitleListFragment_ before onCreate runs; the
     * album factory leaves showArtist false and the list factory leaves album null.
     */
    boolean showArtist;

    Album album;

    ArrayList<Title> titles;

    RecyclerView listView;

    TitleService titleService;

    PlayerController playerController;

    private TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator;
    private TitleListPreloadedAdapter titleListAdapter;
    private List<Integer> titleIds;

    public static SimpleTitleListFragment create(Album album, Collection<Title> titles) {
        return SimpleTitleListFragment_.builder().album(album).titles(new ArrayList<>(titles)).build();
    }

    public static SimpleTitleListFragment create(List<Title> titles, boolean showArtist) {
        return SimpleTitleListFragment_.builder().titles(new ArrayList<>(titles)).showArtist(showArtist).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The titles' direct relationships are resolved before they are handed to the adapter
        // below.
        titleService.resolveDirectRelationships(titles);
        titleDownloadBroadcastAggregator= TitleDownloadBroadcastAggregator.register(getActivity());
        titleListAdapter = new TitleListPreloadedAdapter(getActivity(), album, titles, showArtist, getFragmentManager(),
                titleDownloadBroadcastAggregator);
        titleListAdapter.setOnItemClickListener(this);
        // Lists.transform gives a lazy view, so titleIds follows titles and index i is always the
        // id of titles.get(i), matching the position passed to onItemClicked.
        titleIds = Lists.transform(titles, new Function<Title, Integer>() {
            @Override
            public Integer apply(Title input) {
                return input.getId();
            }
        });
    }

    void init() {
        listView.setAdapter(titleListAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
   }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(titleDownloadBroadcastAggregator);
    }

    public RecyclerView getRecyclerView() {
        return listView;
    }

    @Override
    public void onItemClicked(int position) {
        // Sends the full id list plus the tapped index, e.g. ids [7, 9, 4] and position 2 point at
        // title id 4.
        playerController.playFrom(titleIds, position);
    }

    void onDownloadSuccessfulReceived(final Intent intent) {
        performOnCorrectTitle(intent, new Consumer<Title>() {
            @Override
            public void consume(Title title) {
                setLocalPathFromIntent(title, intent);
            }
        });
    }

    void onDownloadRemovedReceived(Intent intent) {
        performOnCorrectTitle(intent, new Consumer<Title>() {
            @Override
            public void consume(Title title) {
                resetLocalPath(title);
            }
        });
    }

    void setLocalPathFromIntent(Title title, Intent intent) {
        title.setLocalPath(DownloadService.getLocalPath(intent));
    }

    void resetLocalPath(Title title) {
        title.setLocalPath("");
    }

    // Runs the action on every listed title whose id matches the title id carried by the intent.
    private void performOnCorrectTitle(Intent intent, Consumer<Title> onCorrectTitle) {
        int titleId = DownloadService.getTitleId(intent);
        for(Title title : titles) {
            if (title.getId().equals(titleId)) {
                onCorrectTitle.consume(title);
            }
        }
    }
}
