/*
 * Shows every stored playlist in a grid fed by a database cursor. An empty-state view replaces the
 * grid when the cursor has no rows. Tapping a playlist opens its details, a long press offers a
 * delete entry, and the FAB opens a name dialog that creates a playlist. The refresh item forces a
 * sync and then reloads. Above API 15 loading goes through the LoaderManager; otherwise the cursor
 * is queried directly on the calling thread. Reload requests that arrive while the fragment is not
 * added are postponed by a flag until onResume. The view and service fields are filled in from
 * outside before initViews runs.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.util.CursorLoaderCallbacks;
import com.garlerio.access.apps.musicplayer.util.CursorLoaderCallbacks.OnLoadFinishedListener;
import com.garlerio.access.apps.musicplayer.util.OnTitleChangeListener;
import com.garlerio.access.apps.musicplayer.cover.CoverScrollListener;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.detail.DetailsActivity;
import com.garlerio.access.apps.musicplayer.fab.FabControlOwner;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService;
import com.garlerio.access.apps.musicplayer.view.ProgressOverlay;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

public class PlaylistFragment extends Fragment
        implements OnItemClickListener, OnLoadFinishedListener,
        PlaylistNameDialogFragment.PlaylistNameChangedListener
{
    /**
     * initLoader and restartLoader use the same id, so a reload replaces the existing loader
     * instead of adding a second one.
     */
    private static final int LOADER_ID = 234234;
    /**
     * This is the item id of the only entry added in onCreateContextMenu.
     */
    private static final int DELETE_PLAYLIST_MENU_ID = 6827;
    RecyclerView playlistGrid;
    View playlistEmpty;
    MenuItem refresh;
    MusicSynchronizer musicSynchronizer;
    PlaylistService playlistService;
    PlaylistSyncService playlistSyncService;
    ConnectivityUtil connectivityUtil;
    TrackingService trackingService;
    /**
     * Set by reloadCursor when the fragment is not added; onResume then reloads once and clears
     * it.
     */
    boolean shouldReloadCursorOnResume = false;
    private PlaylistAdapter2 adapter;
    private FabControlOwner fabOwner;
    private OnTitleChangeListener titleChanger;
    private GridLayoutManager layoutManager;
    private CoverScrollListener pauseListener;
    private CursorLoaderCallbacks contentLoaderHook;

    public static PlaylistFragment create()
    {
        return PlaylistFragment_.builder().build();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!(activity instanceof FabControlOwner))
        {
            throw new IllegalStateException("The attaching activity has to implement " + FabControlOwner.class.getCanonicalName());
        }
        fabOwner = (FabControlOwner) activity;
        // onResume calls titleChanger without a check, so this interface is also required at
        // attach time.
        if (!(activity instanceof OnTitleChangeListener))
        {
            throw new IllegalStateException("The attaching activity has to implement " + OnTitleChangeListener.class.getCanonicalName());
        }
        titleChanger = (OnTitleChangeListener) activity;
    }

    void initViews()
    {
        adapter = new PlaylistAdapter2(getActivity(), this);
        adapter.setOnItemClickListener(this);
        // The number of columns comes from a resource, so it can differ by configuration.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.playlist_columns));
        playlistGrid.setLayoutManager(layoutManager);
        playlistGrid.setAdapter(adapter);
        // This enables long-press context menus on the grid, which then call onCreateContextMenu.
        registerForContextMenu(playlistGrid);
        // loadDataForAdapter needs the adapter created above, because both loading paths hand it
        // the cursor.
        loadDataForAdapter();
    }

    @Override
    public void onResume()
    {
        titleChanger.onChangeTitle(getString(R.string.playlists_section));
        if (shouldReloadCursorOnResume)
        {
            reloadCursor();
            shouldReloadCursorOnResume = false;
        }
        super.onResume();
        // A new scroll listener is attached on each resume and removed in onPause, so at most one
        // is active. This also needs initViews to have set adapter and layoutManager.
        pauseListener = new CoverScrollListener(adapter, layoutManager);
        playlistGrid.addOnScrollListener(pauseListener);
    }

    @Override
    public void onPause()
    {
        playlistGrid.removeOnScrollListener(pauseListener);
        super.onPause();
    }

    @Override
    public void onItemClicked(int index)
    {
        // The position is mapped to a playlist id through the adapter's current cursor.
        DetailsActivity.startPlaylistDetails(getActivity(), adapter.getPlaylistIdAt(index));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        // The view and menu info are not used; every long-pressed item gets the same single delete
        // entry.
        menu.add(Menu.NONE, DELETE_PLAYLIST_MENU_ID, Menu.NONE, getResources().getString(R.string.playlist_delete));
    }

    @Override
    public void onLoadFinished(Cursor data)
    {
        // A row count of zero shows the empty view, hides the grid and hides the FAB; one or more
        // rows does the opposite.
        setCorrectPlaylistView(data.getCount() > 0);
    }

    void onRefreshClicked()
    {
        trackingService.track(TrackingEvent.reloadData);
        // The progress overlay replaces the refresh icon until the sync callback clears it and
        // reloads; the callback's result is not used.
        refresh.setActionView(ProgressOverlay.create(getActivity()));
        musicSynchronizer.forceSync(result -> {
            refresh.setActionView(null);
            reloadCursor();
        });
    }

    void onAddClicked()
    {
        trackingService.track(TrackingEvent.newPlayList);
        PlaylistNameDialogFragment.showEnterNewName(getFragmentManager(), this);
    }

    void onPlaylistChanged()
    {
        reloadCursor();
    }

    void onAllPlaylistsDeleted()
    {
        setCorrectPlaylistView(false);
    }

    private void loadDataForAdapter()
    {
        // ICE_CREAM_SANDWICH_MR1 is API 15, so the LoaderManager path runs on API 16 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            // The method reference supplies the query, and passing this routes the finished cursor
            // to onLoadFinished.
            contentLoaderHook = new CursorLoaderCallbacks(getActivity(), adapter, playlistService::getAllPlaylistsCursor, this);
            getLoaderManager().initLoader(LOADER_ID, null, contentLoaderHook);
        }
        else
        {
            loadDataICS();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    void loadDataICS()
    {
        // The query runs on the calling thread. onLoadFinished is called before the adapter gets
        // the cursor, the same order as the loader path.
        Cursor cursor = playlistService.getAllPlaylistsCursor();
        onLoadFinished(cursor);
        adapter.changeCursor(cursor);
    }

    public void reloadCursor()
    {
        if (isAdded())
        {
            // contentLoaderHook is still null if loading never went through the loader branch; the
            // direct query is used in that case.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && contentLoaderHook != null)
            {
                getLoaderManager().restartLoader(LOADER_ID, null, contentLoaderHook);
            }
            else
            {
                loadDataICS();
            }
        }
        else
        {
            shouldReloadCursorOnResume = true;
        }
    }

    @Override
    public void onNewPlaylistName(final String name)
    {
        trackingService.track(TrackingEvent.renamePlayList);
        final FragmentActivity context = getActivity();
        // The name is trimmed before it is stored. An id of zero or more counts as created; a
        // negative id shows the failure toast.
        PlayList playList = playlistService.createPlaylist(name.trim());
        if (playList.getId() >= 0)
        {
            // Others are told the new playlist's id by broadcast before the playlists are synced.
            Intent intent = new Intent("com.garlerio.musicplayer.playlistCreated");
            intent.putExtra("playlist_id", playList.getId());
            context.sendBroadcast(intent);
            playlistSyncService.syncPlaylists();
        }
        else
        {
            Toast.makeText(context, getResources().getString(R.string.playlist_create_failed), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onPlaylistNameSet(final int playlistId, final String name)
    {
        // Renames the stored playlist, updates its timestamp, syncs (the old name as a local
        // deletion, so the merge does not bring it back), and reloads so the grid shows the new name.
        PlayList playList = playlistService.getPlaylist(playlistId);
        // The old name has to be copied before it is overwritten two lines below. Only the name is
        // set on this new object.
        PlayList oldName = new PlayList();
        oldName.setPlaylistName(playList.getPlaylistName());
        playList.setPlaylistName(name);
        playlistService.savePlaylistAndUpdateTimestamp(playList);
        playlistSyncService.syncPlaylistsWithLocalDeletion(oldName);
        reloadCursor();
    }

    /**
     * This one place keeps the FAB, the empty view and the grid consistent with whether any
     * playlists exist.
     */
    private void setCorrectPlaylistView(boolean hasPlaylists)
    {
        fabOwner.getFabControl().change().icon(R.drawable.ic_action_add_weiss).visibility(hasPlaylists).action(this::onAddClicked).apply();
        playlistEmpty.setVisibility(hasPlaylists ? View.GONE : View.VISIBLE);
        playlistGrid.setVisibility(hasPlaylists ? View.VISIBLE : View.GONE);
    }
}
