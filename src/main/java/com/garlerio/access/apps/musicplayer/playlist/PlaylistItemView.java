/*
 * Shows one playlist as a row with stacked album covers, a name, a title count, an offline marker
 * and an optional menu button. The public factories build it through InflatedPlaylistItemView,
 * which fills in the view fields and connectivityUtil. bindPlaylist resets the row for a new
 * playlist, and bindCountAndOffline adds the count and offline state later. The popup menu reads
 * that state to choose its items and reports picks, with the stored position and name, to the
 * single PlaylistActionListener that has been set.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.view.AlbumStackView;

import java.util.Collections;
import java.util.List;

public class PlaylistItemView
            extends LinearLayout
            implements PopupMenu.OnMenuItemClickListener {

    public static PlaylistItemView createWithMenu(Context context) {
        return InflatedPlaylistItemView.create(context, true);
    }
    public static PlaylistItemView createWithoutMenu(Context context) {
        return InflatedPlaylistItemView.create(context, false);
    }

    /**
     * Package-private so the inflating subclass can assign them after lookup.
     */
    AlbumStackView albumStackView;
    ImageView offlineStateIcon;
    TextView titleView;
    TextView countView;
    ImageView menuButton;

    /**
     * Set in bindPlaylist and passed unchanged to every listener callback.
     */
    private int playlistPosition;
    private String playlistName;
    private PlaylistActionListener actionListener;
    private boolean showMenu;

    /**
     * Decides which of the two offline menu items the popup shows.
     */
    private boolean offline;

    ConnectivityUtil connectivityUtil;

    public PlaylistItemView(Context context, boolean showMenu) {
        super(context);
        this.showMenu = showMenu;
    }

    void updateMenuVisibility() {
        // When showMenu is false the button is GONE, so it takes no space in the row.
        menuButton.setVisibility(showMenu ? View
                .VISIBLE : View
                .GONE);
    }

    public void bindCountAndOffline(int count, boolean offline) {
        this.offline = offline;
        offlineStateIcon.setVisibility(offline ? View.VISIBLE : View.GONE);
        // A count of 0 shows the no_titles text; otherwise the count fills the num_titles format,
        // so 3 yields that string with 3 in it.
        if (count == 0) {
            countView.setText(R.string.no_titles);
        } else {
            countView.setText(getResources().getString(R.string.num_titles, count));
        }
    }

    public void setAlbumCovers(List<Drawable> covers) {
        albumStackView.setAlbumCovers(covers);
    }
    
    public void bindPlaylist(int position, String playlistName) {
        // Resets every field an earlier binding may have set, since a row view can be reused for
        // another playlist; the count stays blank until bindCountAndOffline runs.
        offline = false;
        offlineStateIcon.setVisibility(View.GONE);
        albumStackView.setAlbumCovers(Collections.emptyList());
        playlistPosition = position;
        this.playlistName = playlistName;
        countView.setText("");
        titleView.setText(playlistName);
    }

    public interface PlaylistActionListener {
        void onDeletePlaylist(int position);
        void onRenamePlaylist(int position, String playlistName);
        void onClearPlaylist(int position);
        void onMakeOfflineAvailable(int position);
        void onRemoveOfflineAvailable(int position);
    }

    void showPopupMenu() {
        PopupMenu popup = new PopupMenu(getContext(), menuButton);
        popup.inflate(R.menu.playlist_item_menu);
        popup.setOnMenuItemClickListener(this);
        Menu menu = popup.getMenu();
        // The make-offline item shows only when the playlist is not offline and network use is
        // allowed, and the remove-offline item only when it is offline, so at most one of the two
        // appears.
        menu.findItem(R.id.provide_offline).setVisible(!offline && connectivityUtil.isNetworkUsageAllowed());
        menu.findItem(R.id.remove_offline).setVisible(offline);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The five known items return true even when no listener is set; any other id returns
        // false.
        switch (item.getItemId()) {
            case R.id.rename:
                if (actionListener != null) {
                    actionListener.onRenamePlaylist(playlistPosition, playlistName);
                }
                return true;
            case R.id.clear_playlist:
                if (actionListener != null) {
                    actionListener.onClearPlaylist(playlistPosition);
                }
                return true;
            case R.id.delete:
                if (actionListener != null) {
                    actionListener.onDeletePlaylist(playlistPosition);
                }
                return true;
            case R.id.provide_offline:
                if (actionListener != null) {
                    actionListener.onMakeOfflineAvailable(playlistPosition);
                }
                return true;
            case R.id.remove_offline:
                if (actionListener != null) {
                    actionListener.onRemoveOfflineAvailable(playlistPosition);
                }
                return true;
            default:
                return false;
        }
    }

    public void setPlaylistActionListener(PlaylistActionListener actionListener) {
        // Replaces any earlier listener; null is accepted, since each callback checks for it
        // first.
        this.actionListener = actionListener;
    }
}
