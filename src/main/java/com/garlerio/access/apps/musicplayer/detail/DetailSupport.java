/*
 * Declares the operations a detail screen source supplies: building list and title fragments, a
 * page title, cover bitmaps at a requested size, data loading with a drawable consumer, and layout
 * hooks.
 */
package com.garlerio.access.apps.musicplayer.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import de.sydevia.cloud.utilities.Consumer;

public interface DetailSupport {
    Fragment createDetailListFragment();
    String getPageTitle();
    boolean hasOriginalCover();
    boolean hasMultipleOriginalCover();
    Bitmap getCover(int size);
    Bitmap getNextCover(int size);
    Bitmap getGeneratedCover(int size);
    boolean loadData(Consumer<Drawable> paletteConsumer);
    void setCoverImage(Bitmap bitmap);
    void setOnScrollListener(RecyclerView.OnScrollListener scrollListener);
    /**
     * These three layout hooks match the public methods of AlbumTitleListFragment with the same
     * names and parameters.
     */
    void initListTopPadding(int listTopPadding);
    int getBackgroundColor();
    void calculateListHeaderYTranslation(int currentYTranslation);
    boolean useScreenWidthAsCoverHeightOnPhone();

    Fragment createDetailTitleFragment();

    boolean useLiveBlurOnPhone();

    void correctTopMarginsWithStatusBarVisibility(boolean statusBarVisible);
}
