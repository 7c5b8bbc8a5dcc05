/*
 * Binds a preloaded list of titles to TitleItemView rows in a RecyclerView, either for a single
 * album or for titles from mixed albums. The adapter is also every row's playlist and offline
 * listener: each action is tracked, then passed to the add-to-playlist dialog or to
 * DownloadService. Binding stores the title id in the view tag and refills a row only when that id
 * changes. A row is marked as now playing when its id matches the playlist's current title.
 * Whether artist names are shown is decided once, in the constructor.
 */
package com.garlerio.access.apps.musicplayer.title;

import org.apache.commons.lang3.StringUtils;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.common.collect.Collections2;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Artist;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.player.Playlist;
import com.garlerio.access.apps.musicplayer.playlist.AddToPlaylistDialogFragment;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;
import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.DateUtil;

import java.util.HashSet;
import java.util.List;

class TitleListPreloadedAdapter extends RecyclerView.Adapter<ClickableViewHolder<TitleItemView>>
        implements TitleItemView.AddToPlaylistListener, TitleItemView.OfflineClickListener {

    private final FragmentManager fragmentManager;
    private final TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator;
    /**
     * When null, the titles come from various albums and each row shows its own album cover;
     * otherwise covers are hidden.
     */
    private final Album album;
    /**
     * Held by reference; getItemCount and binding read it directly.
     */
    private final List<Title> titles;
    private final AlbumCoverService albumCoverService;
    private final Playlist currentPlaylist;
    private final DownloadService downloadService;
    private final TrackingService trackingService;
    /**
     * Pixel size requested for each cover load.
     */
    private final int realIconSize;

    private final FragmentActivity context;
    private final boolean showArtist;
    /**
     * Read through getListener only when a holder is created.
     */
    private OnItemClickListener listener;

    public TitleListPreloadedAdapter(FragmentActivity context, Album album, List<Title> titles, boolean simpleMode, FragmentManager fragmentManager, TitleDownloadBroadcastAggregator titleDownloadBroadcastAggregator) {
        this.context = context;
        this.album = album;
        this.titles = titles;
        this.fragmentManager = fragmentManager;
        this.titleDownloadBroadcastAggregator = titleDownloadBroadcastAggregator;
        // Artists are shown in simple mode or when the titles have more than one distinct artist
        // name. With artists A, A, B the count is 2, so artists are shown; with only A it is 1, so
        // they are hidden. A title without an artist adds null as a distinct value of its own.
        this.showArtist = simpleMode || getArtistNameCount(titles) > 1;
        albumCoverService = AlbumCoverService.getInstance(context);
        currentPlaylist = Playlist.getInstance(context);
        downloadService = DownloadService.getInstance(context);
        trackingService = TrackingService.getInstance(context);
        realIconSize = context.getResources().getDimensionPixelSize(R.dimen.spacing_48);
    }

    @Override
    public void onAddToPlaylistClicked(int clickedAudioId) {
        trackingService.track(TrackingEvent.addToPlayListTitle);
        // The dialog gets a one-element array holding the clicked id.
        AddToPlaylistDialogFragment.show(fragmentManager, new int[]{clickedAudioId});
    }

    @Override
    public void onDownloadTitle(int audioId) {
        // The event is tracked even when canDownloadTitle refuses the download.
        trackingService.track(TrackingEvent.makeOfflineAvailableTitle);
        if (downloadService.canDownloadTitle(context, audioId)) {
            downloadService.downloadTitle(audioId);
        }
    }

    @Override
    public void onRemoveDownload(int audioId) {
        trackingService.track(TrackingEvent.removeOfflineAvailableTitle);
        downloadService.removeTitle(audioId);
    }

    private int getArtistNameCount(List<Title> titles) {
        HashSet<String> distinctArtists = new HashSet<>(Collections2.transform(titles, this::getArtistName));
        return distinctArtists.size();
    }

    /**
     * Returns null for a title without an artist; setArtist then shows the unknown-artist label.
     */
    final String getArtistName(Title title) {
        Artist artist = title.getArtist();
        return artist != null ? artist.getArtistName() : null;
    }

    @Override
    public ClickableViewHolder<TitleItemView> onCreateViewHolder(ViewGroup parent, int viewType) {
        TitleItemView titleListItemView = TitleItemView.create(context);
        titleListItemView.setAddToPlaylistClickedListener(this);
        titleListItemView.setOfflineClickListener(this);
        titleListItemView.setTitleDownloadBroadcastAggregator(titleDownloadBroadcastAggregator);
        titleListItemView.updateArtistVisibility(false, true);
        return new ClickableViewHolder<>(titleListItemView, getListener());
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder<TitleItemView> holder, int position) {
        Title title = titles.get(position);
        TitleItemView titleItemView = holder.view;
        Object previousTag = titleItemView.getTag();
        Integer currentTag = title.getId();
        // The now-playing highlight is always reset and checked again below, even when the refill
        // is skipped, so a highlight from an older binding never remains and the playing title
        // keeps its own.
        titleItemView.hideNowPlaying();
        // the view only needs to be filled again when it shows another title
        if (!currentTag.equals(previousTag)) {
            titleItemView.setTag(currentTag);
            titleItemView.setTitle(title.getTitleName());
            titleItemView.setDuration(DateUtil.formatDuration(title.getDuration()));

            if (album == null) {
                Album album = title.getAlbum();
                titleItemView.setCoverColor(albumCoverService.calculateColorForName(album.getAlbumName()));
                // A color from the album name fills the cover until the image loads. The loaded
                // image is applied only if the view's tag still holds this title id, so a recycled
                // row never gets another title's cover.
                albumCoverService.loadCover(album, realIconSize, coverDrawable ->
                    ViewTagUtils.consumeIfTagEquals(titleItemView, currentTag, view ->
                        view.setCoverImage(coverDrawable)
                    ));
            } else {
                // With a single album, the cover is hidden, so the painter is told the row has no
                // cover.
                titleItemView.hideCover();
            }

            if (showArtist) {
                titleItemView.setArtist(getArtistName(title));
            }

            titleItemView.setDownloadId(title.getDownloadId());
            // The title counts as offline when its local path is not blank.
            titleItemView.setOfflineAvailable(StringUtils.isNoneBlank(title.getLocalPath()));
            // Runs after the download id and offline flag are set, so the aggregator resolves from
            // this title's values.
            titleItemView.refreshDownloadStatus();
        }
        attachAudioIdAndCheckForNowPlaying(titleItemView, currentTag);
    }

    /**
     * Runs on every bind, including when the refill is skipped. The null check comes before the
     * Integer is unboxed for the comparison.
     */
    private void attachAudioIdAndCheckForNowPlaying(TitleItemView titleItemView, int currentTag) {
        Integer nowPlayingId = currentPlaylist.currentTitleId();
        titleItemView.setAudioId(currentTag);
        if (nowPlayingId != null && nowPlayingId == currentTag) {
            titleItemView.showNowPlaying();
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    OnItemClickListener getListener() {
        return listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
