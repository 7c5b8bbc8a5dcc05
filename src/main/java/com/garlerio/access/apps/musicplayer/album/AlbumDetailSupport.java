/*
 * Supplies the album detail screen with its data, fragments, colors and covers through the
 * DetailSupport interface. create builds the injecting subclass and then stores the album id.
 * loadData must run next: it loads the album, derives the background color, fetches the titles and
 * builds both fragments. The getters, the cover methods and the padding methods all use what it
 * sets, and before loadData those fields are null.
 */
package com.garlerio.access.apps.musicplayer.album;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.detail.DetailSupport;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.image.NameColor;
import com.garlerio.access.apps.musicplayer.title.SimpleTitleListFragment;

import de.sydevia.cloud.utilities.Consumer;

import java.util.List;

public class AlbumDetailSupport implements DetailSupport {

    public static AlbumDetailSupport create(final Context context, final Integer albumId) {
        final AlbumDetailSupport albumDetailSupport = AlbumDetailSupportFactory.newInstance(context);
        albumDetailSupport.setAlbumId(albumId);
        return albumDetailSupport;
    }

    Context context;

    AlbumService albumService;

    TitleService titleService;

    AlbumCoverService albumCoverService;

    private AlbumDetailsTitleFragment detailTitleFragment;
    private SimpleTitleListFragment titleListFragment;
    private Album album;
    private int backgroundColor;
    private Integer albumId;

    private int headerSpacing;

    /**
     * Called by the injecting subclass once context is set; the pixel size feeds
     * initListTopPadding.
     */
    void loadHeaderSpacing() {
        headerSpacing = context.getResources().getDimensionPixelSize(R.dimen.spacing_16);
    }

    private void setAlbumId(final Integer albumId) {
        this.albumId = albumId;
    }

    @Override
    public boolean loadData(final Consumer<Drawable> backgroundColorConsumer) {
        album = albumService.getAlbumById(albumId);
        // The color comes from the album name scaled by 0.7. It is handed to the consumer before
        // the album is resolved and titles are loaded, so the caller can paint the background
        // early.
        backgroundColor = NameColor.colorForNameScaled(album.getAlbumName(), 0.7f);
        backgroundColorConsumer.consume(new ColorDrawable(backgroundColor));
        // resolve runs before either fragment receives the album.
        albumService.resolve(album);
        List<Title> titles = titleService.getTitlesForAlbumId(albumId);
        detailTitleFragment = AlbumDetailsTitleFragment.create(album, titles);
        titleListFragment = SimpleTitleListFragment.create(album, titles);
        // Always true; no path here reports failure.
        return true;
    }

    @Override
    public Fragment createDetailTitleFragment() {
        return detailTitleFragment;
    }

    @Override
    public Fragment createDetailListFragment() {
        return titleListFragment;
    }

    @Override
    public void setCoverImage(final Bitmap bitmap) {
        detailTitleFragment.setCover(bitmap);
    }

    @Override
    public boolean hasOriginalCover() {
        return album.hasOriginalCover();
    }

    @Override
    public boolean hasMultipleOriginalCover() {
        // An album has a single cover, so there is no other one to cycle through, and getNextCover
        // throws accordingly.
        return false;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public Bitmap getCover(final int iconSize) {
        // Both cover methods read album and so need loadData first.
        return albumCoverService.getCoverBitmap(album, iconSize);
    }

    @Override
    public Bitmap getNextCover(final int iconSize) {
        throw new UnsupportedOperationException("There is no next cover for an album!");
    }

    @Override
    public Bitmap getGeneratedCover(final int iconSize) {
        return albumCoverService.createNoCoverBitmap(album.getAlbumName(), iconSize);
    }

    @Override
    public boolean useLiveBlurOnPhone() {
        return true;
    }

    @Override
    public boolean useScreenWidthAsCoverHeightOnPhone() {
        return true;
    }

    @Override
    public void setOnScrollListener(final RecyclerView.OnScrollListener listener) {
        titleListFragment.getRecyclerView().addOnScrollListener(listener);
    }

    @Override
    public void calculateListHeaderYTranslation(final int yTranslation) {
        // Not needed for albums
    }

    @Override
    public void correctTopMarginsWithStatusBarVisibility(final boolean statusBarVisible) {
        // Not needed for albums
    }

    @Override
    public void initListTopPadding(final int initialTopPadding) {
        final RecyclerView recyclerView = titleListFragment.getRecyclerView();
        // Only the top padding changes, to header spacing plus the caller's offset: with 48 and
        // 200 it becomes 248px.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), headerSpacing + initialTopPadding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // Scrolling to position 0 places the first title right below the new padding instead of
        // keeping the old scroll offset.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public String getPageTitle() {
        final String albumName = album.getAlbumName();
        // Same fallback as the grid cell: blank or " <unknown>" names show the localized
        // unknown-album text.
        return StringUtils.isBlank(albumName) || " <unknown>".equals(albumName) ? context.getString(R.string.list_unknown_album) : albumName;
    }

}
