/*
 * Shows the playlists from a database cursor in a RecyclerView and carries out the actions chosen
 * in each row's popup menu. Every holder gets a PlaylistItemView with its menu enabled and this
 * adapter as its action listener, so menu picks come back to the on... methods. Each of these logs
 * a tracking event and then calls the playlist, download or sync services. Delete and clear reload
 * the cursor through refreshPlaylists, while rename, offline download and offline removal do not.
 * Cover loading is paused and resumed through coverLoader, whose clean state is passed into each
 * bind.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.CursorRecyclerAdapter;
import com.garlerio.access.apps.musicplayer.cover.AdapterRangeNotifier;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService;
import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

import java.util.List;

public class PlaylistAdapter2 extends CursorRecyclerAdapter 
    implements CoverLoadingCallback, PlaylistItemView.PlaylistActionListener {

    private final FragmentActivity activity;
    private final Fragment fragment;

    private final PlaylistUtil playlistUtil;
    private final PlaylistService playlistService;
    private final DownloadService downloadService;
    private final TrackingService cloudTracker;
    private final PlaylistSyncService playlistSyncService;
    private final AdapterRangeNotifier coverLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindItem((ClickableViewHolder<PlaylistItemView>) viewHolder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PlaylistAdapter2(FragmentActivity activity, Fragment fragment) {
        // Starts without a cursor; rows appear once one is set through changeCursor, as
        // refreshPlaylists does.
        super(activity, null);
        this.activity = activity;
        this.fragment = fragment;
        this.playlistUtil = PlaylistUtil.getInstance(activity);
        this.playlistService = PlaylistService.getInstance(activity);
        this.downloadService = DownloadService.getInstance(activity);
        this.cloudTracker = TrackingService.getInstance(activity);
        this.playlistSyncService = PlaylistSyncService.getInstance(activity);
        this.coverLoader = new AdapterRangeNotifier(this);
    }

    public void bindItem(ClickableViewHolder<PlaylistItemView> holder, Cursor c) {
        // Reads the id and name from the row the cursor currently points at, looking up the column
        // indices by name on every bind.
        playlistUtil.populatePlaylistItemView(holder.view, getPlaylistId(c),
                c.getString(c.getColumnIndex(DB.PlayListTable.PLAYLISTNAME.columnName())),
                c.toString(),
                coverLoader.isClean());
    }

    @Override
    public void onPauseCoverLoading() {
        // Marks the notifier dirty while cover loading is paused; onResumeCoverLoading later lets
        // it notify with the grid layout manager if anything is pending.
        coverLoader.markDirty();
    }

    @Override
    public void onResumeCoverLoading(GridLayoutManager gridLayoutManager) {
        coverLoader.notifyIfPending(gridLayoutManager);
    }

    private int getPlaylistId(Cursor c) {
        return c.getInt(c.getColumnIndex(DB.PlayListTable.PLAYLISTID.columnName()));
    }

    /**
     * Moves the adapter's shared cursor, so afterwards the cursor points at this row; position
     * must lie between 0 and the row count minus one.
     */
    public int getPlaylistIdAt(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return getPlaylistId(cursor);
    }

    @Override
    protected String getIdColumnName() {
        return DB.PlayListTable.PLAYLISTID.columnName();
    }

    public ClickableViewHolder<PlaylistItemView> createItemViewHolder(
            ViewGroup parent, int position) {
        ClickableViewHolder<PlaylistItemView> vh = new ClickableViewHolder<PlaylistItemView>
                (PlaylistItemView.createWithMenu(getContext()), getListener());
        // Routes every row's menu actions to this one adapter.
        vh.view.setPlaylistActionListener(this);
        return vh;
    }

    @Override
    public void onDeletePlaylist(int position) {
        cloudTracker.track(TrackingEvent.deletePlayList);
        // The playlist is fetched before it is deleted, so the sync call still receives its data
        // after the delete.
        PlayList playList = playlistService.getPlaylist(position);
        playlistService.delete(position);
        playlistSyncService.syncPlaylistsWithLocalDeletion(playList);
        refreshPlaylists();
    }

    @Override
    public void onRenamePlaylist(int position, String playlistName) {
        cloudTracker.track(TrackingEvent.renamePlayList);
        // Only opens the rename dialog, passing the fragment together with the position and
        // current name; the list is not refreshed here.
        PlaylistNameDialogFragment.showRename(
                fragment.getFragmentManager(),
                fragment,
                position,
                playlistName);
    }

    @Override
    public void onClearPlaylist(int position) {
        cloudTracker.track(TrackingEvent.purgePlayList);
        playlistUtil.clearTitlesAndSave(position);
        refreshPlaylists();
    }

    @Override
    public void onMakeOfflineAvailable(int position) {
        cloudTracker.track(TrackingEvent.makeOfflineAvailablePlaylist);
        PlayList list = playlistService.getPlaylist(position);
        List<Integer> entries = list.getEntryOrder();
        // Downloads start only if the download service allows them for these titles; otherwise
        // this method does nothing more.
        if (downloadService.canDownloadTitlesById(activity, entries)) {
            downloadService.downloadTitlesById(entries);
        }
    }

    @Override
    public void onRemoveOfflineAvailable(int position) {
        cloudTracker.track(TrackingEvent.removeOfflineAvailablePlaylist);
        PlayList list = playlistService.getPlaylist(position);
        // Removes the downloads for every title in the playlist's entry order; no refresh follows.
        downloadService.removeTitlesById(list.getEntryOrder());
    }

    private void refreshPlaylists() {
        // when no playlist is left, announce it instead of showing an empty list
        Cursor cursor = playlistService.getAllPlaylistsCursor();
        if (cursor.getCount() == 0) {
            getContext().sendBroadcast(new Intent("com.garlerio.access.apps.musicplayer.ALL_PLAYLISTS_DELETED"));
            // The empty cursor is closed because it never reaches changeCursor, and the adapter
            // keeps its current cursor.
            cursor.close();
        } else {
            // changeCursor swaps in the fresh rows and notifyDataSetChanged redraws all of them.
            changeCursor(cursor);
            notifyDataSetChanged();
        }
    }

}
