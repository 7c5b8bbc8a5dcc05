/*
 * Supplies the artist detail screen with its data. loadData fetches the artist and its albums and
 * titles, derives a background color, and builds the title and list fragments; the other methods
 * then hand out those results. loadData has to run first, since nearly every other method reads
 * fields it sets. Cover requests cycle through the artist's albums that have an original cover,
 * using one iterator shared by getCover and getNextCover, and scroll and layout calls are
 * forwarded to the album/title list fragment.
 */
package com.garlerio.access.apps.musicplayer.artist;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.db.Artist;
import com.garlerio.access.apps.musicplayer.db.ArtistService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.detail.AlbumTitleListFragment;
import com.garlerio.access.apps.musicplayer.detail.DetailSupport;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.image.NameColor;

import de.sydevia.cloud.utilities.Consumer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ArtistDetailSupport implements DetailSupport {

	/**
	 * These package-private service fields and the context are filled in by the
	 * ArtistDetailSupport_ subclass when an instance is made through getInstance.
	 */
	AlbumCoverService albumCoverService;

	AlbumService albumService;

	ArtistService artistService;

	Context context;

	TitleService titleService;

	private AlbumTitleListFragment albumTitleListFragment;

	/**
	 * A filtered view over the artist's album list that keeps only albums whose hasOriginalCover()
	 * is true; it is set by loadData.
	 */
	private Collection<Album> albumsWithOriginalCover;

	/**
	 * This iterator over albumsWithOriginalCover is shared by getCover and getNextCover. It is
	 * restarted at the first album once it is exhausted, so covers repeat in a cycle.
	 */
	private Iterator<Album> albumsWithOriginalCoverIterator;

	private ArtistDetailsTitleFragment artistDetailsTitleFragment;

	private String artistDisplayName;

	private Integer artistId;

	private String artistName;

	private int backgroundColor;

	/**
	 * Returns a fresh, wired instance on each call, carrying the artist id that loadData later
	 * queries.
	 */
	public static ArtistDetailSupport getInstance(Context context, Integer artistId) {
		ArtistDetailSupport detailSupport = ArtistDetailSupport_.getInstance_(context);
		detailSupport.setArtistId(artistId);
		return detailSupport;
	}

	private void setArtistId(Integer artistId) {
		this.artistId = artistId;
	}

	@Override
	public boolean loadData(Consumer<Drawable> backgroundDrawableCallback) {
		// The name read here feeds the title fragment, the page title and the generated cover.
		Artist artist = artistService.getArtist(artistId);
		artistName = artist.getArtistName();

		List<Album> albumsForArtist = albumService.getAlbumsForArtistId(artistId);

		// The color comes from the first album's name scaled by 0.7. It is sent to the callback
		// before titles are fetched and albums resolved.
		String firstAlbumName = getFirstAlbumName(albumsForArtist);
		backgroundColor = NameColor.colorForNameScaled(firstAlbumName, 0.7F);
		backgroundDrawableCallback.consume(new ColorDrawable(backgroundColor));

		List<Title> titlesForArtist = titleService.getTitlesForArtistId(artistId);

		// As a Guava filtered view, this is re-evaluated on each iteration over the album list
		// rather than copied from it.
		albumsWithOriginalCover = Collections2.filter(albumsForArtist, new Predicate<Object>() {

			@Override
			public boolean apply(Object album) {
				return ((Album) album).hasOriginalCover();
			}
		});
		albumsWithOriginalCoverIterator = albumsWithOriginalCover.iterator();
		// Every album and title is resolved before the fragments below are built from these same
		// lists.
		for (Album album : albumsForArtist) {
			albumService.resolve(album);
		}

		for (Title title : titlesForArtist) {
			titleService.resolveDirectRelationships(title);
		}

		// The subtitle is artist_subtitle filled with the album count and the title count; for
		// example, 3 albums and 25 titles fill it with 3 and 25.
		artistDetailsTitleFragment = ArtistDetailsTitleFragment.newInstance(artistName, context.getResources().getString(R.string.artist_subtitle, albumsForArtist.size(), titlesForArtist.size()));
		albumTitleListFragment = AlbumTitleListFragment.create(albumsForArtist, titlesForArtist, false);

		// A blank name or the literal " <unknown>" value becomes the localized unknown-artist text
		// for the page title. The title fragment applies the same rule itself when it binds.
		if (StringUtils.isBlank(artistName) || " <unknown>".equals(artistName)) {
			artistDisplayName = context.getResources().getString(R.string.list_unknown_artist);
		} else {
			artistDisplayName = artistName;
		}
		return true;
	}

	@Override
	public Fragment createDetailTitleFragment() {
		return artistDetailsTitleFragment;
	}

	@Override
	public Fragment createDetailListFragment() {
		return albumTitleListFragment;
	}

	@Override
	public void setCoverImage(@SuppressWarnings("unused") Bitmap bitmap) {
		// ArtistDetail does not contain a main cover image
	}

	@Override
	public boolean hasOriginalCover() {
		return !albumsWithOriginalCover.isEmpty();
	}

	@Override
	public boolean hasMultipleOriginalCover() {
		return albumsWithOriginalCover.size() > 1;
	}

	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Requires hasOriginalCover() to be true, because next() on an iterator over an empty
	 * collection throws. With covered albums A and B, successive calls return A, B, A, B.
	 */
	@Override
	public Bitmap getCover(int requestedSize) {
		if (!albumsWithOriginalCoverIterator.hasNext()) {
			albumsWithOriginalCoverIterator = albumsWithOriginalCover.iterator();
		}
		return albumCoverService.getCoverBitmap(albumsWithOriginalCoverIterator.next(), requestedSize);
	}

	/**
	 * Shares the iterator with getCover, so interleaved calls to both advance the same cycle.
	 */
	@Override
	public Bitmap getNextCover(int requestedSize) {
		if (!albumsWithOriginalCoverIterator.hasNext()) {
			albumsWithOriginalCoverIterator = albumsWithOriginalCover.iterator();
		}
		return albumCoverService.getCoverBitmap(albumsWithOriginalCoverIterator.next(), requestedSize);
	}

	@Override
	public boolean useLiveBlurOnPhone() {
		return false;
	}

	@Override
	public boolean useScreenWidthAsCoverHeightOnPhone() {
		return false;
	}

	/**
	 * Draws a placeholder cover from the artist name, which loadData must have set.
	 */
	@Override
	public Bitmap getGeneratedCover(int requestedSize) {
		return albumCoverService.createNoCoverBitmap(artistName, requestedSize);
	}

	/**
	 * Unlike the two methods below, this one has no null check, so loadData must already have
	 * built the list fragment.
	 */
	@Override
	public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
		albumTitleListFragment.addOnScrollListener(listener);
	}

	@Override
	public void calculateListHeaderYTranslation(int scrolledTitleViewHeight) {
		if (albumTitleListFragment != null) {
			albumTitleListFragment.calculateListHeaderYTranslation(scrolledTitleViewHeight);
		}
	}

	@Override
	public void initListTopPadding(int scrolledTitleHeight) {
		albumTitleListFragment.initListTopPadding(scrolledTitleHeight);
	}

	@Override
	public void correctTopMarginsWithStatusBarVisibility(boolean statusBarHidden) {
		if (albumTitleListFragment != null) {
			albumTitleListFragment.correctTopMarginsWithStatusBarVisibility(statusBarHidden);
		}
	}

	@Override
	public String getPageTitle() {
		return artistDisplayName;
	}

	/**
	 * Takes the first album in list order as its guess. It returns null for an artist with no
	 * albums, and that null is passed on to NameColor.
	 */
	private String getFirstAlbumName(List<Album> albumsForArtist) {
		String name = null;
		if (!albumsForArtist.isEmpty()) {
			Album bestGuessFirstAlbum = albumsForArtist.iterator().next();
			name = bestGuessFirstAlbum.getAlbumName();
		}
		return name;
	}

}
