/*
 * Feeds a RecyclerView with the titles of one playlist, showing each as a TitleItemView that can
 * be swiped right to remove it and, in edit mode, dragged by a handle to reorder it. The adapter
 * holds one mutable list of Title entries; drags and swipe removals change that list in place, so
 * getPlaylistEntries and getAllTitleIds report the edited order. Row views call back into the
 * adapter for add-to-playlist, download and remove-download actions, which are tracked and then
 * passed on to a dialog or the download service. Each fully bound row is tagged with its title id,
 * so rebinds and late cover loads can tell which title a recycled view now shows.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.Collections2;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.player.Playlist;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.title.TitleDownloadBroadcastAggregator;
import com.garlerio.access.apps.musicplayer.title.TitleItemView;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;
import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.DateUtil;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailAdapter extends RecyclerView.Adapter<PlaylistDetailAdapter.PlaylistEntryViewHolder>
        implements DraggableItemAdapter<PlaylistDetailAdapter.PlaylistEntryViewHolder>,
        SwipeableItemAdapter<PlaylistDetailAdapter.PlaylistEntryViewHolder>,
        TitleItemView.AddToPlaylistListener, TitleItemView.OfflineClickListener {

    private final AlbumCoverService albumCoverService;
    private final FragmentActivity context;
    private final FragmentManager fragmentManager;
    /**
     * Fixed at construction; it picks the row layout with a drag handle and gates whether a drag
     * may start, but swiping works either way.
     */
    private final boolean editMode;
    private final Playlist currentPlaylist;
    private final TrackingService trackingService;
    private final DownloadService downloadService;
    private final TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator;
    /**
     * True when the default display is at least tabletWidth pixels wide; each new row gets it to
     * decide artist visibility.
     */
    private final boolean tablet;
    /**
     * Pixel size of spacing_48, used as the requested cover size for every row.
     */
    private final int realIconSize;
    /**
     * The list passed in is stored as is, not copied, so drag and swipe edits also show in the
     * caller's list until swapEntries replaces it.
     */
    private ArrayList<Title> playlistEntries;
    /**
     * Read only when a view holder is created, so setting it later does not reach holders that
     * already exist.
     */
    private OnItemClickListener listener;

    PlaylistDetailAdapter(FragmentActivity context, ArrayList<Title> playlistEntries, boolean editMode,
                                 FragmentManager fragmentManager,
                                 TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator) {
        this.context = context;
        this.playlistEntries = playlistEntries;
        this.editMode = editMode;
        this.fragmentManager = fragmentManager;
        this.titleDownloadBroadcastAggregator = titleDownloadBroadcastAggregator;

        albumCoverService = AlbumCoverService.getInstance(context);
        currentPlaylist = Playlist.getInstance(context);
        downloadService = DownloadService.getInstance(context);
        trackingService = TrackingService.getInstance(context);

        int tabletWidth = context.getResources().getDimensionPixelSize(R.dimen.tabletWidth);
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        tablet = size.x >= tabletWidth;

        realIconSize = context.getResources().getDimensionPixelSize(R.dimen.spacing_48);
        // getItemId returns the title id, so a title listed twice in a playlist gives two rows the
        // same id.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return playlistEntries.get(position).getId();
    }

    @Override
    public PlaylistEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TitleItemView titleItemView;

        if (editMode) {
            titleItemView = TitleItemView.createWithDragHandle(context);
        } else {
            titleItemView = TitleItemView.create(context);
        }

        titleItemView.setAddToPlaylistClickedListener(this);
        titleItemView.setOfflineClickListener(this);
        titleItemView.setTitleDownloadBroadcastAggregator(titleDownloadBroadcastAggregator);
        titleItemView.updateArtistVisibility(tablet, false);
        return new PlaylistEntryViewHolder(titleItemView, listener);
    }

    @Override
    public void onBindViewHolder(PlaylistEntryViewHolder holder, int position) {
        Title title = playlistEntries.get(position);
        Integer titleId = title.getId();
        TitleItemView itemView = holder.itemView;
        // Holds the title id set by the last full bind of this view, or null if it was never
        // bound.
        Object oldTitleId = itemView.getTag();
        itemView.hideNowPlaying();

        // A rebind for the same title id returns early so cover, text and download state are not
        // reloaded; the now-playing marker is still cleared above, and it is checked again before
        // returning.
        if (oldTitleId != null && oldTitleId.equals(titleId)) {
            attachAudioIdAndCheckForNowPlaying(itemView, titleId);
            return;
        }
        itemView.setTag(titleId);

        itemView.setTitle(title.getTitleName());
        itemView.setDuration(DateUtil.formatDuration(title.getDuration()));
        attachAudioIdAndCheckForNowPlaying(itemView, titleId);

        Album album = title.getAlbum();
        // The colour derived from the album name shows at once; the cover image arrives later
        // through the callback.
        itemView.setCoverColor(albumCoverService.calculateColorForName(album.getAlbumName()));
        // The callback sets the image only if the view's tag still equals titleId, so a view
        // recycled to another title in the meantime keeps its own cover.
        albumCoverService.loadCover(album, realIconSize,
                drawable -> ViewTagUtils.consumeIfTagEquals(itemView, titleId, view -> view.setCoverImage(drawable)));

        itemView.setDownloadId(title.getDownloadId());
        // A title counts as offline available when its local path is not blank.
        itemView.setOfflineAvailable(StringUtils.isNoneBlank(title.getLocalPath()));
    }

    @Override
    public int getItemCount() {
        return playlistEntries.size();
    }

    @Override
    public boolean onCheckCanStartDrag(PlaylistEntryViewHolder holder, int position, int x, int y) {
        // Outside edit mode nothing can be dragged; in edit mode only a touch that lands on the
        // drag handle starts a drag.
        if (!editMode) {
            return false;
        }
        return holder.itemView.isTouchOnDragHandle(x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(PlaylistEntryViewHolder holder, int position) {
        // Returning null sets no draggable range from this adapter.
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Remove then insert keeps the list order equal to what the drag shows; for a move from 2
        // to 5 the item ends at index 5 after the shift. The drag manager has already moved the
        // rows on screen.
        Title entry = playlistEntries.remove(fromPosition);
        playlistEntries.add(toPosition, entry);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Every drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    List<Integer> getAllTitleIds() {
        // Ids come in current list order and are copied into a new list, so later edits to the
        // playlist do not change the result.
        return new ArrayList<>(Collections2.transform(playlistEntries, title -> title.getId()));
    }

    /**
     * The new list replaces the old one and every row is rebound; the old list is no longer
     * changed by drags or swipes.
     */
    public void swapEntries(ArrayList<Title> newEntries) {
        this.playlistEntries = newEntries;
        notifyDataSetChanged();
    }

    public ArrayList<Title> getPlaylistEntries() {
        return playlistEntries;
    }

    @Override
    public int onGetSwipeReactionType(PlaylistEntryViewHolder holder, int position, int x, int y) {
        // Every row reports only a right swipe, whatever editMode is.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT;
    }

    @Override
    public void onSwipeItemStarted(PlaylistEntryViewHolder holder, int position) {
    }

    @Override
    public void onSetSwipeBackground(PlaylistEntryViewHolder holder, int position, int type) {
        if (SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND == type) {
            // Dims the row while the swipe background shows; onPerformAfterSwipeReaction sets
            // alpha back to 1.
            holder.itemView.setAlpha(0.35f);
        }
    }

    @Override
    public SwipeResultAction onSwipeItem(final PlaylistEntryViewHolder holder, final int position, final int result) {
        // A cancelled swipe restores the row at once; any other result defers the work until the
        // library runs the remove action.
        if (SwipeableItemConstants.RESULT_CANCELED == result) {
            onPerformAfterSwipeReaction(holder, position, result, SwipeableItemConstants.AFTER_SWIPE_REACTION_DEFAULT);
            return new SwipeResultActionDefault();
        }
        return new SwipeResultActionRemoveItem() {
            @Override
            protected void onPerformAction() {
                onPerformAfterSwipeReaction(holder, position, result, SwipeableItemConstants.AFTER_SWIPE_REACTION_REMOVE_ITEM);
            }
        };
    }

    private void onPerformAfterSwipeReaction(PlaylistEntryViewHolder holder, int position, int result, int reaction) {
        holder.itemView.setAlpha(1.0f);
        // Only a right swipe removes the entry; any other result just restores the alpha.
        if (SwipeableItemConstants.RESULT_SWIPED_RIGHT == result) {
            trackingService.track(TrackingEvent.removeTitleFromPlayList);
            // Uses the position captured when the swipe was reported, and the list change happens
            // before notifyItemRemoved so the count matches.
            playlistEntries.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public void onAddToPlaylistClicked(int titleId) {
        trackingService.track(TrackingEvent.addToPlayListTitle);
        // The dialog takes an array of ids; here it holds just the one title.
        AddToPlaylistDialogFragment.show(
                fragmentManager, new int[]{titleId});
    }

    @Override
    public void onDownloadTitle(int titleId) {
        trackingService.track(TrackingEvent.makeOfflineAvailableTitle);
        // The event is tracked even when the download service refuses the download.
        if (downloadService.canDownloadTitle(context, titleId)) {
            downloadService.downloadTitle(titleId);
        }
    }

    @Override
    public void onRemoveDownload(int titleId) {
        trackingService.track(TrackingEvent.removeOfflineAvailable);
        downloadService.removeTitle(titleId);
    }

    private void attachAudioIdAndCheckForNowPlaying(TitleItemView titleItemView, int titleId) {
        Integer currentTitleId = currentPlaylist.currentTitleId();
        titleItemView.setAudioId(titleId);
        // The null check comes first because comparing with an int unboxes currentTitleId; for a
        // current title 7 and a bound title 7 the marker shows.
        if (currentTitleId != null && currentTitleId == titleId) {
            titleItemView.showNowPlaying();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class PlaylistEntryViewHolder extends AbstractDraggableSwipeableItemViewHolder
            implements View.OnClickListener {

        /**
         * Shadows the base itemView with the TitleItemView type, so the adapter can call row
         * methods without casting.
         */
        TitleItemView itemView;

        private final OnItemClickListener listener;

        public PlaylistEntryViewHolder(TitleItemView itemView, OnItemClickListener listener) {
            super(itemView);
            this.itemView = itemView;
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public View getSwipeableContainerView() {
            // Only this inner container moves during a swipe.
            return itemView.getContainer();
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition is passed on unchanged, so it can be RecyclerView.NO_POSITION
                // while the row is being removed.
                listener.onItemClicked(getAdapterPosition());
            }
        }

    }
}
