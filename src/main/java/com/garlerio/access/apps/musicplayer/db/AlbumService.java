/*
 * Reads and writes Album rows in two ways: through the entity library's EntityService for
 * single-entity work, and through raw SQLite queries via DbCreator for joins with the artist,
 * genre, title and resource tables. Instances come from AlbumService_, which injects
 * appPreferences and context and then calls init, so dbCreator stays null until init has run. When
 * the offline-only preference is on, the listing queries add a filter on the
 * at-least-one-downloaded flag. Methods that open a cursor inside a DbFunction close it in a
 * finally block after copying rows into Album objects, while getAllAlbums hands its open cursor to
 * the caller.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import java.util.List;

import org.droitateddb.DbConsumer;
import org.droitateddb.DbCreator;
import org.droitateddb.DbFunction;
import org.droitateddb.EntityService;
import org.droitateddb.schema.AbstractAttribute;

public class AlbumService {
    private static final String TAG = AlbumService.class.getSimpleName();

    /**
     * Set by AlbumService_ before init. Each listing query reads it, so a changed offline-only
     * setting applies from the next call.
     */
    PlayerPreferences appPreferences;

    Context context;

    private DbCreator dbCreator;

    public static AlbumService getInstance(final Context context) {
        return AlbumService_.getInstance_(context);
    }

    /**
     * Must run after context is set, because DbCreator is obtained for that context.
     */
    void init() {
        dbCreator = DbCreator.getInstance(context);
    }

    /**
     * albumId is unboxed, so a null id throws NullPointerException before any lookup.
     */
    public Album getAlbumById(final Integer albumId) {
        EntityService<Album> albumEntityService = entityService();
        return albumEntityService.get(albumId.intValue());
    }

    /**
     * Returns null when no album has this exact name and returns the match when there is exactly
     * one; more than one match throws IllegalStateException.
     */
    Album findByName(String name) {
        Log.i(TAG, "findByName " + name);
        EntityService<Album> albumEntityService = entityService();
        List<Album> albumList = albumEntityService.find(
                DB.AlbumTable.ALBUMNAME.columnName() + "=?",
                new String[] { name },
                null);
        Album album = null;
        if (albumList.size() != 0) {
            if (albumList.size() > 1) {
                throw new IllegalStateException("A name has to be unique for artists. name = "
                        + name);
            }
            album = albumList.get(0);
        }
        return album;
    }

    public List<Album> getAlbumsForArtistId(final Integer artistId) {
        return dbCreator.functionOnDatabase(
                new DbFunction<List<Album>>() {
                    @Override
                    public List<Album> apply(SQLiteDatabase sqLiteDatabase) {
                        Cursor cursor = null;
                        try {
                            // Joins Album with the artist association table on the album key and
                            // binds the artist id as the only argument; for example, artist 7
                            // yields the albums linked to 7.
                            String sqlWhereStatement = "Album."
                                    + DB.AlbumTable.ALBUMID.columnName()
                                    + "=AlbumArtistAssociation."
                                    + DB.AlbumArtistAssociation.FK_ALBUM_FROM.columnName()
                                    + " AND AlbumArtistAssociation."
                                    + DB.AlbumArtistAssociation.FK_ARTIST_TO.columnName() + "=?";
                            // The offline condition is literal SQL, so the query still has a
                            // single selection argument.
                            if (appPreferences.isShowOfflineOnly()) {
                                sqlWhereStatement += " AND Album."
                                        + DB.AlbumTable.ATLEASTONETITLEDOWNLOADED.columnName()
                                        + "= 1";
                            }
                            cursor = sqLiteDatabase.query("Album, AlbumArtistAssociation",
                                    DB.AlbumTable.PROJECTION, sqlWhereStatement,
                                    new String[] { artistId.toString() }, null, null,
                                    DB.AlbumTable.ALBUMNAME.columnName());
                            // Passing the row count as the cap makes Album.fromCursor read every
                            // row, ordered by album name. The finally block closes the cursor only
                            // after the list has been built.
                            return Album.fromCursor(cursor, cursor.getCount());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
    }

    public List<Album> getAlbumsForGenreId(final Integer genreId) {
        return dbCreator.functionOnDatabase(
                new DbFunction<List<Album>>() {
                    @Override
                    public List<Album> apply(SQLiteDatabase sqLiteDatabase) {
                        Cursor cursor = null;
                        try {
                            String sqlWhereStatement = "Album."
                                    + DB.AlbumTable.ALBUMID.columnName()
                                    + "=AlbumGenreAssociation."
                                    + DB.AlbumGenreAssociation.FK_ALBUM_FROM.columnName()
                                    + " AND AlbumGenreAssociation."
                                    + DB.AlbumGenreAssociation.FK_GENRE_TO.columnName() + "=?";
                            // Applies the same offline filter as getAlbumsForArtistId, here on the
                            // genre join.
                            if (appPreferences.isShowOfflineOnly()) {
                                sqlWhereStatement += " AND Album."
                                        + DB.AlbumTable.ATLEASTONETITLEDOWNLOADED + " = 1";
                            }
                            cursor = sqLiteDatabase.query("Album, AlbumGenreAssociation",
                                    DB.AlbumTable.PROJECTION, sqlWhereStatement,
                                    new String[] { genreId.toString() }, null, null,
                                    DB.AlbumTable.ALBUMNAME.columnName());
                            return Album.fromCursor(cursor, cursor.getCount());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
    }

    /**
     * Deletes every album whose update time is below syncStarted and logs the deleted count. For
     * example, with syncStarted 1000, a row stamped 999 is removed and a row stamped 1000 stays.
     */
    void removeNotUpdated(final long syncStarted) {
        dbCreator.consumeDatabase(
                new DbConsumer() {
                    @Override
                    public void consume(SQLiteDatabase sqLiteDatabase) {
                        int result = sqLiteDatabase.delete("Album",
                                DB.AlbumTable.UPDATETIME.columnName() + "<?",
                                new String[] { Long.toString(syncStarted) });
                        Log.i(TAG, "removeNotUpdated " + result);
                    }
                });
    }

    /**
     * Returns the id of one resource belonging to any title of the album, or null when the album's
     * titles have no resource.
     */
    public Long getResourceId(final Album album) {
        return dbCreator.functionOnDatabase(
                new DbFunction<Long>() {
                    @Override
                    public Long apply(SQLiteDatabase sqLiteDatabase) {
                        Cursor cursor = null;
                        int numberOf = 1;
                        try {
                            String[] projection = {
                                    resourceTableColumn(DB.ResourceTable.RESOURCEID),
                                    resourceTableColumn(DB.ResourceTable.FK_TITLE),
                                    titleTableColumn(DB.TitleTable.TITLEID),
                                    titleTableColumn(DB.TitleTable.FK_ALBUM) };
                            String selection = resourceTableColumn(DB.ResourceTable.FK_TITLE) + "="
                                    + titleTableColumn(DB.TitleTable.TITLEID)
                                    + " AND "
                                    + titleTableColumn(DB.TitleTable.FK_ALBUM) + "=?";
                            String[] selectionArgs = { Integer.toString(album.getId()) };
                            // The last argument limits the result to numberOf rows, here 1. No
                            // ordering is requested, so SQLite decides which matching resource
                            // comes back.
                            cursor = sqLiteDatabase.query("Resource,Title", projection, selection,
                                    selectionArgs, null, null, null,
                                    Integer.toString(numberOf));
                            return getOneIntColumnFromCursor(cursor,
                                    DB.ResourceTable.RESOURCEID.columnName());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
    }

    /**
     * The returned cursor is open and owned by the caller, who must close it. A null projection
     * selects all columns, and rows are sorted by album name ascending.
     */
    public Cursor getAllAlbums() {
        Cursor cursor;
        if (appPreferences.isShowOfflineOnly()) {
            cursor = dbCreator.query("Album", null,
                    DB.AlbumTable.ATLEASTONETITLEDOWNLOADED + "=?",
                    new String[] { "1" }, null, null,
                    DB.AlbumTable.ALBUMNAME + " ASC");
        } else {
            cursor = dbCreator.query("Album", null, null, null, null, null,
                    DB.AlbumTable.ALBUMNAME + " ASC");
        }
        return cursor;
    }

    /**
     * Loads the artist and genre associations into the given album in place and returns that same
     * object.
     */
    public Album resolve(Album album) {
        EntityService<Album> entityService = entityService();
        entityService.resolveAssociations(album);
        return album;
    }

    public Album getAlbumForTitleId(final int titleId) {
        return dbCreator.functionOnDatabase(
                new DbFunction<Album>() {
                    @Override
                    public Album apply(SQLiteDatabase sqLiteDatabase) {
                        Cursor cursor = null;
                        try {
                            // The projection holds every album column qualified with its table
                            // name, plus two title columns. With an 8-column album projection the
                            // array has 10 slots, and the title columns go to indices 8 and 9.
                            String[] originalProjection = DB.AlbumTable.PROJECTION;
                            final String[] concatProjection = new String[originalProjection.length
                                    + 2];
                            String[] modifiedProjection = addAlbumTablePrefix(originalProjection);
                            System.arraycopy(modifiedProjection, 0, concatProjection, 0,
                                    originalProjection.length);
                            int titleIdIndex = originalProjection.length;
                            concatProjection[titleIdIndex++] = DB.TitleTable.TITLEID.columnName();
                            concatProjection[titleIdIndex++] = DB.TitleTable.FK_ALBUM.columnName();

                            cursor = sqLiteDatabase.query("Title,Album", concatProjection,
                                    DB.TitleTable.TITLEID.columnName() + "=? AND "
                                    + DB.TitleTable.FK_ALBUM.columnName() + "="
                                    + DB.AlbumTable.ALBUMID.columnName(),
                                    new String[] { Integer.toString(titleId) }, null, null,
                                    null);
                            // If no title has this id, or the title points to no album, the cursor
                            // is empty and the result is null; otherwise only the first row is
                            // read.
                            if (!cursor.moveToFirst()) {
                                return null;
                            }
                            return Album.fromCursor(cursor);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                });
    }

    /**
     * Returns a new array and leaves the argument untouched; for example, a column "name" becomes
     * "Album.name".
     */
    private String[] addAlbumTablePrefix(String[] modifiedProjection) {
        String[] concatProjection = new String[modifiedProjection.length];
        for (int i = 0; i < modifiedProjection.length; i++) {
            String column = modifiedProjection[i];
            concatProjection[i] = "Album." + column;
        }
        return concatProjection;
    }

    public void saveAlbum(Album album) {
        EntityService<Album> entityService = entityService();
        entityService.save(album, 0);
    }

    /**
     * Creates a new EntityService on each call; nothing is cached between calls.
     */
    private EntityService<Album> entityService() {
        return new EntityService<>(context, Album.class);
    }

    /**
     * Returns null for an empty cursor; otherwise moves to the first row and reads the named
     * column as a long.
     */
    private Long getOneIntColumnFromCursor(Cursor cursor, String columnName) {
        Long integer = null;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            integer = cursor.getLong(cursor.getColumnIndex(columnName));
        }
        return integer;
    }

    private String titleTableColumn(AbstractAttribute attribute) {
        return getColumnName("Title", attribute);
    }

    private String resourceTableColumn(AbstractAttribute attribute) {
        return getColumnName("Resource", attribute);
    }

    /**
     * Joins the table and column names with a dot; for example, "Title" and a column "x" give
     * "Title.x".
     */
    private String getColumnName(String tableName, AbstractAttribute attribute) {
        return tableName + "." + attribute.columnName();
    }
}
