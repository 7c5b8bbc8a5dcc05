/*
 * Drives the header shown above a playlist's details. It shows the name, the title count and
 * either a cover stack or a fixed icon, and offers shuffle play, offline download or removal, an
 * edit dialog and a rename/clear/delete menu. The subclass binds the view fields and then calls
 * init, and it forwards broadcasts to the on...Received and on...Changed methods here. Those
 * methods replace or change playlistEntries and the playlist's downloaded flag. Afterwards
 * updateButtonsVisibility and updateDownloadViewVisibility recompute which buttons are visible,
 * while cover images arrive asynchronously from PlaylistService.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.download.DownloadService;
import com.garlerio.access.apps.musicplayer.download.PlaylistAndAlbumUpdateReceiver;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.player.PlayerController;
import com.garlerio.access.apps.musicplayer.view.AlbumStackView;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailHeaderFragment extends Fragment implements PopupMenu.OnMenuItemClickListener, PlaylistNameDialogFragment.PlaylistNameChangedListener {
    AlbumCoverService albumCoverService;
    PlaylistUtil playlistUtil;
    PlaylistService playlistService;
    PlayerController playerController;
    DownloadService downloadService;
    ConnectivityUtil connectivityUtil;
    ImageView icon;
    AlbumStackView covers;
    TextView name;
    TextView amountTitles;
    ImageView edit;
    ImageView menu;
    View playRandom;
    View makeOffline;
    View removeOffline;
    TextView playListInfo;
    PlayList playlist;
    boolean editable;
    /**
     * Held as an ArrayList so it can go into the arguments Bundle as a parcelable list.
     */
    ArrayList<Title> playlistEntries;
    HeaderType headerType;
    /**
     * Set in init and used for both the width and the height of cover requests.
     */
    private int imageSize;
    TrackingService trackingService;

    /**
     * Puts all four values into fragment arguments through the builder. The entries are copied
     * into a new ArrayList, so later changes to the caller's list do not reach this fragment.
     */
    public static PlaylistDetailHeaderFragment create(PlayList playlist, List<Title> playlistEntries, boolean editable, HeaderType headerType) {
        return PlaylistDetailHeaderFragment_.builder()
                .playlist(playlist)
                .playlistEntries(new ArrayList<>(playlistEntries))
                .editable(editable)
                .headerType(headerType)
                .build();
    }

    /**
     * Needs the view fields bound first, and reads imageSize before loadCovers uses it. For Top25
     * or Latest it hides the stack and menu, shows the type's icon and sets the automatic-playlist
     * text. Only Normal headers load covers.
     */
    void init() {
        imageSize = getResources().getDimensionPixelSize(R.dimen.overall_image);
        name.setText(playlist.getPlaylistName());
        amountTitles.setText(getString(R.string.amount_title, playlistEntries.size()));
        if (!editable) {
            edit.setVisibility(View.GONE);
        }
        if (HeaderType.Normal != headerType) {
            covers.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            menu.setVisibility(View.GONE);
            icon.setImageResource(headerType.icon);
            playListInfo.setText(R.string.playlist_automatic);
        } else {
            loadCovers();
        }
        updateButtonsVisibility();
        updateDownloadViewVisibility(playlist.isAllTitlesDownloaded());
    }

    /**
     * Runs when the edit icon is clicked, and passes the current entries to the edit dialog.
     */
    void onStackClicked() {
        trackingService.track(TrackingEvent.editPlayList);
        PlaylistEditDialog.show(playlist, playlistEntries, getFragmentManager());
    }

    void onPlayRandomClicked() {
        trackingService.track(TrackingEvent.playPlaylistRandom);
        // Maps each Title to its id and copies the lazy Collections2 view into a concrete list.
        // The controller therefore gets ids in playlist order, and the shuffling is left to
        // playShuffled.
        playerController.playShuffled(Lists.newArrayList(Collections2.transform(playlistEntries, new Function<Title, Integer>() {
            @Override
            public Integer apply(Title input) {
                return input.getId();
            }
        })));
    }

    void onMakeOfflineClicked() {
        trackingService.track(TrackingEvent.makeOfflineAvailablePlaylist);
        // The download starts only if the service allows it for this activity; otherwise nothing
        // else happens here.
        if (downloadService.canDownloadTitles(getActivity(), playlistEntries)) {
            downloadService.downloadTitles(playlistEntries);
        }
    }

    void onRemoveOfflineClicked() {
        trackingService.track(TrackingEvent.removeOfflineAvailable);
        downloadService.removeTitles(playlistEntries);
    }

    void onMenuClicked() {
        PopupMenu popupMenu = new PopupMenu(getActivity(), menu);
        popupMenu.setOnMenuItemClickListener(this);

        popupMenu.getMenuInflater().inflate(R.menu.playlist_detail_menu, popupMenu.getMenu());
        popupMenu.show();

    }

    /**
     * Ignores broadcasts for other playlists. On a match it replaces the entry list, refreshes the
     * count and buttons, and reloads covers only for Normal headers, because the other types hide
     * the stack.
     */
    void onPlaylistChanged(Intent intent) {
        if (playlistUtil.getPlaylistFromChangedBroadcast(intent).getId().equals(playlist.getId())) {
            playlistEntries = playlistUtil.getEntriesFromChangedBroadcast(intent);
            amountTitles.setText(getString(R.string.amount_title, playlistEntries.size()));
            updateButtonsVisibility();
            if (HeaderType.Normal == headerType) {
                loadCovers();
            }
        }
    }

    void onPlaylistUpdateReceived(Intent intent) {
        int playlistID = PlaylistAndAlbumUpdateReceiver.getId(intent);
        // equals autoboxes the int id, so the two ids are compared by value.
        if (playlist.getId().equals(playlistID)) {
            boolean allTitlesOffline = PlaylistAndAlbumUpdateReceiver.getAllTitlesOffline(intent);
            playlist.setAllTitlesDownloaded(allTitlesOffline);
            updateButtonsVisibility();
        }
    }

    /**
     * The intent is not read; only whether network use is currently allowed affects the offline
     * buttons.
     */
    void onConnectivityChanged(Intent intent) {
        updateDownloadViewVisibility(playlist.isAllTitlesDownloaded());
    }

    private void loadCovers() {
        // Requests square covers of imageSize pixels for the current entries; the result comes
        // back later through the consumer.
        playlistService.loadCoverRecords(playlist.getId(), playlistEntries, imageSize, imageSize, new Consumer<PlaylistCovers>() {
            @Override
            public void consume(PlaylistCovers playlistCovers) {
                // the view may already be gone when the covers arrive
                if (covers != null) {
                    covers.setAlbumCovers(playlistCovers.getCovers());
                }
            }
        });
    }

    private void updateButtonsVisibility() {
        // A null or empty list hides shuffle and both offline buttons; otherwise shuffle is shown
        // and the offline pair follows the downloaded flag.
        boolean hasEntries = playlistEntries != null && !playlistEntries.isEmpty();
        if (hasEntries) {
            playRandom.setVisibility(View.VISIBLE);
            updateDownloadViewVisibility(playlist.isAllTitlesDownloaded());
        } else {
            playRandom.setVisibility(View.GONE);
            makeOffline.setVisibility(View.GONE);
            removeOffline.setVisibility(View.GONE);
        }

        // Edit is shown only when there are entries and the playlist is editable; for example, an
        // empty editable playlist hides it.
        if (hasEntries && editable) {
            edit.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the three handled items and false for any other item. Rename opens a
        // dialog whose callback is this fragment. Clear saves an emptied playlist and replaces
        // both the local playlist and the entries. Delete finishes the activity and then deletes
        // and saves the playlist.
        switch (item.getItemId()) {
            case R.id.rename:
                trackingService.track(TrackingEvent.renamePlayList);
                PlaylistNameDialogFragment.showRename(getFragmentManager(), this, playlist.getId(), playlist.getPlaylistName());
                break;
            case R.id.clear_playlist:
                trackingService.track(TrackingEvent.purgePlayList);
                playlist = playlistUtil.clearTitlesAndSave(playlist.getId());
                playlistEntries = Lists.newArrayList();
                break;
            case R.id.delete:
                trackingService.track(TrackingEvent.deletePlayList);
                getActivity().finish();
                playlistUtil.deleteAndSave(playlist);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onNewPlaylistName(String name) {

    }

    @Override
    public void onPlaylistNameSet(int id, String newName) {
        name.setText(newName);
        playlistUtil.updateNameAndSave(playlist, newName);
    }

    /**
     * Each type carries a drawable for the header icon; Normal uses 0 because init reads the icon
     * only for non-Normal types.
     */
    public enum HeaderType {
        Top25(R.drawable.ic_listheader_haeufiggespielt),
        Latest(R.drawable.ic_listheader_zuletztgespielt),
        Normal(0);

        private int icon;

        HeaderType(int icon) {
            this.icon = icon;
        }
    }

    /**
     * Stores the downloaded file's path on each matching entry in place; no view is refreshed.
     */
    void onDownloadSuccessfulReceived(final Intent intent) {
        performOnCorrectTitle(intent, new Consumer<Title>() {
            @Override
            public void consume(Title titleToUpdate) {
                titleToUpdate.setLocalPath(DownloadService.getLocalPath(intent));
            }
        });
    }

    /**
     * Sets the local path of each matching entry to an empty string.
     */
    void onDownloadRemovedReceived(final Intent intent) {
        performOnCorrectTitle(intent, new Consumer<Title>() {
            @Override
            public void consume(Title titleToUpdate) {
                titleToUpdate.setLocalPath("");
            }
        });
    }

    /**
     * Updates the flag and only the offline buttons, passing the broadcast value straight through.
     */
    void onPlaylistUpdatedReceived(final Intent intent) {
        int id = PlaylistAndAlbumUpdateReceiver.getId(intent);
        boolean allTitlesOffline = PlaylistAndAlbumUpdateReceiver.getAllTitlesOffline(intent);
        if (playlist.getId().equals(id)) {
            playlist.setAllTitlesDownloaded(allTitlesOffline);
            updateDownloadViewVisibility(allTitlesOffline);
        }

    }

    // applies the consumer to every entry whose id matches the title id of the broadcast
    private void performOnCorrectTitle(Intent intent, Consumer<Title> consumer) {
        int titleId = DownloadService.getTitleId(intent);
        for (Title title : playlistEntries) {
            if (title.getId().equals(titleId)) {
                consumer.consume(title);
            }
        }
    }

    /**
     * Only Normal headers can show either button. If all titles are downloaded, remove is shown;
     * otherwise make-offline is shown if network use is allowed; in every other case both are
     * hidden. For example, a Top25 header whose titles are all downloaded shows neither.
     */
    private void updateDownloadViewVisibility(boolean allTitlesOffline) {
        if (allTitlesOffline && HeaderType.Normal == headerType) {
            makeOffline.setVisibility(View.GONE);
            removeOffline.setVisibility(View.VISIBLE);
        } else if (connectivityUtil.isNetworkUsageAllowed() && HeaderType.Normal == headerType) {
            makeOffline.setVisibility(View.VISIBLE);
            removeOffline.setVisibility(View.GONE);
        } else {
            makeOffline.setVisibility(View.GONE);
            removeOffline.setVisibility(View.GONE);
        }
    }
}
