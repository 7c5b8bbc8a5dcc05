/*
 * Binds rows of an artist cursor to artist item views in a grid. Each bind sets the name at once
 * and, unless cover loading is paused, starts two asynchronous ArtistService requests: one for
 * cover images and one for album and title counts. Their results reach the view only through a tag
 * check against the artist id. An AdapterRangeNotifier tracks pausing and resuming of cover
 * loading. A holder bound while loading is paused is left without its cursor tag, so a later bind
 * loads its content fully.
 */
package com.garlerio.access.apps.musicplayer.artist;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.CursorRecyclerAdapter;
import com.garlerio.access.apps.musicplayer.db.ArtistService;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;
import com.garlerio.access.apps.musicplayer.cover.AdapterRangeNotifier;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;

import de.sydevia.cloud.utilities.Consumer;

import java.util.List;

public class ArtistListAdapter extends CursorRecyclerAdapter<ClickableViewHolder<ArtistItemView>> implements CoverLoadingCallback {

	private final ArtistService artistService;

	/**
	 * The cover size in pixels requested for each artist, taken from the spacing_48 dimension.
	 */
	private final int realIconSize;

	/**
	 * Records whether cover loading was paused: markDirty runs on pause and notifyIfPending runs
	 * on resume.
	 */
	private final AdapterRangeNotifier pauseStateHandler;

	public ArtistListAdapter(Context context) {
		super(context, null);
		artistService = ArtistService.getInstance(context);
		realIconSize = context.getResources().getDimensionPixelSize(R.dimen.spacing_48);
		pauseStateHandler = new AdapterRangeNotifier(this);
	}

	@Override
	protected String getIdColumnName() {
		return DB.ArtistTable.ARTISTID.columnName();
	}

	@Override
	public void onBindViewHolder(ClickableViewHolder<ArtistItemView> viewHolder, Cursor cursor) {
		final Integer artistId = getArtistIdFromCursor(cursor);
		Integer tag = (Integer) viewHolder.view.getTag();
		// The view is rebound only when its tag differs or its counts came from another cursor, so
		// a holder that already shows this artist of this cursor keeps its content.
		if (tag == null || !tag.equals(artistId) || viewHolder.view.getTag(R.id.artist_bound_cursor) != cursor) {
			final ArtistItemView itemView = viewHolder.view;

			itemView.setTag(artistId);
			itemView.clear();

			Context context = getContext();
			String artistName = getArtistName(context, cursor);
			itemView.setArtistName(artistName);
			// The bind records the cursor and starts loading only while loading is not paused.
			// When this step is skipped, the cursor tag stays stale, so the condition above forces
			// a full rebind the next time.
			if (pauseStateHandler.isClean()) {
				itemView.setTag(R.id.artist_bound_cursor, cursor);
				// The holder may be recycled for another artist before a result arrives. For that
				// reason, each result goes through consumeIfTagEquals with the artistId captured
				// at bind time, which matches the tag set above.
				artistService.getAlbumCoverInfo(artistId, realIconSize, new Consumer() {
					@Override
					public void consume(Object result) {
						final List recordCovers = (List) result;
						ViewTagUtils.consumeIfTagEquals(itemView, artistId, new Consumer<ArtistItemView>() {
							@Override
							public void consume(ArtistItemView view) {
								view.setRecordCovers(recordCovers);
							}
						});
					}
				});
				artistService.loadTitleInfo(artistId, new Consumer() {
					@Override
					public void consume(Object result) {
						final ArtistTitleInfo titleInfo = (ArtistTitleInfo) result;
						ViewTagUtils.consumeIfTagEquals(itemView, artistId, new Consumer<ArtistItemView>() {
							@Override
							public void consume(ArtistItemView view) {
								view.setRecordAndTitleCount(titleInfo.getRecordCount(), titleInfo.getTitleCount());
							}
						});
					}
				});
			}
		}
	}

	@Override
	public ClickableViewHolder<ArtistItemView> onCreateViewHolder(ViewGroup parent, int viewType) {
		ClickableViewHolder<ArtistItemView> viewHolder = new ClickableViewHolder<ArtistItemView>(ArtistItemView.create(getContext()), getListener());
		return viewHolder;
	}

	@Override
	public void onPauseCoverLoading() {
		pauseStateHandler.markDirty();
	}

	@Override
	public void onResumeCoverLoading(GridLayoutManager layoutManager) {
		pauseStateHandler.notifyIfPending(layoutManager);
	}

	/**
	 * Both an empty name and the literal " <unknown>" map to the localized unknown-artist label.
	 */
	private String getArtistName(Context context, Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex(DB.ArtistTable.ARTISTNAME.columnName()));
		if (name.length() == 0 || name.equals(" <unknown>")) {
			name = context.getString(R.string.list_unknown_artist);
		}
		return name;
	}

	/**
	 * Moves the shared cursor to the given position as a side effect before reading the id column.
	 */
	public int getArtistId(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		return getArtistIdFromCursor(cursor);
	}

	private int getArtistIdFromCursor(Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex(DB.ArtistTable.ARTISTID.columnName()));
	}

}
