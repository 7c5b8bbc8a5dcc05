/*
 * Shows the music player in two views, a mini bar and a full-size player that cross-fade as the
 * host reports how far the panel is open. Playback state and progress arrive from PlayerController
 * through listener callbacks. Song metadata is loaded by a background ArtistInfoLoader whenever
 * the current song changes. Download broadcasts update the fields currentTitleId, offlineAvailable
 * and downloadId, and these fields decide which offline buttons and menu items are shown. Clicks
 * and menu items are passed on to the controller, the Playlist bean, DownloadService and the
 * add-to-playlist dialog, and most of them are also recorded with TrackingService.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.util.LayoutHelper;
import com.garlerio.access.apps.musicplayer.util.PlayerIconResources;
import com.garlerio.access.apps.musicplayer.cast.CastButtonManager;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.download.DownloadStatusPainter;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.playlist.AddToPlaylistDialogFragment;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

import java.util.concurrent.TimeUnit;

@EFragment
@OptionsMenu({R.menu.player_menu})
public class PlayerFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, ProgressListener, PlayerStatusListener {

    @ViewById
    TextView playingTitle;

    @ViewById
    TextView playingArtist;

    @ViewById
    ImageView playPause;

    @ViewById
    ProgressBar playerProgress;

    @ViewById
    ProgressBar loading;

    @ViewById
    protected View offline;

    @ViewById
    ImageView next;

    @ViewById
    ImageView previous;

    @ViewById
    LinearLayout miniPlayer;

    @ViewById
    LinearLayout bigPlayer;

    @ViewById
    ProgressBar bigProgress;

    @ViewById
    ImageView bigCover;

    @ViewById
    ImageView titleIcon;

    @ViewById
    ImageView bigNext;

    @ViewById
    ImageView bigPrevious;

    @ViewById
    ImageView bigPlayPause;

    @ViewById
    TextView bigSong;

    @ViewById
    TextView bigArtist;

    @ViewById
    SeekBar musicSeek;

    @ViewById
    TextView currentTime;

    @ViewById
    TextView maxTime;

    @ViewById
    ImageView bigRepeat;

    @ViewById
    ImageView bigShuffle;

    @ViewById
    ImageView bigOffline;

    @ViewById
    ImageView bigRemoveOffline;

    @ViewById
    ImageView bigAddToPlaylist;

    @ViewById
    View titleMenuView;

    @ViewById
    Toolbar playerToolbar;

    @FragmentArg
    boolean isDetailPage;

    @Bean
    AlbumCoverService albumCoverService;

    @Bean
    PlayerController playerController;

    @Bean
    TitleService titleService;

    @Bean
    ConnectivityUtil connectivityUtil;

    @Bean
    Playlist currentPlaylist;

    @Bean
    DownloadService downloadService;

    @Bean
    TrackingService trackingService;

    @Bean
    DownloadStatusPainter downloadStatusPainter;

    @Bean
    CastButtonManager castButtonManager;

    int castButtonMargin;

    private int currentTitleId;
    private boolean offlineAvailable;
    private long downloadId;

    // Builds the fragment through the AndroidAnnotations builder, which stores isDetailPage as a
    // fragment argument so it is still there when the fragment is recreated.
    public static PlayerFragment create(boolean isDetailPage) {
        return PlayerFragment_.builder().isDetailPage(isDetailPage).build();
    }

    @AfterViews
    void initViews() {
        // Asks for the current status once so the controls are right straight away, then registers
        // for later changes and progress ticks.
        playerController.requestStatus(new Consumer() {
            @Override
            public void consume(Object obj) {
                updatePlayerStatus((PlayerStatus) obj);
            }
        });
        playerController.registerStatusListener(this);
        playerController.registerProgressListener(this);

        musicSeek.setOnSeekBarChangeListener(this);

        // Reapplies the last progress and max from onProgressChanged, which are kept in fields
        // because the views can be created after those ticks arrived.
        setProgress(progress, max);

        // An empty playlist shows placeholder data and disabled controls. Otherwise the current
        // title is loaded, with the cover sized to the overall_image dimension.
        if (currentPlaylist.isEmpty()) {
            setEmptyData();
        }else{
            int size = getResources().getDimensionPixelSize(R.dimen.overall_image);
            new ArtistInfoLoader(currentPlaylist.currentTitleId(), size).execute();
        }

        // Restores the cross-fade from the last controlPlayerTransition call. Before any such call
        // it is 0, so only the mini player shows.
        setOpenPercentage(openPercentage);

        bigRepeat.setImageResource(PlayerIconResources.getRepeatIcon(getActivity()));
        bigShuffle.setImageResource(PlayerIconResources.getShuffleIcon(getActivity()));

        playerToolbar.inflateMenu(R.menu.player_menu);

        castButtonManager.initCastButton(playerToolbar.getMenu(), R.id.cast_music);

        // Only on the detail page is the toolbar pushed below the status bar.
        if(isDetailPage){
            LayoutHelper.applyTopInset(playerToolbar, LayoutHelper.getStatusBarHeight(getContext()));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the controller no longer calls back into a
        // fragment that is being destroyed.
        playerController.unregisterProgressListener();
        playerController.unregisterStatusListener();
        super.onDestroy();
    }

    // Last open fraction from the host, kept so initViews can apply it again.
    float openPercentage;
    public void controlPlayerTransition(float openPercentage) {
        this.openPercentage = openPercentage;
        setOpenPercentage(openPercentage);
    }

    @Click(R.id.playPause)
    void onPlayPauseClicked() {
        playerController.togglePlayPause();
    }

    @Click(R.id.previous)
    void onPreviousClicked() {
        playerController.previous();
    }

    @Click(R.id.next)
    void onNextClicked() {
        playerController.next();
    }

    @Click(R.id.bigShuffle)
    void onShuffleClicked() {
        currentPlaylist.toggleShuffle();
    }

    @Click(R.id.bigRepeat)
    void onRepeatClicked() {
        currentPlaylist.cycleRepeatMode();
    }

    @Click(R.id.bigAddToPlaylist)
    void onAddToPlaylistClicked(){
        // currentTitleId() can be null, for example with no current song, and then the click does
        // nothing and nothing is tracked.
        Integer titleId = currentPlaylist.currentTitleId();
        if (titleId != null) {
            trackingService.track(TrackingEvent.addToPlayListTitle);

            AddToPlaylistDialogFragment.show(getFragmentManager(), new int[] {titleId});
        }
    }

    @Click(R.id.bigOffline)
    void onMakeOfflineClicked() {
        Integer titleId = currentPlaylist.currentTitleId();
        if (titleId != null) {
            trackingService.track(TrackingEvent.makeOfflineAvailableTitle);

            // canDownloadTitle may turn the request down for this title. The visible state changes
            // later, through the download broadcasts handled in onDownloadStatChanged.
            if (downloadService.canDownloadTitle(getActivity(), titleId)) {
                downloadService.downloadTitle(titleId);
            }
        }
    }

    @Click(R.id.bigRemoveOffline)
    void onRemoveOfflineClicked() {
        Integer titleId = currentPlaylist.currentTitleId();
        if (titleId != null) {
            trackingService.track(TrackingEvent.removeOfflineAvailable);

            downloadService.removeTitle(titleId);
        }
    }

    @Click(R.id.titleMenuView)
    void onItemMenuClicked(){
        PopupMenu popupMenu = new PopupMenu(getActivity(), titleMenuView);
        popupMenu.inflate(R.menu.title_item_menu);
        popupMenu.setOnMenuItemClickListener(this);
        final Menu menu = popupMenu.getMenu();
        // Exactly one of the two offline items is visible, chosen by the offlineAvailable flag
        // that the last loaded title or download broadcast set.
        menu.findItem(R.id.provide_offline).setVisible(!offlineAvailable);
        menu.findItem(R.id.remove_offline).setVisible(offlineAvailable);

        popupMenu.show();
    }

    @Receiver(actions = Const.BROADCAST_REPEAT_MODE_CHANGED, local = true)
    void onRepeatChangedReceived() {
        bigRepeat.setImageResource(PlayerIconResources.getRepeatIcon(getActivity()));
    }

    @Receiver(actions = Const.BROADCAST_SHUFFLE_CHANGED, local = true)
    void onShuffleChangedReceived() {
        bigShuffle.setImageResource(PlayerIconResources.getShuffleIcon(getActivity()));
    }

    @Receiver(actions = Const.BROADCAST_SONG_CHANGED, local = true)
    public void onNowPlayingChanged(Intent intent) {
        // The cover is sized to the current width of the big cover view, while initViews uses a
        // fixed dimension.
        int coverWidth = bigCover.getWidth();
        if (!currentPlaylist.isEmpty()) {
            // The song id comes from the broadcast intent, not from the playlist. An empty
            // playlist leaves the shown data unchanged.
            new ArtistInfoLoader(Playlist.getAudioIdFromIntent(intent), coverWidth).execute();
        }
    }

    // Unlike the other receivers, this one is a global broadcast registered from onCreate to
    // onDestroy, so it also fires while the views are not bound. updateOfflineButtons null-checks
    // the views it needs.
    @Receiver(actions = ConnectivityUtil.BROADCAST_CONNECTIVITY_UPDATE, registerAt = Receiver.RegisterAt.OnCreateOnDestroy)
    void onConnectivityChanged() {
        updateOfflineButtons();
    }

    @Receiver(actions = {
            "com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED",
            "com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL",
            "com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED",
            "com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED"
    }, local = true)
    void onDownloadStatChanged(Intent intent) {
        int titleId = DownloadService.getTitleId(intent);
        // Broadcasts for other titles are ignored. While no title has been loaded, currentTitleId
        // is 0.
        if (currentTitleId == titleId) {
            if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED")) {
                // Enqueued keeps the download id so the painter can show a running download. The
                // other outcomes reset it to -1 because no download is pending.
                downloadId = DownloadService.getDownloadId(intent);
                offlineAvailable = false;
                downloadStatusPainter.reflectDownloadStatusToSyncIcon(offlineAvailable, downloadId, offline, false);
            } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL")) {
                offlineAvailable = true;
                downloadId = -1L;
                downloadStatusPainter.success(offline, false);
            } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED")) {
                offlineAvailable = false;
                downloadId = -1L;
                downloadStatusPainter.fail(offline, false);
            } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED")) {
                offlineAvailable = false;
                downloadId = -1L;
                downloadStatusPainter.reflectDownloadStatusToSyncIcon(offlineAvailable, downloadId, offline, false);
            }
            updateOfflineButtons();
        }
    }

    // True while the user drags the seek bar. setProgress then leaves the bar alone so playback
    // ticks don't pull the thumb back under the finger.
    private boolean userSeeking;

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Changes made by setProgress report fromUser false, so they don't
        // feed back into the controller. Seeking happens on every drag step, not only on release.
        if (fromUser) {
            playerController.seekTo(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        userSeeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
    }

    @Override
    public void onPlayerStatusChanged(PlayerStatus playerStatus) {
        updatePlayerStatus(playerStatus);
    }

    // Last values from the controller, in milliseconds, since convert formats them as minutes and
    // seconds.
    int max;
    int progress;

    public void onProgressChanged(int progress, int max) {
        this.progress = progress;
        this.max = max;

        setProgress(progress, max);
    }

    public void clear() {
        setEmptyData();
    }

    // Placeholder state: launcher icon, the app name as title, empty artist, 0:00 of 0:00 and
    // disabled controls. With currentTitleId still 0, updateOfflineButtons hides the offline and
    // playlist buttons.
    private void setEmptyData() {
        setCoverImage(R.drawable.ic_launcher);
        setSongData(getString(R.string.app_name), "");
        setProgress(0, 0);
        updateOfflineButtons();
        changeControlEnabledStatus(false);
    }

    private void changeControlEnabledStatus(boolean enabled){
        playPause.setEnabled(enabled);
        // previous and next are null-checked, so this also works when those views are not bound.
        // The big controls are not checked.
        if (previous != null) {
            previous.setEnabled(enabled);
        }
        if (next != null) {
            next.setEnabled(enabled);
        }

        bigPlayPause.setEnabled(enabled);
        bigNext.setEnabled(enabled);
        bigPrevious.setEnabled(enabled);
    }

    private void setProgress(int progress, int max) {
        playerProgress.setProgress(progress);
        playerProgress.setMax(max);

        // The mini progress bar always follows playback, but the seek bar is skipped while the
        // user drags it. The time labels are always updated.
        if (!userSeeking) {
            musicSeek.setProgress(progress);
            musicSeek.setMax(max);
        }
        currentTime.setText(convert(progress));
        maxTime.setText(convert(max));
    }

    // Cross-fades the two players: at 0.25 the mini player has alpha 0.75 and the big one 0.25.
    // Only at exactly 0 is the toolbar removed from layout, so it can't take touches while
    // invisible.
    private void setOpenPercentage(float openPercentage) {
        miniPlayer.setAlpha(1f - openPercentage);
        bigPlayer.setAlpha(openPercentage);
        playerToolbar.setAlpha(openPercentage);

        if(openPercentage == 0f) {
            playerToolbar.setVisibility(View.GONE);
        }else {
            playerToolbar.setVisibility(View.VISIBLE);
        }
    }

    final void updatePlayerStatus(final PlayerStatus playerStatus) {
            // Does nothing when the views aren't bound. Loading swaps both play/pause buttons for
            // spinners. Any other status shows the pause icon only for Playing and the play icon
            // otherwise.
            if (loading != null) {
                if (PlayerStatus.Loading == playerStatus) {
                    loading.setVisibility(View.VISIBLE);

                    playPause.setVisibility(View.INVISIBLE);
                    bigPlayPause.setVisibility(View.GONE);

                    bigProgress.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);

                    playPause.setVisibility(View.VISIBLE);
                    bigPlayPause.setVisibility(View.VISIBLE);

                    bigProgress.setVisibility(View.GONE);

                    int icon = PlayerStatus.Playing == playerStatus ? R.drawable.ic_controls_pause : R.drawable.ic_controls_play;
                    playPause.setImageResource(icon);
                    bigPlayPause.setImageResource(icon);
                }
            }
    }

    // Receives the drawable from the cover loader's callback and skips the update when the views
    // are not bound.
    private void setCoverImage(Drawable drawable) {
        if (titleIcon != null) {
            titleIcon.setImageDrawable(drawable);
            bigCover.setImageDrawable(drawable);
        }
    }

    private void setCoverImage(int drawable) {
        titleIcon.setImageResource(drawable);
        bigCover.setImageResource(drawable);
    }

    private void setSongData(String title, String artist) {
        playingTitle.setText(title);
        playingArtist.setText(artist);

        bigSong.setText(title);
        bigArtist.setText(artist);
    }

    // Splits milliseconds into whole minutes and leftover seconds. For example, 125000 gives 2
    // minutes, 5000 ms are left, which gives 5 seconds, shown as "2:05". Leftover milliseconds are
    // dropped.
    private String convert(int duration) {
        long min = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(min);
        long sec = TimeUnit.MILLISECONDS.toSeconds(duration);
        return String.format("%d:%02d", min, sec);
    }

    private void updateOfflineButtons() {
        if (bigRemoveOffline != null && bigOffline != null) {
            // With no loaded title, all three action buttons are hidden. Otherwise add-to-playlist
            // shows, and remove-offline shows if the title is stored. If not, make-offline shows
            // only when network use is allowed, and neither shows otherwise.
            if (currentTitleId == 0) {
                bigOffline.setVisibility(View.GONE);
                bigRemoveOffline.setVisibility(View.GONE);
                bigAddToPlaylist.setVisibility(View.GONE);
            } else {
                bigAddToPlaylist.setVisibility(View.VISIBLE);
                boolean networkUsageAllowed = connectivityUtil.isNetworkUsageAllowed();
                if (offlineAvailable) {
                    bigRemoveOffline.setVisibility(View.VISIBLE);
                    bigOffline.setVisibility(View.GONE);
                } else if (networkUsageAllowed) {
                    bigRemoveOffline.setVisibility(View.GONE);
                    bigOffline.setVisibility(View.VISIBLE);
                } else {
                    bigRemoveOffline.setVisibility(View.GONE);
                    bigOffline.setVisibility(View.GONE);
                }
            }
        }
    }

    // Single place where a newly loaded title sets the offline state. It then refreshes the sync
    // icon and the buttons so they match that state.
    private void updateTitleInfo(int titleId, boolean offlineAvailable, long downloadId) {
        this.currentTitleId = titleId;
        this.offlineAvailable = offlineAvailable;
        this.downloadId = downloadId;
        downloadStatusPainter.reflectDownloadStatusToSyncIcon(offlineAvailable, downloadId, offline, false);
        updateOfflineButtons();
    }

    // Loads one title by id off the UI thread. It resolves the title's relations so getAlbum and
    // getArtist can be used, and asks for the album cover at generateSize pixels. The cover
    // callback sets the image on its own, while text and offline state are applied in
    // onPostExecute.
    private class ArtistInfoLoader extends AsyncTask<Integer, Void, Title> {

        private final int audioId;
        private final int generateSize;

        private ArtistInfoLoader(int audioId, int generateSize) {
            this.audioId = audioId;
            this.generateSize = generateSize;
        }

        @Override
        protected Title doInBackground(Integer... voids) {
            Title titleForAudioId = titleService.getTitleFromId(audioId);
            if (titleForAudioId != null) {
                titleService.resolveDirectRelationships(titleForAudioId);
                albumCoverService.loadCover(titleForAudioId.getAlbum(), generateSize, new Consumer() {
                    @Override
                    public void consume(Object o) {
                        setCoverImage((Drawable) o);
                    }
                });
            }
            return titleForAudioId;
        }

        @Override
        protected void onPostExecute(Title title) {
            // Skips the update if the title wasn't found or the views are gone. A found title
            // enables the controls that setEmptyData disabled.
            if (title != null && playingTitle != null) {
                setSongData(title.getTitleName(), title.getArtist().getArtistName());
                // A title counts as offline when its local path is not blank.
                updateTitleInfo(
                        title.getId(),
                        StringUtils.isNoneBlank(title.getLocalPath()),
                        title.getDownloadId()
                        );
                changeControlEnabledStatus(true);
            }
        }
    }

    // Popup menu
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A null current title returns true without acting. An unknown item id returns false, so
        // other handlers can take it.
        boolean result = true;
        int id = item.getItemId();

        Integer titleId = currentPlaylist.currentTitleId();
        if (titleId != null) {
            if (R.id.menu_add_to_playlist == id) {
                trackingService.track(TrackingEvent.addToPlayListTitle);

                AddToPlaylistDialogFragment.show(getFragmentManager(), new int[] {titleId});
            } else if (R.id.provide_offline == id) {
                trackingService.track(TrackingEvent.makeOfflineAvailableTitle);

                if (downloadService.canDownloadTitle(getActivity(), titleId)) {
                    downloadService.downloadTitle(titleId);
                }
            } else if (R.id.remove_offline == id) {
                trackingService.track(TrackingEvent.removeOfflineAvailableTitle);

                downloadService.removeTitle(titleId);
            } else {
                result = false;
            }
        }
        return result;
    }
}
