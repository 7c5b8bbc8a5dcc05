/*
 * Feeds a RecyclerView grid from an album cursor, one AlbumCoverView per row. Binding first shows
 * a placeholder synchronously. Unless cover loading is paused, an AlbumLoader then resolves the
 * artists on a shared executor and, back on the main thread, binds the names and requests the
 * cover. A tag on each view, made from the album id and the cursor's identity, decides whether a
 * rebind is needed and whether late results still belong to that view. While paused, views keep
 * only their placeholder and a null tag, so their next bind loads them fully.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.CursorRecyclerAdapter;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.db.Artist;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;
import com.garlerio.access.apps.musicplayer.cover.AdapterRangeNotifier;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Cursor-backed list of albums.
 */
public class AlbumListAdapter extends CursorRecyclerAdapter<ClickableViewHolder<AlbumCoverView>> implements CoverLoadingCallback {

    private static final int CORE_POOL_SIZE = 2;

    /**
     * Shared by every adapter instance. Loader tasks queue without bound. The maximum is the
     * processor count but never below CORE_POOL_SIZE, so 8 processors give 8 and 1 gives 2. Idle
     * threads above the core time out after 1000 seconds.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            Runtime.getRuntime().availableProcessors() > CORE_POOL_SIZE ? Runtime.getRuntime().availableProcessors() : CORE_POOL_SIZE,
            1000,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>()
    );

    private final AlbumService albumService;
    private final AlbumCoverService albumCoverService;
    private final AdapterRangeNotifier pauseStateHandler;
    private final int iconSize;

    // Resolved artists per album id.
    private Map<Integer, Collection<Artist>> resolvedArtistRelation = Collections.synchronizedMap(new HashMap<>());

    public AlbumListAdapter(final Context context) {
        super(context, null);
        albumService = AlbumService.getInstance(context);
        albumCoverService = AlbumCoverService.getInstance(context);
        pauseStateHandler = new AdapterRangeNotifier(this);
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.overall_image);
    }

    @Override
    public ClickableViewHolder<AlbumCoverView> onCreateViewHolder(final ViewGroup parent, final int i) {
        final AlbumCoverView albumCoverView = AlbumCoverView.create(getContext());
        return new ClickableViewHolder<>(albumCoverView, getListener());
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder<AlbumCoverView> holder, Cursor cursor) {
        // Including the cursor's toString ties the tag to the cursor instance as well. After a
        // cursor swap, even an unchanged album id forces a rebind, since album 12 then gives "12@"
        // followed by the new cursor's text.
        String tag = idToTag(getAlbumIdFromCursor(cursor), cursor.toString());
        String viewTag = (String) holder.view.getTag();
        // A matching tag means the view already shows this row, so repeated binds redo nothing.
        if (viewTag == null || !viewTag.equals(tag)) {
            AlbumCoverView albumCoverView = holder.view;
            albumCoverView.setTag(tag);

            // The album is read now, while the cursor is positioned on this row, because the
            // loader runs later.
            Album album = Album.fromCursor(cursor);

            albumCoverView.bindPlaceholder(
                    albumCoverService.calculateColorForName(album.getAlbumName()),
                    album.getAlbumName(),
                    album.isAllTitlesDownloaded(),
                    album.isAtLeastOneTitleDownloaded()
            );

            if (pauseStateHandler.isClean()) {
                new AlbumLoader(album, albumCoverView, tag).executeOnExecutor(EXECUTOR);
            } else {
                // A null tag makes the next bind of this row redo everything, and makes any
                // earlier loader result aimed at this view fail its tag check.
                albumCoverView.setTag(null);
            }
        }
    }

    @Override
    public void onPauseCoverLoading() {
        // Binds made while the notifier is not clean skip loading until onResumeCoverLoading
        // passes it the layout manager.
        pauseStateHandler.markDirty();
    }

    @Override
    public void onResumeCoverLoading(final GridLayoutManager layoutManager) {
        pauseStateHandler.notifyIfPending(layoutManager);
    }

    @Override
    protected String getIdColumnName() {
        return DB.AlbumTable.ALBUMID.columnName();
    }

    /**
     * Caches artists per album id, including a null or empty result, so each album is resolved
     * only once per adapter. This map is read and written from executor threads through a
     * synchronized wrapper.
     */
    private Collection<Artist> resolveArtistRelation(final Album album) {
        Collection<Artist> artists;
        if (resolvedArtistRelation.containsKey(album.getId())) {
            artists = resolvedArtistRelation.get(album.getId());
        } else {
            albumService.resolve(album);
            artists = album.getArtists();
            resolvedArtistRelation.put(album.getId(), artists);
        }
        return artists;
    }

    private int getAlbumIdFromCursor(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(DB.AlbumTable.ALBUMID.columnName()));
    }

    private String idToTag(final int albumId, final String cursorString) {
        return albumId + "@" + cursorString;
    }

    /**
     * This task fills an AlbumCoverView with loaded album data: album cover, album name, artist name.
     */
    class AlbumLoader extends AsyncTask<Void, Void, Collection<Artist>> {

        private final String tag;
        private final Album album;
        private final AlbumCoverView itemView;

        public AlbumLoader(final Album album, final AlbumCoverView itemView, final String tag) {
            this.tag = tag;
            this.album = album;
            this.itemView = itemView;
        }

        @Override
        protected Collection<Artist> doInBackground(Void... params) {
            // Runs on an executor thread, keeping the artist lookup off the main thread.
            return resolveArtistRelation(album);
        }

        @Override
        protected void onPostExecute(final Collection<Artist> artists) {
            // If the view was rebound to another row in the meantime, its tag differs and this
            // result is dropped.
            ViewTagUtils.consumeIfTagEquals(itemView, tag, view -> {
                view.bindAlbum(
                        album.getAlbumName(),
                        ArtistNameFormatter.formatArtistNames(getContext(), artists),
                        album.isAllTitlesDownloaded(),
                        album.isAtLeastOneTitleDownloaded()
                );
                // The cover arrives later still, so the tag is checked again before the image is
                // set.
                albumCoverService.loadCoverWithMargin(
                        album,
                        iconSize,
                        drawable -> ViewTagUtils.consumeIfTagEquals(view, tag, albumCoverView -> albumCoverView.setAlbumCoverImage(drawable))
                );
            });
        }
    }
}
