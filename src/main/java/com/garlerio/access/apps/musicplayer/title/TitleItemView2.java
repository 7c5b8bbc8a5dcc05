/*
 * Shows one title as a list row with cover, title, artist, duration, now-playing icon, download
 * sync icon and an overflow menu. A subclass fills the view fields and collaborators before use.
 * The caller sets the audio id, download id, offline flag and shared aggregator.
 * refreshDownloadState, which also runs on each attach, reconciles the row with the aggregator,
 * decides whether actions are enabled and repaints the sync icon. Menu choices call the registered
 * listeners with the row's audio id. markPlaying asks the player for its status, and the
 * now-playing icon appears only if the answer is Playing.
 */
package com.garlerio.access.apps.musicplayer.title;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.download.DownloadStatusPainter;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.player.PlayerStatus;

public class TitleItemView2 extends FrameLayout implements PopupMenu.OnMenuItemClickListener {



    /**
     * Receives the audio id of the row whose add-to-playlist item was chosen.
     */
    public interface AddToPlaylistClickListener {
        void onAddToPlaylistClicked(int titleId);
    }

    /**
     * Both callbacks receive the row's audio id.
     */
    public interface OfflineClickListener {
        void onDownloadTitle(int title);
        void onRemoveDownload(int title);
    }

    /**
     * Package-private so the subclass's onViewChanged can assign them; they stay null until the
     * layout is inflated.
     */
    ImageView coverImage;
    TextView titleText;
    ImageView nowPlayingIcon;
    TextView artistText;
    TextView durationText;
    ImageView menuButton;
    View blockingView;
    protected View offlineView;
    /**
     * Assigned by the subclass's init before inflation.
     */
    PlayerController playerEventBus;
    ConnectivityUtil connectivityUtil;
    DownloadStatusPainter downloadStatusPainter;

    private AddToPlaylistClickListener addToPlaylistListener;
    private OfflineClickListener offlineListener;

    /**
     * Set by the caller, then corrected from the aggregator in refreshDownloadState.
     */
    private boolean offlineAvailable;
    /**
     * False until the first refreshDownloadState; it gates both opening the popup and handling its
     * clicks.
     */
    private boolean actionsEnabled;
    private long downloadId;
    private int audioId;
    private boolean playing;
    /**
     * Has to be set before the view is attached, because onAttachedToWindow dereferences it
     * through refreshDownloadState.
     */
    private TitleDownloadBroadcastAggregator downloadAggregator;

    TitleItemView2(Context context) {
        super(context);
    }

    /**
     * Returns an already inflated SimpleTitleItemView, so every view field is bound.
     */
    public static TitleItemView2 create(Context context) { return SimpleTitleItemView.createInflated(context);}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach so the row reflects broadcasts received since its download fields
        // were last set.
        refreshDownloadState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onDownloadStateChanged(boolean offlineAvailable, boolean downloadActive) {

    }

    public void refreshDownloadState(){
        // The offline flag is resolved first because the blocking decision below uses the resolved
        // value. Example: a stored true for a removed title becomes false, and with network use
        // not allowed the row is then blocked.
        offlineAvailable = downloadAggregator.resolveOfflineState(audioId, offlineAvailable);
        downloadId = downloadAggregator.resolveDownloadId(audioId, downloadId);

        // Titles that are neither offline nor reachable over the network are blocked.
        if (!offlineAvailable && !connectivityUtil.isNetworkUsageAllowed()) {
            actionsEnabled = false;
            blockingView.setVisibility(VISIBLE);
        } else {
            actionsEnabled = true;
            blockingView.setVisibility(GONE);
        }
        // The painter receives the resolved values, not the ones the caller set.
        downloadStatusPainter.reflectDownloadStatusToSyncIcon(offlineAvailable, downloadId, offlineView, isCoverVisible());
    }

    /**
     * The text turns bold at once, but the icon appears only when the status callback later
     * reports Playing; the playing flag is set either way.
     */
    public void markPlaying() {
        titleText.setTypeface(null, Typeface.BOLD);
        playerEventBus.requestStatus(PlayerStatusConsumer2.create(this));
        playing = true;
    }

    /**
     * Any status other than Playing leaves the icon as it is.
     */
    void handlePlayerStatus(PlayerStatus run) {
        if (PlayerStatus.Playing == run) {
            showNowPlayingIcon();
        }
    }

    public void markNotPlaying() {
        titleText.setTypeface(null, Typeface.NORMAL);
        hideNowPlayingIcon();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void showNowPlayingIcon() {
        showIcon(R.drawable.now_playing);
    }

    /**
     * The cast requires the icon's current drawable to be an AnimationDrawable, such as one set by
     * showIcon.
     */
    private void hideNowPlayingIcon() {
        nowPlayingIcon.setVisibility(GONE);
        final AnimationDrawable nowPlayingIndicatorAnimation = (AnimationDrawable) nowPlayingIcon.getDrawable();
        nowPlayingIndicatorAnimation.stop();
    }

    public void showNowPausedIcon() {
        showIcon(R.drawable.now_paused);
    }

    private void showIcon(int currentPlayStatusIcon) {
        nowPlayingIcon.setVisibility(VISIBLE);
        Drawable drawable;
        // The theme-aware getDrawable overload exists from Lollipop; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(currentPlayStatusIcon, getContext().getTheme());
        } else {
            drawable = getResources().getDrawable(currentPlayStatusIcon);
        }
        nowPlayingIcon.setImageDrawable(drawable);
        // Only an animated drawable is started; a static one is shown as it is.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }

    public void setTitle(String heading) {
        titleText.setText(heading);
    }

    public void setArtist(String artist) {
        // A blank artist, or the exact string " <unknown>" with its leading space, is replaced
        // with the localized unknown-artist text.
        if (StringUtils.isBlank(artist) || " <unknown>".equals(artist)) {
            artist = getContext().getString(R.string.list_unknown_artist);
        }
        artistText.setText(artist);
    }

    public void setDuration(String duration) {
        durationText.setText(duration);
    }

    public void setCoverColor(int coverColor) {
        coverImage.setImageDrawable(new ColorDrawable(coverColor));
    }

    public void setCoverImage(Drawable drawable){
        coverImage.setImageDrawable(drawable);
    }

    /**
     * These setters only store the value; the display changes at the next refreshDownloadState.
     */
    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void showDownloadSuccess() {
        downloadStatusPainter.success(offlineView, isCoverVisible());
    }

    public void showDownloadFailed() {
        downloadStatusPainter.fail(offlineView, isCoverVisible());
    }

    public void setAddToPlaylistClickedListener(AddToPlaylistClickListener addToPlaylistListener) {
        this.addToPlaylistListener = addToPlaylistListener;
    }

    public void setOfflineClickListener(OfflineClickListener offlineListener) {
        this.offlineListener = offlineListener;
    }

    public void setTitleDownloadBroadcastAggregator(TitleDownloadBroadcastAggregator aggregator) {
        downloadAggregator = aggregator;
    }

    public void setOfflineAvailable(boolean offlineAvailable) {
        this.offlineAvailable = offlineAvailable;
    }



    /**
     * Nothing opens while actions are disabled, for example when the row is blocked.
     */
    void showPopupMenu() {
        if (actionsEnabled) {
            final PopupMenu popup = new PopupMenu(getContext(), menuButton);
            popup.inflate(R.menu.title_item_menu);
            popup.setOnMenuItemClickListener(this);

            Menu menu = popup.getMenu();
            // Exactly one of the two offline items is visible, depending on the current offline
            // flag.
            menu.findItem(R.id.provide_offline).setVisible(!offlineAvailable);
            menu.findItem(R.id.remove_offline).setVisible(offlineAvailable);

            popup.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // When actions are disabled, the method returns false and leaves the click unconsumed.
        if (actionsEnabled) {
            final int itemId = item.getItemId();
            if (R.id.menu_add_to_playlist == itemId) {
                if (addToPlaylistListener != null) {
                    addToPlaylistListener.onAddToPlaylistClicked(audioId);
                }

                return true;
            }

            if (R.id.provide_offline == itemId) {
                if (offlineListener != null) {
                    offlineListener.onDownloadTitle(audioId);
                }

                return true;
            }

            if (R.id.remove_offline == itemId) {
                if (offlineListener != null) {
                    offlineListener.onRemoveDownload(audioId);
                    // The local download state is cleared so the refresh repaints the row as not
                    // offline, though the aggregator can still override it from a broadcast it
                    // holds. This happens only when a listener is registered.
                    downloadId = -1;
                    offlineAvailable = false;
                    refreshDownloadState();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * INVISIBLE and GONE both count as hidden.
     */
    private boolean isCoverVisible() {
        return coverImage.getVisibility() == VISIBLE;
    }
}
