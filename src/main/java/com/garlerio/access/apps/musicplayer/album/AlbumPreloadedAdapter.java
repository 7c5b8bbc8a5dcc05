/*
 * Feeds a RecyclerView grid from an in-memory list of albums whose artists are already loaded, so
 * binding needs no background task. Each bind shows a placeholder. When cover loading is not
 * paused, it also binds names and artists directly and requests the cover, guarded by the album id
 * stored as the view tag. updateAlbum changes one album's download flag and asks for a payload
 * rebind, which the payload overload turns into a full rebind by clearing the tag.
 */
package com.garlerio.access.apps.musicplayer.album;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.OnItemClickListener;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;
import com.garlerio.access.apps.musicplayer.cover.AdapterRangeNotifier;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;

import java.util.List;

public class AlbumPreloadedAdapter extends RecyclerView.Adapter<ClickableViewHolder<AlbumCoverView>> implements CoverLoadingCallback {

    private OnItemClickListener listener;
    private final List<Album> albums;
    private final Context context;
    private final AlbumCoverService albumCoverService;
    private final int iconSize;
    private final AdapterRangeNotifier pauseStateHandler;

    public AlbumPreloadedAdapter(final Context context, final List<Album> albums) {
        this.context = context;
        // The list is stored as given, so changes updateAlbum makes to its album objects are
        // visible to anyone else holding them.
        this.albums = albums;
        albumCoverService = AlbumCoverService.getInstance(context);
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.overall_image);
        pauseStateHandler = new AdapterRangeNotifier(this);
    }

    @Override
    public ClickableViewHolder<AlbumCoverView> onCreateViewHolder(final ViewGroup parent, final int i) {
        final AlbumCoverView albumCoverView = AlbumCoverView.create(context);
        // The listener value is read when the holder is created, so holders made before
        // setOnItemClickListener get the earlier value.
        return new ClickableViewHolder<>(albumCoverView, getListener());
    }

    @Override
    public void onBindViewHolder(final ClickableViewHolder<AlbumCoverView> holder, final int position) {
        final Album album = albums.get(position);
        final Integer albumId = album.getId();
        final Integer viewTag = (Integer) holder.view.getTag();

        // A matching tag means the view already shows this album: rebinding album 7 to a view
        // tagged 7 does nothing.
        if (viewTag == null || !albumId.equals(viewTag)) {
            final AlbumCoverView albumCoverView = holder.view;
            // While paused the tag stays null, so the next bind of this view repeats the full
            // binding.
            albumCoverView.setTag(pauseStateHandler.isClean() ? albumId : null);

            final String albumName = album.getAlbumName();
            albumCoverView.bindPlaceholder(
                    albumCoverService.calculateColorForName(albumName),
                    albumName,
                    album.isAllTitlesDownloaded(),
                    album.isAtLeastOneTitleDownloaded()
            );

            if (pauseStateHandler.isClean()) {
                // Artists come from the preloaded album, so names bind synchronously, without a
                // loader task.
                albumCoverView.bindAlbum(
                        albumName,
                        ArtistNameFormatter.formatArtistNames(context, album.getArtists()),
                        album.isAllTitlesDownloaded(),
                        album.isAtLeastOneTitleDownloaded()
                );
                albumCoverService.loadCoverWithMargin(
                        album,
                        iconSize,
                        drawable -> ViewTagUtils.consumeIfTagEquals(
                                albumCoverView,
                                albumId,
                                alCovView -> alCovView.setAlbumCoverImage(drawable)
                        )
                );
            }
        }
    }

    @Override
    public void onBindViewHolder(final ClickableViewHolder<AlbumCoverView> holder, final int position, final List<Object> payloads) {
        if (!payloads.isEmpty()) {
            // Any payload clears the tag, so the equality check fails and the offline-state icon
            // is rebound. With no payloads the normal bind runs and may return early.
            holder.view.setTag(null);
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public long getItemId(final int position) {
        return albums.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void updateAlbum(final int albumId, final boolean allTitlesDownloaded) {
        // Linear scan: only the first album with that id is updated, and an unknown id changes
        // nothing.
        for (int i = 0; i < albums.size(); i++) {
            Album album = albums.get(i);
            if (album.getId().equals(albumId)) {
                album.setAllTitlesDownloaded(allTitlesDownloaded);
                // The payload clears the tag before the rebind, so the offline icon refreshes.
                notifyItemChanged(i, album);
                break;
            }
        }
    }

    @Override
    public void onPauseCoverLoading() {
        pauseStateHandler.markDirty();
    }

    @Override
    public void onResumeCoverLoading(final GridLayoutManager layoutManager) {
        pauseStateHandler.notifyIfPending(layoutManager);
    }

    OnItemClickListener getListener() {
        return listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
