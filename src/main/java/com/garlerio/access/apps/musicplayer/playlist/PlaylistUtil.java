package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.common.collect.Lists;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;

import de.sydevia.cloud.utilities.Consumer;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistUtil {

	/**
	 * The action of the broadcast sent after each save or delete. The RESULT keys below name its
	 * extras: the playlist, and either full Title entries or only their ids.
	 */
	public static final String BROADCAST_PLAYLIST_CHANGED = "com.garlerio.access.apps.musicplayer.PLAYLIST_CHANGED";

	public static final String RESULT_PLAYLIST = "playlist";

	public static final String RESULT_ENTRIES = "entries";

	public static final String RESULT_ENTRY_IDS = "entry_ids";

	PlaylistService playlistService;

	TitleService titleService;

	PlaylistSyncService playlistSyncService;

	Context context;

	/**
	 * Returns the single shared instance built by PlaylistUtil_.
	 */
	static PlaylistUtil getInstance(Context context) {
		return PlaylistUtil_.getInstance_(context);
	}

	private int defaultIconSize;
	private int realIconSize;

	/**
	 * Called by PlaylistUtil_ after context is assigned. It reads two icon sizes that are passed
	 * on when cover records load.
	 */
	void init() {
		defaultIconSize = context.getResources().getDimensionPixelSize(R.dimen.overall_image);
		realIconSize = context.getResources().getDimensionPixelSize(R.dimen.spacing_48);
	}

	public PlayList getPlaylistFromChangedBroadcast(Intent intent) {
		return intent.getParcelableExtra(RESULT_PLAYLIST);
	}

	/**
	 * Broadcasts carry either full Title objects or only ids. The ids are resolved through
	 * titleService.
	 */
	public ArrayList<Title> getEntriesFromChangedBroadcast(Intent intent) {
		if (intent.hasExtra(RESULT_ENTRIES)) {
			return intent.getParcelableArrayListExtra(RESULT_ENTRIES);
		} else {
			ArrayList<Integer> ids = intent.getIntegerArrayListExtra(RESULT_ENTRY_IDS);
			return new ArrayList<>(titleService.getTitles(ids));
		}
	}

	/**
	 * Binds the name at once, then loads the count, offline state and covers asynchronously. Each
	 * callback applies its result only if the view's tag still equals newTag, so a row recycled
	 * for another playlist ignores stale results.
	 */
	public void populatePlaylistItemView(final PlaylistItemView playlistItemView, final int playlistId, final String name, String type, boolean withCover) {
		Object tag = playlistItemView.getTag();
		final String newTag = idToTag(playlistId, type);
		// only rebind when the view does not already show this playlist
		if (tag == null || !tag.equals(newTag)) {
			// Without cover the tag stays clear, so the rebind after the pause loads the rest.
			playlistItemView.setTag(withCover ? newTag : null);
			playlistItemView.bindPlaylist(playlistId, name);

			if (!withCover) return;

			// Both async loads are started without waiting; either may finish first, and each
			// updates its own part of the view.
			playlistService.performWithPlaylistInfo(playlistId, new Consumer<PlaylistInfo>() {
				@Override
				public void consume(final PlaylistInfo info) {
					ViewTagUtils.consumeIfTagEquals(playlistItemView, newTag, new Consumer<android.view.View>() {
						@Override
						public void consume(final android.view.View view) {
							((PlaylistItemView) view).bindCountAndOffline(info.getCount(), info.isOffline());
						}
					});
				}
			});

			playlistService.loadCoverRecords(playlistId, defaultIconSize, realIconSize, new Consumer<PlaylistCovers>() {
				@Override
				public void consume(final PlaylistCovers playlistCovers) {
					ViewTagUtils.consumeIfTagEquals(playlistItemView, newTag, new Consumer<android.view.View>() {
						@Override
						public void consume(final android.view.View view) {
							((PlaylistItemView) view).setAlbumCovers(playlistCovers.getCovers());
						}
					});
				}
			});
		}
	}

	/**
	 * For example, id 12 with type "" gives "12@".
	 */
	private String idToTag(int playlistId, String type) {
		return playlistId + "@" + type;
	}

	/**
	 * The snackbar reports how many titles were added. Revert removes exactly those ids and saves
	 * again only when removeEntries returns true.
	 */
	public void showPlaylistSnackbar(View anchorView, final PlayList playlist, final List<Integer> insertedIds) {
		Snackbar.make(anchorView, context.getString(R.string.amount_title_added_to_playlist, insertedIds.size(), playlist.getPlaylistName()), Snackbar.LENGTH_LONG)
				.setAction(R.string.revert, new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View view) {
						if (playlist.removeEntries(insertedIds))
							updateAlbumInfosAndSave(playlist);
					}
				})
				.setActionTextColor(context.getResources().getColor(R.color.blue_a200))
				.show();
	}

	/**
	 * Loads the titles in the playlist's stored entry order before recomputing album info.
	 */
	public void updateAlbumInfosAndSave(PlayList playlist) {
		ArrayList<Title> titles = titleService.getTitles(playlist.getEntryOrder());
		updateAlbumInfosAndSave(playlist, titles);
	}

	/**
	 * Both fields are reset, then filled from the titles in order. The name comes from the first
	 * non-blank album name, and the cover id from the first album with an original cover, where
	 * the loop stops. With A (name X, no cover) then B (cover, id 5), the result is X and 5. An
	 * empty list leaves both null.
	 */
	public void updateAlbumInfosAndSave(PlayList playlist, ArrayList<Title> titles) {
		playlist.setFirstAlbumName(null);
		playlist.setAlbumIdOfFirstCover(null);
		for (Title title : titles) {
			titleService.resolveDirectRelationships(title);
			Album album = title.getAlbum();
			if (StringUtils.isBlank(playlist.getFirstAlbumName()))
				playlist.setFirstAlbumName(album.getAlbumName());
			if (album.hasOriginalCover()) {
				playlist.setAlbumIdOfFirstCover(album.getId());
				break;
			}
		}
		saveAndBroadcast(playlist, titles);
	}

	/**
	 * Empties the playlist and clears both album fields before saving, so no cover from removed
	 * titles remains. The broadcast then carries an empty id list.
	 */
	public PlayList clearTitlesAndSave(int playlistId) {
		PlayList playlist = playlistService.getPlaylist(playlistId);
		playlist.clearEntries();
		playlist.setAlbumIdOfFirstCover(null);
		playlist.setFirstAlbumName(null);
		saveAndBroadcast(playlist);
		return playlist;
	}

	/**
	 * Deletion is synced as a local deletion, and the broadcast sends the playlist with an empty
	 * entry list.
	 */
	public void deleteAndSave(PlayList playlist) {
		playlistService.delete(playlist.getId());
		playlistSyncService.syncPlaylistsWithLocalDeletion(playlist);
		broadcastPlaylistChanged(playlist, Lists.newArrayList());
	}

	/**
	 * The old name is synced as a local deletion, so the merge does not bring it back.
	 */
	public void updateNameAndSave(PlayList playlist, String newName) {
		// The temporary playlist carries only the old name and is used only for the deletion sync.
		PlayList oldName = new PlayList();
		oldName.setPlaylistName(playlist.getPlaylistName());
		playlist.setPlaylistName(newName);
		playlistService.savePlaylistAndUpdateTimestamp(playlist);
		broadcastPlaylistChangedWithIds(playlist);
		playlistSyncService.syncPlaylistsWithLocalDeletion(oldName);
	}

	/**
	 * Saves first, then broadcasts, then syncs, so receivers and sync see the stored state. This
	 * variant sends entry ids; the overload below sends full titles.
	 */
	private void saveAndBroadcast(PlayList playlist) {
		playlistService.savePlaylistAndUpdateTimestamp(playlist);
		broadcastPlaylistChangedWithIds(playlist);
		playlistSyncService.syncPlaylists();
	}

	private void saveAndBroadcast(PlayList playlist, ArrayList<Title> titles) {
		playlistService.savePlaylistAndUpdateTimestamp(playlist);
		broadcastPlaylistChanged(playlist, titles);
		playlistSyncService.syncPlaylists();
	}

	public void broadcastPlaylistChanged(PlayList playlist, ArrayList<Title> titles) {
		final Intent intent = new Intent(BROADCAST_PLAYLIST_CHANGED);
		intent.putExtra(RESULT_PLAYLIST, playlist);
		intent.putParcelableArrayListExtra(RESULT_ENTRIES, titles);
		context.sendBroadcast(intent);
	}

	/**
	 * The entry order is copied into a new ArrayList because the Intent extra needs an ArrayList.
	 */
	private void broadcastPlaylistChangedWithIds(PlayList playlist) {
		final Intent intent = new Intent(BROADCAST_PLAYLIST_CHANGED);
		intent.putExtra(RESULT_PLAYLIST, playlist);
		intent.putIntegerArrayListExtra(RESULT_ENTRY_IDS, new ArrayList<>(playlist.getEntryOrder()));
		context.sendBroadcast(intent);
	}

}
