/*
 * Displays one album grid cell: a cover image, album name, artist line, an offline-state icon and
 * a blocking overlay. Callers first show a colored placeholder with bindPlaceholder, then call
 * bindAlbum and setAlbumCoverImage as data and image arrive. The overlay is shown when no title of
 * the album is downloaded and the connectivity helper disallows network use. It is recomputed on
 * bindAlbum, on attach and on every connectivity broadcast received while attached. create returns
 * the subclass that fills the view fields and the connectivity helper before any bind.
 */
package com.garlerio.access.apps.musicplayer.album;

import org.apache.commons.lang3.StringUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;

public class AlbumCoverView extends FrameLayout {

    public static AlbumCoverView create(final Context context) {
        return AlbumCoverViewWithInflation.createInstance(context);
    }

    ImageView coverImageView;

    TextView albumNameView;

    TextView artistNameView;

    ImageView offlineStateView;

    View blockingView;

    ConnectivityUtil connectivityUtil;

    private boolean atLeastOneTitleDownloaded; // This is saved to allow the blocking view to recalculate it's state without bindAlbum call.
    private ConnectivityReceiver connectivityReceiver; // Lives between onAttachedToWindow and onDetachedFromWindow.

    public AlbumCoverView(final Context context) {
        super(context);
    }

    public void bindAlbum(final String albumName, final String artistName, final boolean allTitlesDownloaded, final boolean atLeastOneTitleDownloaded) {
        this.atLeastOneTitleDownloaded = atLeastOneTitleDownloaded;
        // Blank names and the literal " <unknown>" value fall back to the localized unknown-album
        // string: null or "  " shows that string, while "Blue" stays as given.
        final String albumNameToSet = StringUtils.isBlank(albumName) || " <unknown>".equals(albumName) ? getContext().getString(R.string.list_unknown_album) : albumName;
        albumNameView.setText(albumNameToSet);
        artistNameView.setText(artistName);
        offlineStateView.setVisibility(allTitlesDownloaded ? VISIBLE : GONE);
        updateBlockingState();
    }

    public void bindPlaceholder(final int color, final String placeholderName, final boolean allTitlesDownloaded, final boolean atleastOneTitleDownloaded) {
        albumNameView.setText(placeholderName);
        artistNameView.setText("");
        // The flag is stored but the overlay is not recomputed here; it changes on the next
        // bindAlbum, attach or broadcast.
        atLeastOneTitleDownloaded = atleastOneTitleDownloaded;
        offlineStateView.setVisibility(allTitlesDownloaded ? VISIBLE : GONE);
        // Clearing the drawable lets the background color derived from the name show until
        // setAlbumCoverImage replaces both.
        coverImageView.setImageDrawable(null);
        coverImageView.setBackgroundColor(color);
    }

    public void setAlbumCoverImage(final Drawable drawable) {
        coverImageView.setImageDrawable(drawable);
        // A transparent background keeps the placeholder color from showing around or behind the
        // cover.
        coverImageView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Passing the width spec for both dimensions keeps the cell square: a cell 300px wide is
        // measured 300px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Register for connectivity events to refresh the album cover overlay.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityFilter.addAction("com.garlerio.access.apps.musicplayer.connectivity.UPDATE");
        // The system connectivity broadcast and the app's own update action both trigger the same
        // recomputation.
        getContext().registerReceiver(connectivityReceiver, connectivityFilter);

        // Recomputed at attach because connectivity may have changed while the view was detached
        // and no receiver was listening.
        updateBlockingState();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(connectivityReceiver);
        super.onDetachedFromWindow();
    }

    public void updateBlockingState() {
        // Needs connectivityUtil to be set. The overlay hides as soon as a title is downloaded or
        // network use is allowed.
        if (!atLeastOneTitleDownloaded && !connectivityUtil.isNetworkUsageAllowed()) {
            blockingView.setVisibility(VISIBLE);
        } else {
            blockingView.setVisibility(GONE);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            updateBlockingState();
        }
    }

}
