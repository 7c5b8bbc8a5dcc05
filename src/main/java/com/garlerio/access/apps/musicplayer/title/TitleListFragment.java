/*
 * Lists titles from the title service in a single-column RecyclerView whose adapter is filled from
 * a cursor, through a loader on newer devices or by a direct query on older ones. The adapter and
 * the download broadcast aggregator are made in onCreate, before any view exists, and init
 * attaches the adapter once the subclass has set listView. Broadcast handlers either reload the
 * cursor or walk the visible rows with applyOnItemViews, matching each row's title id against the
 * id carried by the intent. Clicks and the shuffle button start playback through the player
 * controller.
 */
package com.garlerio.access.apps.musicplayer.title;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.player.Playlist;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.player.PlayerService;
import com.garlerio.access.apps.musicplayer.player.PlayerStatus;
import com.garlerio.access.apps.musicplayer.util.CursorLoaderCallbacks;
import com.garlerio.access.apps.musicplayer.cover.CoverScrollListener;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.Consumer;

public class TitleListFragment extends Fragment implements OnItemClickListener
{
    /**
     * Identifies this fragment's loader; loadDataForAdapter creates it and reloadCursor looks it
     * up by the same id, so both depend on this one constant.
     */
    private static final int LOADER_ID = 64556;

    /**
     * Package-private, like the three services below, so the subclass can assign them; set when
     * the view is created and nulled when it is destroyed.
     */
    RecyclerView listView;

    TitleService titleService;

    PlayerController playerController;

    TrackingService trackingService;


    private TitleListAdapter titleListAdapter;

    private CoverScrollListener pauseListener;

    private TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator;

    /**
     * Created in init with a span count of 1, so the grid acts as a vertical list; onResume and
     * applyOnItemViews need init to have run first.
     */
    private GridLayoutManager layoutManager;

    public static TitleListFragment create()
    {
        return TitleListFragment_.builder().build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // Registered with the activity here and unregistered in onDestroy; it is shared with the
        // adapter and cleared whenever a reload is triggered.
        titleDownloadBroadcastAggregator = TitleDownloadBroadcastAggregator.register(getActivity());
        titleListAdapter = new TitleListAdapter(getActivity(), getFragmentManager(), titleDownloadBroadcastAggregator);
        titleListAdapter.setOnItemClickListener(this);
        // Loading starts before the view exists; the adapter holds the cursor until init attaches
        // it to the list.
        loadDataForAdapter();
    }

    void init() {
        listView.setAdapter(titleListAdapter);
        layoutManager = new GridLayoutManager(getActivity(), 1);
        listView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new listener is built on each resume and removed in onPause, so only one is attached
        // at a time.
        pauseListener = new CoverScrollListener(titleListAdapter, layoutManager);
        listView.addOnScrollListener(pauseListener);
    }

    @Override
    public void onPause()
    {
        listView.removeOnScrollListener(pauseListener);
        super.onPause();
    }

    @Override
    public void onItemClicked(int position)
    {
        // The clicked row shows the paused icon, then playback starts from the clicked position
        // within the adapter's full list of audio ids.
        TitleItemView2 view = (TitleItemView2) listView.findViewHolderForAdapterPosition(position).itemView;
        view.showNowPausedIcon();
        playerController.playFrom(titleListAdapter.getAllAudioIds(), position);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getActivity().unregisterReceiver(titleDownloadBroadcastAggregator);
    }

    void onReloadMusicDone() {
        reloadCursor();
    }

    void onOfflineOnlyChanged()
    {
        reloadCursor();
    }

    // Loaders are used above API 15; older devices query the cursor directly.
    private void loadDataForAdapter()
    {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getLoaderManager().initLoader(LOADER_ID, null,
                    new CursorLoaderCallbacks(getActivity(), titleListAdapter, titleService::getAllTitlesProjection));
        } else {
            loadDataICS();
        }
    }

    void loadDataICS() {
        titleListAdapter.changeCursor(titleService.getAllTitlesProjection());
    }

    private void reloadCursor()
    {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // onContentChanged makes the existing loader requery; if no loader exists yet, nothing
            // reloads and the aggregator is not cleared.
            Loader loader = getLoaderManager().getLoader(LOADER_ID);
            if (loader != null) {
                loader.onContentChanged();
                titleDownloadBroadcastAggregator.clearAll();
            }
        } else {
            loadDataICS();
            titleDownloadBroadcastAggregator.clearAll();
        }
    }

    void playAllTitlesRandom() {
        if (titleListAdapter != null && playerController != null) {
            playerController.playShuffled(titleListAdapter.getAllAudioIds());
        }
        // The event is tracked even when the adapter or controller is null and no shuffle starts.
        trackingService.track(TrackingEvent.playAllRandom);
    }

    public void setupFab(FabControlOwner control) {
        // A null owner leaves the button untouched; otherwise it is shown with the shuffle icon
        // and bound to playAllTitlesRandom.
        if(control != null) {
            control.getFabControl()
                    .change()
                    .visibility(true)
                    .icon(R.drawable.ic_action_schuffle_weiss)
                    .action(this::playAllTitlesRandom)
                    .apply();
        }
    }

    // Walks the cursor in step with the visible item views and hands each pair to the consumer.
    void applyOnItemViews(Consumer<Pair<Cursor, TitleItemView2>> itemViewConsumer) {
        int firstItemIndex = layoutManager.findFirstVisibleItemPosition();
        int lastItemIndex = layoutManager.findLastVisibleItemPosition();
        Cursor cursor = titleListAdapter.getCursor();
        // Returns early when the cursor is null, closed or empty, or when the first and last
        // visible positions are equal.
        if(lastItemIndex - firstItemIndex == 0 || cursor == null || cursor.isClosed() || cursor.getCount() == 0)
            return;

        cursor.moveToPosition(firstItemIndex);

        int itemIndex = firstItemIndex;
        // Example: with positions 3 to 6 visible, the cursor moves to row 3 and the consumer runs
        // for rows 3, 4, 5 and 6; the loop also stops at the cursor's end. Each pair carries the
        // same cursor, positioned on the current row, so consumers read it without moving it.
        while(cursor.getPosition() <= lastItemIndex && !cursor.isAfterLast()) {
            TitleItemView2 view = (TitleItemView2) listView.findViewHolderForAdapterPosition(itemIndex).itemView;
            itemViewConsumer.consume(Pair.create(cursor, view));
            cursor.moveToNext();
            itemIndex++;
        }
    }

    void onNowPlayingChanged(Intent intent) {
        applyOnItemViews(pair -> {
            Cursor cursor = pair.first;
            TitleItemView2 view = pair.second;
            // The title id column is compared with the audio id in the intent; the matching row is
            // marked, and any other row still marked as playing is cleared.
            int titleId = cursor.getInt(cursor.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
            int nowPlayingId = Playlist.getAudioIdFromIntent(intent);
            if( titleId == nowPlayingId ) {
                view.markPlaying();
            } else if(view.isPlaying()) {
                view.markNotPlaying();
            }
        });
    }

    void onPlayerStateChanged(Intent intent) {
        applyOnItemViews(pair -> {
            TitleItemView2 view = pair.second;
            // Only rows already marked playing get a new icon; the status in the intent picks
            // playing or paused.
            if(view.isPlaying()) {
                if(PlayerStatus.Playing == PlayerService.getPlayerStatus(intent)) {
                    view.showNowPlayingIcon();
                } else {
                    view.showNowPausedIcon();
                }
            }
        });
    }

    void onConnectionChanged() {
        applyOnItemViews(pair -> {
            TitleItemView2 view = pair.second;
            view.refreshDownloadState();
        });
    }

    void onDownloadStateChanged(Intent intent) {
        applyOnItemViews(pair -> {
            Cursor cursor = pair.first;
            TitleItemView2 view = pair.second;
            int titleId = cursor.getInt(cursor.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
            int downloadId = DownloadService.getTitleId(intent);
            // Only the row whose title id matches the intent changes. Enqueued stores the new
            // download id; success, failure and removal reset it to -1, with offline availability
            // true only for success.
            if(titleId == downloadId) {
                if(intent.getAction().equals("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED")) {
                    view.setDownloadId(DownloadService.getDownloadId(intent));
                    view.refreshDownloadState();
                } else if(intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL")) {
                    view.setOfflineAvailable(true);
                    view.setDownloadId(-1L);
                    view.showDownloadSuccess();
                } else if(intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED")) {
                    view.setOfflineAvailable(false);
                    view.setDownloadId(-1L);
                    view.showDownloadFailed();
                } else if(intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED")) {
                    view.setOfflineAvailable(false);
                    view.setDownloadId(-1L);
                    view.refreshDownloadState();
                }
            }
        });
    }
}
