/*
 * Binds genre rows from a cursor into GenreItemView cells: each row gets a name, a color derived
 * from the stored name, and covers loaded through GenreService. The view's tag holds the genre id
 * whose covers were requested, so rebinding the same genre is skipped. While cover loading is
 * paused, rows are bound without covers and their tag is cleared, so a later bind loads them.
 */
package com.garlerio.access.apps.musicplayer.genre;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.adapter.ClickableViewHolder;
import com.garlerio.access.apps.musicplayer.adapter.CursorRecyclerAdapter;
import com.garlerio.access.apps.musicplayer.cover.AdapterRangeNotifier;
import com.garlerio.access.apps.musicplayer.cover.CoverLoadingCallback;
import com.garlerio.access.apps.musicplayer.db.GenreService;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.util.ViewTagUtils;

/**
 * Adapter for {@link GenreItemView}.
 */
public class GenresListAdapter extends CursorRecyclerAdapter<ClickableViewHolder<GenreItemView>> implements CoverLoadingCallback {

    private final GenreService genreService;
    private final AlbumCoverService albumCoverService;
    /**
     * Both sizes are passed to loadGenreCovers; realIconSize comes from size_64 and
     * defaultIconSize from overall_image.
     */
    private final int realIconSize;
    private final int defaultIconSize;
    private final AdapterRangeNotifier pauseStateHandler;

    public GenresListAdapter(Context context) {
        super(context, null);
        genreService = GenreService.getInstance(context);
        albumCoverService = AlbumCoverService.getInstance(context);
        defaultIconSize = context.getResources().getDimensionPixelSize(R.dimen.overall_image);
        realIconSize = context.getResources().getDimensionPixelSize(R.dimen.size_64);
        pauseStateHandler = new AdapterRangeNotifier(this);
    }


    @Override
    protected String getIdColumnName() {
        return DB.GenreTable.GENREID.columnName();
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder<GenreItemView> viewHolder, Cursor cursor) {
        GenreItemView genreItemView = viewHolder.view;
        Integer addedCoverForGenre = (Integer) genreItemView.getTag();
        Integer genreId = getGenreIdFromCursor(cursor);
        // A recycled view with no tag, or a tag naming another genre, is rebound; e.g. tag 7 on a
        // row for genre 7 leaves the view untouched.
        if (addedCoverForGenre == null || !addedCoverForGenre.equals(genreId)) {
            genreItemView.setTag(genreId);

            // title
            String genreName = cursor.getString(cursor.getColumnIndex(DB.GenreTable.GENRENAME.columnName()));
            if (genreName.length() == 0 | genreName.equals(" <unknown>"))
            {
                genreName = getContext().getString(R.string.list_unknown_genres);
            }

            genreItemView.setGenreName(genreName);
            // The color uses the raw column value, so an unnamed genre gets its color from the
            // empty or " <unknown>" name, not from the localized label.
            int coverColor = albumCoverService.calculateColorForName(cursor.getString(cursor.getColumnIndex(DB.GenreTable.GENRENAME.columnName())));
            genreItemView.setCoverColor(coverColor);

            // covers
            if (pauseStateHandler.isClean()) {
                // The cover callback is passed through ViewTagUtils.consumeIfTagEquals with this
                // view and genreId before setCovers runs.
                genreService.loadGenreCovers(genreId, genreName, defaultIconSize, realIconSize, o -> ViewTagUtils
                        .consumeIfTagEquals(genreItemView, genreId, view -> view.setCovers(o, coverColor, true)));
            } else {
                // Clearing the tag lets the next bind for this genre pass the check above and
                // request covers.
                genreItemView.setTag(null);
            }
        }

    }

    @Override
    public void onPauseCoverLoading() {
        // Pause and resume are relayed to pauseStateHandler, whose isClean decides in
        // onBindViewHolder whether covers load.
        pauseStateHandler.markDirty();
    }

    @Override
    public void onResumeCoverLoading(GridLayoutManager layoutManager) {
        pauseStateHandler.notifyIfPending(layoutManager);
    }

    private int getGenreIdFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(DB.GenreTable.GENREID.columnName()));
    }

    @Override
    public ClickableViewHolder<GenreItemView> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClickableViewHolder<>(GenreItemView.create(getContext()), getListener());
    }


    public int getGenreId(int position) {
        // Moves the shared cursor, so the position must be within its rows; anything else using
        // the cursor sees the new position.
        final Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return getGenreIdFromCursor(cursor);
    }
}
