/*
 * Turns a list of PlayList records into list rows. Each row is a PlaylistItemView, either newly
 * created without a menu or the recycled view passed back in. The shared PlaylistUtil fills in the
 * name, the count and the covers.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garlerio.access.apps.musicplayer.db.PlayList;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<PlayList> {
	private final PlaylistUtil playlistUtil;

	public PlaylistAdapter(final Context context, final List<PlayList> objects) {
		super(context, 0, objects);
		playlistUtil = PlaylistUtil.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		PlaylistItemView playlistItemView;
		// A convertView is always a view this adapter created, so the cast below holds.
		if (convertView == null) {
			playlistItemView = PlaylistItemView.createWithoutMenu(getContext());
		} else {
			playlistItemView = (PlaylistItemView) convertView;
		}

		final PlayList playlist = getItem(position);
		// The empty type gives a tag such as "7@" for playlist 7, so a recycled row that already
		// shows that playlist is left alone.
		playlistUtil.populatePlaylistItemView(playlistItemView, playlist.getId(), playlist.getPlaylistName(), "", true);
		return playlistItemView;
	}

}
