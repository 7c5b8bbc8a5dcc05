/*
 * Shows one music title as a list row and keeps that row in step with app-wide broadcasts while it
 * is attached to a window. Attaching registers four receivers: now-playing, player status,
 * download events and connectivity. Detaching unregisters them, so each attach must be paired with
 * a detach. The row's state is shared by those receivers and by the overflow menu: the audio id,
 * the now-playing flag, offline availability, the download id and whether actions are enabled.
 * refreshDownloadStatus merges that state with the aggregator's answer and repaints the sync icon
 * and the offline overlay. Menu actions go to the listeners the owner sets, keyed by the row's
 * audio id.
 */
package com.garlerio.access.apps.musicplayer.title;

import org.apache.commons.lang3.StringUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.download.DownloadStatusPainter;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.player.PlayerService;
import com.garlerio.access.apps.musicplayer.player.PlayerStatus;
import com.garlerio.access.apps.musicplayer.player.Playlist;

public class TitleItemView extends FrameLayout implements PopupMenu.OnMenuItemClickListener {

    /**
     * These view references are package-private and are not assigned in this class; create takes
     * its instances from TitleListItemView.createInflated.
     */
    TextView durationText;
    TextView titleText;
    ImageView coverImage;
    TextView artistText;
    TextView artistSubtitleText;
    ImageView nowPlayingIndicator;
    ImageView dragHandle;
    View menuAnchor;
    View offlineOverlay;
    LinearLayout container;
    /**
     * Handed to the DownloadStatusPainter, which draws the download state on it.
     */
    protected View syncIconView;

    /**
     * Id of the shown title; each receiver compares the id in a broadcast with it to decide
     * whether the event concerns this row.
     */
    private int audioId;
    /**
     * Set by showNowPlaying and cleared by hideNowPlaying; the player-status receiver changes the
     * indicator only while it is true.
     */
    private boolean nowPlaying;
    private NowPlayingReceiver nowPlayingReceiver;
    private PlayerStatusReceiver playerStatusReceiver;
    private DownloadStatusReceiver downloadStatusReceiver;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * These collaborators are package-private and not assigned here, yet showNowPlaying and
     * refreshDownloadStatus use them, so they must be set before those calls.
     */
    PlayerController playbackController;
    ConnectivityUtil connectivityUtil;
    DownloadStatusPainter downloadStatusPainter;
    private AddToPlaylistListener addToPlaylistListener;
    private OfflineClickListener offlineClickListener;
    /**
     * Whether the title is stored locally. It chooses which offline menu item is visible and,
     * together with connectivity, whether actions are enabled.
     */
    private boolean offlineAvailable;
    /**
     * False only when the title is not offline and network use is not allowed; then the overflow
     * menu does not open and menu clicks do nothing.
     */
    private boolean actionsEnabled;
    /**
     * Reset to -1 after a download succeeds, fails or is removed.
     */
    private long downloadId;
    /**
     * Read by refreshDownloadStatus, which onAttachedToWindow also calls, so it must be set before
     * the view is attached.
     */
    private TitleDownloadBroadcastAggregator downloadAggregator;

    /**
     * Package-private; callers obtain rows through create or createWithDragHandle.
     */
    TitleItemView(Context context) {
        super(context);
    }

    public static TitleItemView create(Context context) {
        return TitleListItemView.createInflated(context);
    }

    /**
     * Besides the handle, this makes the menu anchor invisible: it keeps its layout space but
     * cannot be seen.
     */
    public static TitleItemView createWithDragHandle(Context context) {
        TitleItemView titleItemView = TitleListItemView.createInflated(context);
        titleItemView.setDragHandleVisible(true);
        return titleItemView;
    }

    /**
     * Ends with refreshDownloadStatus so that a row re-attached after missing broadcasts while it
     * was detached shows the current offline and connectivity state.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();

        nowPlayingReceiver = new NowPlayingReceiver();
        context.registerReceiver(nowPlayingReceiver, new IntentFilter("com.garlerio.access.apps.musicplayer.NOW_PLAYING"));

        playerStatusReceiver = new PlayerStatusReceiver();
        context.registerReceiver(playerStatusReceiver, new IntentFilter("com.garlerio.access.apps.musicplayer.STATUS_CHANGED"));

        downloadStatusReceiver = new DownloadStatusReceiver();
        IntentFilter filter = new IntentFilter("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED");
        filter.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL");
        filter.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED");
        filter.addAction("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED");
        context.registerReceiver(downloadStatusReceiver, filter);

        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filterConnectivityChange = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filterConnectivityChange.addAction("com.garlerio.access.apps.musicplayer.connectivity.UPDATE");
        context.registerReceiver(connectivityReceiver, filterConnectivityChange);

        refreshDownloadStatus();
    }

    /**
     * Unregisters every receiver registered on attach; Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onDetachedFromWindow() {
        Context context = getContext();

        context.unregisterReceiver(downloadStatusReceiver);
        context.unregisterReceiver(playerStatusReceiver);
        context.unregisterReceiver(nowPlayingReceiver);
        context.unregisterReceiver(connectivityReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Returns true for the three known items even when no listener is set. It returns false for
     * other items and whenever actions are disabled. For removal, the local state is reset at once
     * to not offline with download id -1 and repainted, without waiting for the removal broadcast,
     * but only if a listener exists.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        if (actionsEnabled) {
            int itemId = item.getItemId();
            if (R.id.menu_add_to_playlist == itemId) {
                if (addToPlaylistListener != null) {
                    addToPlaylistListener.onAddToPlaylistClicked(audioId);
                }
                result = true;
            } else if (R.id.provide_offline == itemId) {
                if (offlineClickListener != null) {
                    offlineClickListener.onDownloadTitle(audioId);
                }
                result = true;
            } else if (R.id.remove_offline == itemId) {
                if (offlineClickListener != null) {
                    offlineClickListener.onRemoveDownload(audioId);
                    downloadId = -1;
                    offlineAvailable = false;
                    refreshDownloadStatus();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Only stores the flag; the overlay and sync icon change on the next refreshDownloadStatus.
     */
    public void setOfflineAvailable(boolean value) {
        offlineAvailable = value;
    }

    public void setDuration(String duration) {
        durationText.setText(duration);
    }

    /**
     * Null, blank or " <unknown>" names become the localized unknown-artist label. Both text views
     * get the same text, and updateArtistVisibility decides which one is seen.
     */
    public void setArtist(String artistName) {
        if (StringUtils.isBlank(artistName) || " <unknown>".equals(artistName)) {
            artistName = getContext().getString(R.string.list_unknown_artist);
        }
        artistText.setText(artistName);
        artistSubtitleText.setText(artistName);
    }

    public void setTitle(String titleName) {
        titleText.setText(titleName);
    }

    public void setAudioId(int currentTag) {
        audioId = currentTag;
    }

    /**
     * The indicator is not shown here: the controller's answer comes back through
     * PlayerStatusConsumer to handlePlayerStatus, which shows it only for Playing.
     */
    public void showNowPlaying() {
        titleText.setTypeface(null, Typeface.BOLD);
        playbackController.requestStatus(PlayerStatusConsumer.create(this));
        nowPlaying = true;
    }

    /**
     * Statuses other than Playing leave the indicator as it is.
     */
    void handlePlayerStatus(PlayerStatus status) {
        if (PlayerStatus.Playing == status) {
            showNowPlayingIndicator();
        }
    }

    public void hideNowPlaying() {
        titleText.setTypeface(null, Typeface.NORMAL);
        hideIndicator();
        nowPlaying = false;
    }

    /**
     * The coordinates must be in the same space as the handle's left and top, that is, its
     * parent's, and the edges count as outside. With left 10 and width 40, x values 11 to 49 hit
     * the handle, while 10 and 50 do not. A hidden handle never matches.
     */
    public boolean isTouchOnDragHandle(int x, int y) {
        return dragHandle.getVisibility() == VISIBLE
                && x > dragHandle.getLeft()
                && x < dragHandle.getLeft() + dragHandle.getWidth()
                && y > dragHandle.getTop()
                && y < dragHandle.getTop() + dragHandle.getHeight();
    }

    public View getContainer() {
        return container;
    }

    public void setCoverColor(int color) {
        coverImage.setImageDrawable(new ColorDrawable(color));
    }

    public void setCoverImage(Drawable image) {
        coverImage.setImageDrawable(image);
    }

    public void hideCover() {
        coverImage.setVisibility(GONE);
    }

    /**
     * The aggregator may override the stored offline flag and download id for this audio id.
     * Actions are disabled only when the title is not offline and the network may not be used. For
     * example, offline false with the network disallowed shows the overlay, while offline true
     * keeps actions enabled in any network state.
     */
    public void refreshDownloadStatus() {
        offlineAvailable = downloadAggregator.resolveOfflineState(audioId, offlineAvailable);
        downloadId = downloadAggregator.resolveDownloadId(audioId, downloadId);

        if (!offlineAvailable && !connectivityUtil.isNetworkUsageAllowed()) {
            actionsEnabled = false;
            offlineOverlay.setVisibility(VISIBLE);
        } else {
            actionsEnabled = true;
            offlineOverlay.setVisibility(GONE);
        }

        downloadStatusPainter.reflectDownloadStatusToSyncIcon(offlineAvailable, downloadId, syncIconView, isCoverVisible());
    }

    /**
     * A new popup is built on each call, and exactly one of the provide and remove items is
     * visible, matching offlineAvailable.
     */
    void showOverflowMenu() {
        if (actionsEnabled) {
            PopupMenu menu = new PopupMenu(getContext(), menuAnchor);
            menu.inflate(R.menu.title_item_menu);
            menu.setOnMenuItemClickListener(this);
            Menu menuItems = menu.getMenu();
            menuItems.findItem(R.id.provide_offline).setVisible(!offlineAvailable);
            menuItems.findItem(R.id.remove_offline).setVisible(offlineAvailable);
            menu.show();
        }
    }

    public void setAddToPlaylistClickedListener(AddToPlaylistListener listener) {
        this.addToPlaylistListener = listener;
    }

    public void setOfflineClickListener(OfflineClickListener listener) {
        this.offlineClickListener = listener;
    }

    /**
     * Exactly one of the two artist views is visible: the main artist text only when both flags
     * are true, otherwise the subtitle.
     */
    public void updateArtistVisibility(boolean albumOverviewMode, boolean showArtist) {
        if (showArtist && albumOverviewMode) {
            artistText.setVisibility(VISIBLE);
            artistSubtitleText.setVisibility(GONE);
        } else {
            artistText.setVisibility(GONE);
            artistSubtitleText.setVisibility(VISIBLE);
        }
    }

    private void showNowPlayingIndicator() {
        showIndicator(R.drawable.now_playing);
    }

    private void showPausedIndicator() {
        showIndicator(R.drawable.now_paused);
    }

    /**
     * From Lollipop on, the drawable is loaded with the current theme; older versions use the
     * theme-less overload. A fresh drawable is set on each call and started if it is an
     * AnimationDrawable.
     */
    private void showIndicator(int resId) {
        nowPlayingIndicator.setVisibility(VISIBLE);

        Drawable audioAnimation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAnimation = getResources().getDrawable(resId, getContext().getTheme());
        } else {
            audioAnimation = getResources().getDrawable(resId);
        }

        nowPlayingIndicator.setImageDrawable(audioAnimation);
        if (audioAnimation instanceof AnimationDrawable) {
            ((AnimationDrawable) audioAnimation).start();
        }
    }

    /**
     * Stops the animation of the drawable currently shown so that a hidden indicator does not keep
     * animating.
     */
    private void hideIndicator() {
        nowPlayingIndicator.setVisibility(GONE);
        Drawable indicator = nowPlayingIndicator.getDrawable();
        if (indicator instanceof AnimationDrawable) {
            ((AnimationDrawable) indicator).stop();
        }
    }

    /**
     * The null checks let layouts without these views pass. The anchor's width is set to the
     * title-item margin whether the handle is shown or hidden.
     */
    private void setDragHandleVisible(boolean visible) {
        if (dragHandle != null) {
            dragHandle.setVisibility(visible ? VISIBLE : GONE);
        }
        if (menuAnchor != null) {
            menuAnchor.setVisibility(visible ? INVISIBLE : VISIBLE);
            menuAnchor.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.title_item_margin);
        }
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setTitleDownloadBroadcastAggregator(TitleDownloadBroadcastAggregator downloadAggregator) {
        this.downloadAggregator = downloadAggregator;
    }

    /**
     * A matching id calls showNowPlaying again even if the row is already marked, which asks for
     * the status anew. Other rows are cleared only if they are currently marked.
     */
    private class NowPlayingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int nowPlayingId = Playlist.getAudioIdFromIntent(intent);
            if (audioId == nowPlayingId) {
                showNowPlaying();
            } else if (nowPlaying) {
                hideNowPlaying();
            }
        }
    }

    /**
     * Every status other than Playing shows the paused indicator, but only on the row marked as
     * now playing.
     */
    private class PlayerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerStatus status = PlayerService.getPlayerStatus(intent);
            if (nowPlaying) {
                if (PlayerStatus.Playing == status) {
                    showNowPlayingIndicator();
                } else {
                    showPausedIndicator();
                }
            }
        }
    }

    /**
     * Broadcasts for other titles are ignored. Enqueued and removed events go through
     * refreshDownloadStatus. Success and failure paint the result straight onto the sync icon, so
     * the overlay and the actions flag keep their previous values until the next refresh.
     */
    private class DownloadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int titleId = DownloadService.getTitleId(intent);
            if (audioId == titleId) {
                if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED")) {
                    downloadId = DownloadService.getDownloadId(intent);
                    refreshDownloadStatus();
                } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL")) {
                    TitleItemView.this.setOfflineAvailable(true);
                    downloadId = -1;
                    downloadStatusPainter.success(syncIconView, isCoverVisible());
                } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED")) {
                    TitleItemView.this.setOfflineAvailable(false);
                    downloadId = -1;
                    downloadStatusPainter.fail(syncIconView, isCoverVisible());
                } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED")) {
                    TitleItemView.this.setOfflineAvailable(false);
                    downloadId = -1;
                    refreshDownloadStatus();
                }
            }
        }
    }

    /**
     * After hideCover this returns false, which tells the painter the row has no cover.
     */
    private boolean isCoverVisible() {
        return coverImage.getVisibility() == VISIBLE;
    }

    /**
     * Both system connectivity changes and the app's own connectivity update recompute the offline
     * overlay and the actions flag.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDownloadStatus();
        }
    }

    /**
     * Receives the audio id of the row whose menu was used.
     */
    public interface AddToPlaylistListener {
        void onAddToPlaylistClicked(int audioId);
    }

    /**
     * Both methods receive the audio id of the row whose menu was used.
     */
    public interface OfflineClickListener {
        void onDownloadTitle(int titleId);
        void onRemoveDownload(int titleId);
    }
}
