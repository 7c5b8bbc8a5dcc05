/*
 * Supplies the playlist detail screen through the DetailSupport contract. create fills in the
 * services and stores the id. loadData then reads the playlist and its titles and picks up to
 * three cover titles. It builds the header and list fragments, which the later getters return.
 * Every getter that touches playlist or listFragment needs a prior loadData that returned true.
 * Cover requests cycle through the chosen cover titles, so repeated calls show different album
 * art.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.detail.DetailSupport;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.image.NameColor;

import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailPresenter implements DetailSupport {

	TitleService titleService;

	AlbumService albumService;

	PlaylistService playlistService;

	AlbumCoverService albumCoverService;

	Context context;

	/**
	 * The subclass creates the instance with its services injected. setup then stores the id and
	 * reads the base top padding from resources.
	 */
	public static PlaylistDetailPresenter create(Context ctx, int playlistId) {
		PlaylistDetailPresenter presenter = PlaylistDetailPresenterWithServices.create(ctx);
		presenter.setup(ctx, playlistId);
		return presenter;
	}

	private void setup(Context ctx, int playlistId) {
		this.playlistId = playlistId;
		listTopPadding = ctx.getResources().getDimensionPixelSize(R.dimen.spacing_16);

	}

	/**
	 * The two special list ids get their own header styles; every other id, including any ordinary
	 * playlist, maps to Normal.
	 */
	private PlaylistDetailHeaderFragment.HeaderType headerTypeFor(int id) {
		PlaylistDetailHeaderFragment.HeaderType type;
		if (id == PlaylistService.TOP_25_ID) {
			type = PlaylistDetailHeaderFragment.HeaderType.Top25;
		} else if (id == PlaylistService.LAST_PLAYED_ID){
			type = PlaylistDetailHeaderFragment.HeaderType.Latest;
		} else {
			type = PlaylistDetailHeaderFragment.HeaderType.Normal;
		}
		return type;
	}
	/**
	 * Returns false and touches no other state when no playlist has this id. Top 25 and
	 * last-played lists come from their own queries, not from stored entry order. The background
	 * colour is scaled from the first album name and is pushed to the caller before the titles
	 * load.
	 */
	@Override

	public boolean loadData(Consumer<Drawable> setBackground) {
		playlist = playlistService.getPlaylist(playlistId);
		if (playlist != null) {
			backgroundColor = NameColor.colorForNameScaled(playlist.getFirstAlbumName(), 0.70f);
			setBackground.consume(new ColorDrawable(backgroundColor));

			if (playlistId == PlaylistService.TOP_25_ID) {
				titles = playlistService.getTop25Playlist();
			} else if (playlistId == PlaylistService.LAST_PLAYED_ID) {
				titles = playlistService.getLatestPlayed();
			} else {
				titles = playlistService.getOrderedPlaylistEntries(playlist);
			}

			// Cleared on each load so a reload does not mix in covers from earlier results. The
			// loop keeps the first three titles whose album has an original cover, in playlist
			// order.
			coverTitles.clear();
			for (Title title : titles) {
				titleService.resolveDirectRelationships(title);
				if (coverTitles.size() < 3 && title.getAlbum().hasOriginalCover())
					coverTitles.add(title);
			}
			// These scans run after the loop above has resolved each title's album.
			multipleOriginalCovers = computeHasMultipleOriginalCovers();
			albumHasOriginalCover = computeHasOriginalCover();
			// The boolean passed to the header is true only for positive ids, which excludes the
			// special lists when their ids are not positive.
			headerFragment = PlaylistDetailHeaderFragment.create(playlist, titles, playlist.getId() > 0, headerTypeFor(playlist.getId()));
			listFragment = PlaylistDetailListFragment.create(playlist, titles);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Fragment createDetailTitleFragment() {
		return headerFragment;
	}

	@Override
	public void calculateListHeaderYTranslation(int yOffsetPx) {
	}

	@Override
	public Fragment createDetailListFragment() {
		return listFragment;
	}

	@Override
	public void setCoverImage(Bitmap cover) {
	}

	@Override
	public boolean hasOriginalCover() {
		return albumHasOriginalCover;
	}

	@Override
	public boolean hasMultipleOriginalCover() {
		return multipleOriginalCovers;
	}

	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * All three cover getters go through getNextCover, so each call moves the rotation on by one.
	 */
	@Override
	public Bitmap getCover(final int sizePx) {
		return getNextCover(sizePx);
	}

	@Override
	public Bitmap getNextCover(final int sizePx) {
		final Title title = pickCoverTitle();
		if (title != null) {
			return albumCoverService.getCoverBitmap(title.getAlbum(), sizePx);
		} else {
			// With no cover titles, a placeholder bitmap is generated from the playlist name.
			return albumCoverService.createNoCoverBitmap(playlist.getPlaylistName(), sizePx);
		}
	}

	@Override
	public Bitmap getGeneratedCover(int sizePx) {
		return getNextCover(sizePx);
	}

	@Override
	public boolean useLiveBlurOnPhone() {
		return false;
	}

	@Override
	public boolean useScreenWidthAsCoverHeightOnPhone() {
		return true;
	}

	@Override
	public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
		listFragment.getRecyclerView().addOnScrollListener(scrollListener);
	}

	/**
	 * The final top padding is the resource spacing plus the caller's padding, for example 16 +
	 * 200 = 216 px. Scrolling back to the top makes the new padding take effect from the first
	 * row.
	 */
	@Override
	public void initListTopPadding(int padding) {
		RecyclerView rv = listFragment.getRecyclerView();
		rv.setPadding(rv.getPaddingLeft(), listTopPadding + padding, rv.getPaddingRight(), rv.getPaddingBottom());
		rv.scrollToPosition(0);
	}

	@Override
	public void correctTopMarginsWithStatusBarVisibility(boolean gone) {

	}

	@Override
	public String getPageTitle() {
		return playlist.getPlaylistName();
	}

	private PlayList playlist;
	private int backgroundColor;
	private boolean multipleOriginalCovers;
	private boolean albumHasOriginalCover;
	private PlaylistDetailHeaderFragment headerFragment;
	private PlaylistDetailListFragment listFragment;
	private int listTopPadding;
	private List<Title> titles;
	private List<Title> coverTitles = new ArrayList<>();
	private int coverRotation;
	private int playlistId;

	/**
	 * Stops at the first title with an original cover; an empty title list gives false.
	 */
	private boolean computeHasOriginalCover() {
		for (Title title : titles) {
			boolean hasOriginalCover = titleService.getAlbumLazyResolve(title).hasOriginalCover();
			if (hasOriginalCover) return true;
		}
		return false;
	}

	/**
	 * True only once a third title with an original cover is found, so two such titles give false
	 * and three give true. Titles count separately even when they share an album.
	 */
	private boolean computeHasMultipleOriginalCovers() {
		int covers = 0;
		for (Title title : titles) {
			boolean hasOriginalCover = titleService.getAlbumLazyResolve(title).hasOriginalCover();
			if (hasOriginalCover) {
				covers++;
				if (covers > 2)
					return true;
			}
		}
		return false;
	}

	// Return null when no title is available
	private Title pickCoverTitle() {
		if (coverTitles.size() == 0)
			return null;
		else
			return coverTitles.get(nextCoverIndex());
	}

	/**
	 * The counter runs forward without bound and the modulo wraps it. With three cover titles, the
	 * calls yield 0, 1, 2, 0, 1. pickCoverTitle guards against a size of zero before this runs.
	 */
	private int nextCoverIndex() {
		return coverRotation++ % coverTitles.size();
	}
}
