/*
 * Gathers what a genre detail screen shows. loadData looks up the genre, its albums and titles,
 * and derives a background color from the first album name. It then resolves each album and title
 * and builds the title and list fragments. The other methods hand out those fragments and the
 * album covers, so loadData must run first: the fragment getters, hasOriginalCover,
 * setOnScrollListener and initListTopPadding all use state it sets. Covers cycle through the
 * albums flagged as having an original cover, using one shared iterator.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.db.GenreService;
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

/**
 * Implementation of {@link DetailSupport} for genre details.
 */
public class GenreDetailSupport implements DetailSupport {

    GenreService genreService;

    AlbumService albumService;

    TitleService titleService;

    AlbumCoverService albumCoverService;

    Context context;

    /**
     * Set once by getInstance, before loadData reads it.
     */
    private Integer genreId;
    private String genreName;
    /**
     * Title shown for the page; equals genreName except when the stored name is empty or "
     * <unknown>", which maps to the localized unknown-genre label.
     */
    private String genreDisplayName;

    /** Color to use for background. */
    private int backgroundColor;
    /**
     * Guava filtered view over the loaded albums, so size and isEmpty run hasOriginalCover over
     * the whole list again on each call.
     */
    private Collection<Album> albumsWithOriginalCover;
    /**
     * Shared cursor for getCover and getNextCover; it advances on every call and is reset only in
     * getNextCover.
     */
    private Iterator<Album> albumsWithOriginalCoverIterator;
    private AlbumTitleListFragment albumTitleListFragment;
    private GenreTitleFragment genreDetailsTitleFragment;

    /**
     * Obtains the instance through GenreDetailSupport_, which supplies the services and context,
     * then records the genre id; loadData still has to be called.
     */
    public static GenreDetailSupport getInstance(Context context, Integer genreid) {
        GenreDetailSupport genreDetailSupport = GenreDetailSupport_.getInstance_(context);
        genreDetailSupport.setGenreId(genreid);
        return genreDetailSupport;
    }

    private void setGenreId(Integer genreId) {
        this.genreId = genreId;
    }

    @Override
    public boolean loadData(Consumer<Drawable> setUltimateBackground) {
        genreName = genreService.getGenre(genreId).getGenreName();
        // Both an empty name and " <unknown>" count as an unnamed genre; GenreTitleFragment and
        // GenresListAdapter apply the same test.
        if (genreName.length() == 0 | genreName.equals(" <unknown>"))
        {
            genreDisplayName = context.getString(R.string.list_unknown_genres);
        }
        else
        {
            genreDisplayName = genreName;
        }


        List<Album> albums = albumService.getAlbumsForGenreId(genreId);


        // With no albums getFirstAlbumName yields null, so the color is computed from a null name;
        // the 0.7f factor is passed to NameColor as is.
        backgroundColor = NameColor.colorForNameScaled(getFirstAlbumName(albums), 0.7f);
        // The caller receives the background drawable before titles are queried and before any
        // album or title is resolved.
        setUltimateBackground.consume(new ColorDrawable(backgroundColor));

        List<Title> titles = titleService.getTitlesForGenreId(genreId);

        // original covers
        albumsWithOriginalCover = Collections2.filter(albums, Album::hasOriginalCover);
        albumsWithOriginalCoverIterator = albumsWithOriginalCover.iterator();

        for (Album album : albums) {
            albumService.resolve(album);
        }
        for (Title title : titles) {
            titleService.resolveDirectRelationships(title);
        }
        albumTitleListFragment = AlbumTitleListFragment.create(albums, titles, true);
        // Passes the raw genreName, not genreDisplayName, because GenreTitleFragment does the
        // unknown-genre substitution itself; the subtitle formats the album and title counts, e.g.
        // 3 and 12.
        genreDetailsTitleFragment = GenreTitleFragment.create(genreName, context.getResources().getString(R.string.gerne_subtitle, albums.size(), titles.size()));

        return true;
    }

    @Override
    public Fragment createDetailTitleFragment() {
        return genreDetailsTitleFragment;
    }

    @Override
    public Fragment createDetailListFragment() {
        return albumTitleListFragment;
    }

    @Override
    public void setCoverImage(Bitmap coverImage) {
        // nothing to do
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

    @Override
    public Bitmap getCover(int coverHeight) {
        // Takes the next flagged album without a hasNext check, so callers must first see
        // hasOriginalCover return true; on an empty set next() throws NoSuchElementException.
        return albumCoverService.getCoverBitmap(albumsWithOriginalCoverIterator.next(), coverHeight);
    }

    @Override
    public Bitmap getNextCover(int coverHeight) {
        // Wraps around: with flagged albums A and B, getCover returns A, getNextCover returns B,
        // and the following getNextCover restarts the iterator and returns A.
        if (!albumsWithOriginalCoverIterator.hasNext())
        {
            albumsWithOriginalCoverIterator = albumsWithOriginalCover.iterator();
        }
        return albumCoverService.getCoverBitmap(albumsWithOriginalCoverIterator.next(), coverHeight);
    }

    @Override
    public Bitmap getGeneratedCover(int coverHeight) {
        // Placeholder cover built from the raw genre name, not the display name.
        return albumCoverService.createNoCoverBitmap(genreName, coverHeight);
    }

    @Override
    public boolean useLiveBlurOnPhone() {
        return false;
    }

    @Override
    public boolean useScreenWidthAsCoverHeightOnPhone() {
        return false;
    }

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        // Needs the list fragment built by loadData; unlike calculateListHeaderYTranslation, this
        // method has no null check.
        albumTitleListFragment.addOnScrollListener(scrollListener);
    }

    @Override
    public void calculateListHeaderYTranslation(int scrolly) {
        // The null check lets this run before loadData without failing.
        if (albumTitleListFragment != null) {
            albumTitleListFragment.calculateListHeaderYTranslation(scrolly);
        }
    }

    @Override
    public void initListTopPadding(int backgroundAreaHeight) {
        albumTitleListFragment.initListTopPadding(backgroundAreaHeight);
    }

    @Override
    public void correctTopMarginsWithStatusBarVisibility(boolean visible) {
        if (albumTitleListFragment != null) {
            albumTitleListFragment.correctTopMarginsWithStatusBarVisibility(visible);
        }
    }

    @Override
    public String getPageTitle() {
        return genreDisplayName;
    }

    private String getFirstAlbumName(List<Album> albums) {
        // Returns null for an empty list instead of throwing.
        return !albums.isEmpty() ? albums.iterator().next().getAlbumName() : null;
    }
}
