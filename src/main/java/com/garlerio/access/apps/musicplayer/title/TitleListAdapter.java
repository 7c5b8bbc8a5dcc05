/*
 * Binds a database cursor of titles, with album and artist columns, to TitleItemView2 rows in a
 * RecyclerView. Each bound row gets its name, artist, duration and a cover colour at once. The
 * cover image, playing mark and offline state are only filled while cover loading is not paused;
 * paused rows get a null tag so that a later bind redoes them. Row buttons call back into this
 * adapter, which tracks the event and then opens the playlist dialog or asks the download service
 * to fetch or remove a title. The adapter also exposes title ids, either by position or as a whole
 * list.
 */
package com.garlerio.access.apps.musicplayer.title;

import org.apache.commons.lang3.StringUtils;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.Display;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.CursorRecyclerAdapter;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.player.Playlist;
import com.garlerio.access.apps.musicplayer.playlist.AddToPlaylistDialogFragment;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;
import com.garlerio.access.apps.musicplayer.cover.AdapterRangeNotifier;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.Consumer;
import de.sydevia.cloud.utilities.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TitleListAdapter
        extends CursorRecyclerAdapter<ClickableViewHolder<TitleItemView2>>
        implements CoverLoadingCallback, TitleItemView2.AddToPlaylistClickListener,
        TitleItemView2.OfflineClickListener {
    private final DownloadService downloadService;
    private final FragmentActivity context;
    private final FragmentManager fragmentManager;
    private final TrackingService trackingService;
    private final Playlist currentPlaylist;

    private final AlbumCoverService albumCoverService;
    private final int realIconSize;
    private final TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator;
    private final AdapterRangeNotifier pauseStateHandler;
    private final boolean tablet;

    public TitleListAdapter(FragmentActivity context, FragmentManager fragmentManager,
                            TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator) {
        super(context, null);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.titleDownloadBroadcastAggregator = titleDownloadBroadcastAggregator;
        albumCoverService = AlbumCoverService.getInstance(context);
        downloadService = DownloadService.getInstance(context);
        currentPlaylist = Playlist.getInstance(context);
        trackingService = TrackingService.getInstance(context);

        int screenWidth = context.getResources().getDimensionPixelSize(R.dimen.tabletWidth);
        Display display = context.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        display.getSize(realSize);
        // Tablet mode applies when the display width in pixels reaches the tabletWidth dimension;
        // e.g. a 1080 px wide display against a dimension resolving to 1200 px gives false.
        tablet = realSize.x >= screenWidth;

        // Pixel size requested for every cover load in onBindViewHolder.
        realIconSize = context.getResources().getDimensionPixelSize(R.dimen.spacing_48);
        pauseStateHandler = new AdapterRangeNotifier(this);
    }

    @Override
    public ClickableViewHolder<TitleItemView2> onCreateViewHolder(ViewGroup group, int type) {
        TitleItemView2 titleItemView = TitleItemView2.create(getContext());
        titleItemView.setAddToPlaylistClickedListener(this);
        titleItemView.setOfflineClickListener(this);
        titleItemView.setTitleDownloadBroadcastAggregator(titleDownloadBroadcastAggregator);
        // Every new row is given the tablet flag up front, before any binding.
        titleItemView.onDownloadStateChanged(tablet, true);

        return new ClickableViewHolder<>(titleItemView, getListener());
    }

    @Override
    protected String getIdColumnName() {
        // TITLEID serves as the row id column for the base cursor adapter, the same value stored
        // as each row's tag.
        return DB.TitleTable.TITLEID.columnName();
    }

    @Override
    public void onBindViewHolder(final ClickableViewHolder<TitleItemView2> holder, Cursor cursor) {
        final TitleItemView2 titleItemView = holder.view;

        // the view is only rebound when its tag shows a different title
        Object oldTag = titleItemView.getTag();
        final int titleId = cursor.getInt(cursor.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
        // The tag is an Integer, so equals compares ids; a null tag, left by a paused bind, forces
        // a full rebind next time.
        if (oldTag == null || !oldTag.equals(titleId)) {
            titleItemView.setTag(titleId);
            // Clears state a recycled view may still carry from another title before the new
            // values are set.
            titleItemView.markNotPlaying();
            titleItemView.setOfflineAvailable(false);
            titleItemView.setTitle(cursor.getString(cursor.getColumnIndex(DB.TitleTable.TITLENAME.columnName())));
            titleItemView.setArtist(cursor.getString(cursor.getColumnIndex(DB.ArtistTable.ARTISTNAME.columnName())));
            titleItemView.setDuration(
                    DateUtil.formatDuration(cursor.getLong(cursor.getColumnIndex(DB.TitleTable.DURATION.columnName()))));

            String albumName = cursor.getString(cursor.getColumnIndex(DB.AlbumTable.ALBUMNAME.columnName()));
            titleItemView.setCoverColor(albumCoverService.calculateColorForName(albumName));

            // isClean turns false after onPauseCoverLoading marks the notifier dirty, so during a
            // pause only the text and colour are set.
            if (pauseStateHandler.isClean()) {
                final Album album = Album.fromCursor(cursor);
                attachAudioIdAndCheckforNowPlaying(titleItemView, titleId);

                albumCoverService.loadCover(album, realIconSize, new Consumer<Drawable>() {
                    @Override
                    public void consume(final Drawable drawable) {
                        // The cover arrives later; the tag check drops it if the view has since
                        // been rebound to another title.
                        ViewTagUtils.consumeIfTagEquals(holder.view, titleId, new Consumer<TitleItemView2>() {
                            @Override
                            public void consume(TitleItemView2 view) {
                                view.setCoverImage(drawable);
                            }
                        });
                    }
                });

                titleItemView.setDownloadId(
                        cursor.getLong(cursor.getColumnIndex(DB.TitleTable.DOWNLOADID.columnName())));
                // A title counts as offline when its local path is neither null nor blank.
                titleItemView.setOfflineAvailable(
                        StringUtils.isNoneBlank(cursor.getString(cursor.getColumnIndex(DB.TitleTable.LOCALPATH.columnName()))));
            } else {
                // With a null tag, the next bind of this row fails the equality check and loads
                // the cover, playing mark and offline state.
                titleItemView.setTag(null);
            }
        }
    }

    @Override
    public void onAddToPlaylistClicked(int audioId) {
        trackingService.track(TrackingEvent.addToPlayListTitle);
        AddToPlaylistDialogFragment.show(fragmentManager, new int[]{audioId});
    }

    @Override
    public void onDownloadTitle(int titleId) {
        trackingService.track(TrackingEvent.makeOfflineAvailableTitle);
        // The event is tracked even when canDownloadTitle refuses the download.
        if (downloadService.canDownloadTitle(context, titleId)) {
            downloadService.downloadTitle(titleId);
        }
    }

    @Override
    public void onRemoveDownload(int localAudioId) {
        trackingService.track(TrackingEvent.removeOfflineAvailableTitle);
        downloadService.removeTitle(localAudioId);
    }

    @Override
    public void onPauseCoverLoading() {
        pauseStateHandler.markDirty();
    }

    @Override
    public void onResumeCoverLoading(GridLayoutManager layoutManager) {
        // Paired with onPauseCoverLoading; the notifier receives the layout manager of the list
        // being resumed.
        pauseStateHandler.notifyIfPending(layoutManager);
    }

    private void attachAudioIdAndCheckforNowPlaying(TitleItemView2 titleItemView, int titleId) {
        Integer currentTitleId = currentPlaylist.currentTitleId();
        titleItemView.setAudioId(titleId);
        // The null check must come before ==, which unboxes currentTitleId; markNotPlaying already
        // ran in the bind, so only the playing case needs handling.
        if (currentTitleId != null && currentTitleId == titleId) {
            titleItemView.markPlaying();
        }
    }

    public Integer getCurrentAudioId(int position) {
        Cursor cursor = this.getCursor();
        // Leaves the cursor at position, unlike getAllAudioIds; position must be a valid row for
        // getInt to succeed.
        cursor.moveToPosition(position);
        return cursor.getInt(cursor.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
    }

    /*
     * Get all current Ids.
     */
    public List<Integer> getAllAudioIds() {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = this.getCursor();
        // save the current position
        int selectedPos = cursor.getPosition();
        int idColIndex = cursor.getColumnIndex(DB.TitleTable.TITLEID.columnName());
        // go through all titles to get their ids.
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(idColIndex));
            } while (cursor.moveToNext());
        }
        // reset the cursor to the saved position
        cursor.moveToPosition(selectedPos);
        // Ids come in cursor order, e.g. rows with TITLEID 7, 9, 4 give [7, 9, 4]; an empty cursor
        // fails moveToFirst and yields an empty list.
        return ids;
    }
}
