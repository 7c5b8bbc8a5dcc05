/*
 * Fills the album header once its views exist and keeps the offline buttons in step with download
 * and connectivity changes. Album and titles arrive as builder arguments. The actions work on the
 * titles list, which is reloaded from TitleService when this album's update broadcast arrives. The
 * cover can be set before or after the views are ready, and every action sends its tracking event
 * first.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.download.PlaylistAndAlbumUpdateReceiver;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.playlist.AddToPlaylistDialogFragment;
import com.garlerio.access.apps.musicplayer.title.TitleUtils;

import org.apache.commons.lang3.StringUtils;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the album detail page: cover, album name, artists, title count and the album actions
 * (shuffle, add to playlist, make offline, remove offline).
 */
public class AlbumDetailsTitleFragment extends Fragment {

    /**
     * Views are null until bound, which setCover and updateDownloadViewVisibility check for.
     */
    ImageView coverImageView;
    TextView titleTextView;
    TextView artistTextView;
    TextView yearAndTitleCountTextView;
    ImageButton offlineButtonView;
    ImageButton offlineRemoveButtonView;

    Album album;
    /**
     * Replaced by a fresh list on each update of this album, so the actions always use the latest
     * titles.
     */
    ArrayList<Title> titles;

    TitleService titleService;
    AlbumCoverService albumCoverService;
    PlayerController playerController;
    DownloadService downloadService;
    ConnectivityUtil connectivityUtil;
    TrackingService trackingService;

    // A cover may arrive before the views exist; it is shown once they do.
    private Bitmap cover;

    /**
     * The titles are copied into a new ArrayList, so later changes to the caller's list do not
     * reach the fragment.
     */
    public static AlbumDetailsTitleFragment create(Album album, List<Title> titles) {
        return AlbumDetailsTitleFragment_.builder()
                .album(album)
                .titles(new ArrayList<>(titles))
                .build();
    }

    void initViews() {
        String albumName = album.getAlbumName();
        // Same unknown-name rule as AlbumCoverView.bindAlbum.
        titleTextView.setText(StringUtils.isBlank(albumName) || " <unknown>".equals(albumName)
                ? getString(R.string.list_unknown_album) : albumName);
        artistTextView.setText(ArtistNameFormatter.formatArtistNames(getActivity(), album.getArtists()));
        // Fills the title count into the amount_title string.
        yearAndTitleCountTextView.setText(getString(R.string.amount_title, titles.size()));
        // A color computed from the album name fills the cover area while no bitmap is shown.
        coverImageView.setBackgroundColor(albumCoverService.calculateColorForName(album.getAlbumName()));
        // Shows a cover that setCover stored before the views existed.
        if (cover != null) {
            coverImageView.setImageBitmap(cover);
        }
        updateDownloadViewVisibility();
    }

    public void setCover(Bitmap bitmap) {
        // Always stored, so initViews can apply it later if the views are not bound yet.
        cover = bitmap;
        if (coverImageView != null) {
            coverImageView.setImageBitmap(bitmap);
        }
    }

    void onPlayShuffle() {
        trackingService.track(TrackingEvent.playAlbumRandom);
        // Passes only the title ids; the player controller does the shuffling.
        playerController.playShuffled(TitleUtils.getTitleIds(titles));
    }

    void onAlbumAddToPlaylist() {
        trackingService.track(TrackingEvent.addToPlayListAlbum);
        AddToPlaylistDialogFragment.show(getFragmentManager(), TitleUtils.getTitleIdsArray(titles));
    }

    void onOfflineButton() {
        trackingService.track(TrackingEvent.makeOfflineAvailableAlbum);
        // Downloads only when the download service allows these titles for this activity;
        // otherwise nothing starts here.
        if (downloadService.canDownloadTitles(getActivity(), titles)) {
            downloadService.downloadTitles(titles);
        }
    }

    void onRemoveOfflineClicked() {
        trackingService.track(TrackingEvent.removeOfflineAvailableAlbum);
        downloadService.removeTitles(titles);
    }

    /**
     * The broadcast is sent for every album; only this album's one changes the offline state.
     */
    void onAlbumUpdatedReceived(Intent intent) {
        // An update for another album, or one whose id does not match, is ignored.
        if (album.getId().equals(PlaylistAndAlbumUpdateReceiver.getId(intent))) {
            album.setAllTitlesDownloaded(PlaylistAndAlbumUpdateReceiver.getAllTitlesOffline(intent));
            // Reloads the titles from the database so later shuffle, playlist and download actions
            // see this album's current state.
            titles = new ArrayList<>(titleService.getTitlesForAlbumId(album.getId()));
            updateDownloadViewVisibility();
        }
    }

    void onConnectivityChanged(Intent intent) {
        updateDownloadViewVisibility();
    }

    /**
     * Remove wins when all titles are downloaded; make-offline is offered only while network use
     * is allowed. Does nothing while the views do not exist.
     */
    private void updateDownloadViewVisibility() {
        if (offlineButtonView == null || offlineRemoveButtonView == null) {
            return;
        }
        // Example: all titles offline shows only remove; not all offline with network use allowed
        // shows only make-offline; not all offline without network use hides both.
        boolean allTitlesOffline = album.isAllTitlesDownloaded();
        boolean canDownload = !allTitlesOffline && connectivityUtil.isNetworkUsageAllowed();
        offlineButtonView.setVisibility(canDownload ? View.VISIBLE : View.GONE);
        offlineRemoveButtonView.setVisibility(allTitlesOffline ? View.VISIBLE : View.GONE);
    }
}
