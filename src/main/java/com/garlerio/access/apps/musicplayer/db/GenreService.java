/*
 * Serves genre data from the app's SQLite database: single lookups, name lookups, removal of stale
 * genre rows, the genre list for browsing, and cover images for one genre. Genre objects come
 * through a fresh EntityService per call, and the other queries go through dbCreator's database
 * callbacks. The fields albumCoverService, appPreferences and context must be set before init()
 * runs, because init() builds dbCreator from context and every method using dbCreator needs it.
 * Cover results always leave through notifyOnUiThread, so a subclass can choose the thread the
 * consumer runs on.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.garlerio.access.apps.musicplayer.generated.DB.AlbumGenreAssociation;
import com.garlerio.access.apps.musicplayer.generated.DB.AlbumTable;
import com.garlerio.access.apps.musicplayer.generated.DB.GenreTable;
import com.garlerio.access.apps.musicplayer.generated.DB.TitleTable;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.droitateddb.DbConsumer;
import org.droitateddb.DbCreator;
import org.droitateddb.DbFunction;
import org.droitateddb.EntityService;
import org.droitateddb.schema.AbstractAttribute;

public class GenreService {

    private static final String TAG = GenreService.class.getSimpleName();
    /**
     * Caps the album query in loadGenreCovers and sets the width of the single placeholder cover.
     */
    public static final int MAX_GENRE_COVERS = 3;

    AlbumCoverService albumCoverService;

    PlayerPreferences appPreferences;

    Context context;

    /**
     * Stays null until init() runs.
     */
    private DbCreator dbCreator;

    public static GenreService getInstance(Context context) {
        return GenreService_.getInstance_(context);
    }

    void init() {
        dbCreator = DbCreator.getInstance(context);
    }

    /**
     * Builds a new EntityService on each call, bound to whatever context holds at that moment.
     */
    private EntityService<Genre> entityService() {
        return new EntityService<>(context, Genre.class);
    }

    public Genre getGenre(Integer genreId) {
        return entityService().get(genreId);
    }

    /**
     * Returns null when no genre has this name and throws IllegalStateException when several do,
     * so callers may treat names as unique keys.
     */
    Genre findByName(String name) {
        Log.i(TAG, "findByName " + name);
        List<Genre> genres = entityService().find(GenreTable.GENRENAME.columnName() + "=?", new String[]{name}, null);
        if (genres.size() == 0) {
            return null;
        } else if (genres.size() > 1) {
            throw new IllegalStateException("A name has to be unique for genres. name = " + name);
        } else {
            return genres.get(0);
        }
    }

    /**
     * Deletes genres whose update time is strictly below the threshold. A sync can then stamp
     * every genre it touches and drop the rest.
     */
    void removeNotUpdated(final long updateTimeThreshold) {
        dbCreator.consumeDatabase(new DbConsumer() {
            @Override
            public void consume(SQLiteDatabase sqLiteDatabase) {
                int delete = sqLiteDatabase.delete("Genre", GenreTable.UPDATETIME.columnName() + "<?", new String[]{Long.toString(updateTimeThreshold)});
                Log.i(TAG, "removeNotUpdated " + delete);
            }
        });
    }

    public void loadGenreCovers(final Integer genreId, final String genreName, final int size, final int generateSize, final Consumer<List<Drawable>> consumer) {
        dbCreator.consumeDatabase(new DbConsumer() {

            @Override
            public void consume(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    // Runs a distinct implicit join of Album with AlbumGenreAssociation for the
                    // given genre. Rows are ordered by the higher ORIGINALCOVER value first and
                    // then by album name, and at most MAX_GENRE_COVERS rows come back. Column
                    // names are table-qualified because both tables share the FROM clause.
                    cursor = db.query(true,
                            "Album, AlbumGenreAssociation",
                            new String[]{
                                    albumGenreColumn(AlbumGenreAssociation.FK_ALBUM_FROM),
                                    albumGenreColumn(AlbumGenreAssociation.FK_GENRE_TO),
                                    albumColumn(AlbumTable.ALBUMID),
                                    albumColumn(AlbumTable.ALBUMNAME),
                                    albumColumn(AlbumTable.THUMBNAILURI),
                                    albumColumn(AlbumTable.UPDATETIME),
                                    albumColumn(AlbumTable.ORIGINALCOVER),
                                    albumColumn(AlbumTable.ALLTITLESDOWNLOADED),
                                    albumColumn(AlbumTable.ATLEASTONETITLEDOWNLOADED)},
                            albumGenreColumn(AlbumGenreAssociation.FK_GENRE_TO) + "=? AND " + albumColumn(AlbumTable.ALBUMID) + "=" + albumGenreColumn(AlbumGenreAssociation.FK_ALBUM_FROM),
                            new String[]{genreId.toString()}, null, null, AlbumTable.ORIGINALCOVER.columnName() + " DESC, " + AlbumTable.ALBUMNAME.columnName() + " ASC", Integer.toString(MAX_GENRE_COVERS));
                    if (cursor.getCount() == 0) {
                        // With no albums, the consumer gets one placeholder drawable. It spans the
                        // width of all three covers, for example 300 when generateSize is 100.
                        notifyOnUiThread(Collections.singletonList(albumCoverService.createNoCoverDrawable(genreName, MAX_GENRE_COVERS * generateSize)), consumer);
                    } else {
                        List<Album> albums = Album.fromCursor(cursor, MAX_GENRE_COVERS);
                        // Scale the cover size up when fewer than three albums are found.
                        int pictureSize;
                        // With generateSize 100, one album gives 300, two give 150, and three give
                        // 100. The covers then fill about the same total width as three regular
                        // covers.
                        switch (albums.size()) {
                            case 1:
                                pictureSize = generateSize * 3;
                                break;
                            case 2:
                                pictureSize = (int) (generateSize * 1.5);
                                break;
                            default:
                                pictureSize = generateSize;
                        }
                        albumCoverService.loadCoversSorted(albums, pictureSize, new Consumer<List<Drawable>>() {

                            @Override
                            public void consume(List<Drawable> drawables) {
                                // The drawables are routed through notifyOnUiThread rather than
                                // passed straight to the caller's consumer, so an override can
                                // switch threads.
                                notifyOnUiThread(drawables, consumer);
                            }
                        });
                    }
                } finally {
                    // Closes the cursor even if the query or Album.fromCursor throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    <T> void notifyOnUiThread(T drawables, Consumer<T> consumer) {
        consumer.consume(drawables);
    }

    /**
     * Returns an open cursor over Genre rows, which the caller has to close.
     */
    public Cursor getAllGenres() {
        Cursor cursor = null;
        // In offline-only mode, the list is narrowed to genres that have at least one title with a
        // non-empty local path.
        if (appPreferences.isShowOfflineOnly()) {
            List<Integer> genreIds = dbCreator.functionOnDatabase(new DbFunction<List<Integer>>() {
                @Override
                public List<Integer> apply(SQLiteDatabase db) {
                    Cursor cursor = null;
                    List<Integer> genreIds;
                    try {
                        cursor = db.query(true,
                                "Title",
                                new String[]{
                                        TitleTable.LOCALPATH.columnName(),
                                        TitleTable.FK_GENRE.columnName()},
                                TitleTable.LOCALPATH.columnName() + " IS NOT NULL AND " + TitleTable.LOCALPATH.columnName() + " <> ''", null, null, null, null, null);

                        // Several titles of one genre can add the same id more than once. The IN
                        // clause below absorbs these duplicates.
                        genreIds = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            genreIds.add(cursor.getInt(cursor.getColumnIndex(TitleTable.FK_GENRE.columnName())));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return genreIds;
                }
            });

            // The ids are ints read from the database, so they are joined straight into the SQL
            // text rather than bound as arguments.
            String queryString = "SELECT * FROM Genre WHERE " + GenreTable.GENREID.columnName() + " IN (" + StringUtils.join(genreIds, ",") + ")";
            cursor = dbCreator.rawQuery(queryString);
        } else {
            // Outside offline-only mode, every genre is returned, ordered by name.
            cursor = dbCreator.query("Genre", null, null, null, null, null, GenreTable.GENRENAME + " ASC");
        }
        return cursor;
    }


    private String albumGenreColumn(AbstractAttribute attribute) {
        return tableColumn("AlbumGenreAssociation", attribute);
    }

    private String albumColumn(AbstractAttribute attribute) {
        return tableColumn("Album", attribute);
    }

    /**
     * Qualifies a column with its table, giving for example "Album." followed by the album id
     * column name.
     */
    private String tableColumn(String tableName, AbstractAttribute attribute) {
        return tableName + "." + attribute.columnName();
    }
}
