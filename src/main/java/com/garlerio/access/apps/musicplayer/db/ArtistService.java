/*
 * Reads artist data from the SQLite store through DbCreator and EntityService. It can fetch one
 * artist by id or by its unique name, return a cursor over all artists, count albums and titles
 * per artist, and load up to three album covers per artist. The offline-only preference limits
 * listing and counting to artists, albums and titles that have a downloaded local file.
 * removeNotUpdated deletes artists whose update time is older than a given stamp. ArtistService_
 * fills the fields and calls init() before use, and getInstance returns that shared subclass
 * instance.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.garlerio.access.apps.musicplayer.artist.ArtistTitleInfo;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;
import com.garlerio.access.apps.musicplayer.generated.DB;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;

import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.droitateddb.DbCreator;
import org.droitateddb.EntityService;

public class ArtistService {

	private static final String TAG = ArtistService.class.getSimpleName();

	/**
	 * Used both as the SQL row limit and as the count given to Album.fromCursor, so at most three
	 * albums reach the cover loader.
	 */
	private static final int COVER_LIMIT = 3;

	AlbumCoverService albumCoverService;
	PlayerPreferences appPreferences;

	Context context;

	private DbCreator dbCreator;

	public static ArtistService getInstance(Context context) {
		return ArtistService_.getInstance_(context);
	}

	/**
	 * Must run after context is set, because the DbCreator used by the query methods below is
	 * obtained from it.
	 */
	void init() {
		dbCreator = DbCreator.getInstance(context);
	}

	/**
	 * A new EntityService bound to the Artist entity is built on every call.
	 */
	private EntityService<Artist> entityService() {
		return new EntityService<>(context, Artist.class);
	}

	public Artist getArtist(Integer artistId) {
		return entityService().get(artistId.intValue());
	}

	/**
	 * Returns null when no row matches, and throws IllegalStateException when more than one artist
	 * shares the name.
	 */
	Artist findByName(final String name) {
		Log.i(TAG, "findByName " + name);

		Artist artist = null;
		final List<Artist> artists = entityService().find(DB.ArtistTable.ARTISTNAME.columnName() + "=?", new String[]{name}, null);
		if (artists.size() != 0) {
			if (artists.size() > 1) {
				throw new IllegalStateException("A name has to be unique for artists. name = " + name);
			}
			artist = artists.get(0);
		}
		return artist;
	}

	/**
	 * Deletes only rows with UPDATETIME strictly below the stamp: with updateTime 1000, an artist
	 * stamped 999 is removed and one stamped 1000 stays.
	 */
	void removeNotUpdated(final long updateTime) {
		dbCreator.consumeDatabase(db -> {
			int removed = db.delete("Artist", DB.ArtistTable.UPDATETIME.columnName() + "<?", new String[]{Long.toString(updateTime)});
			Log.i(TAG, "removeNotUpdated " + removed);
		});
	}

	public Cursor getAllArtists() {
		final Cursor result;
		// In offline mode, first collect the artist ids of titles with a non-empty local path,
		// then select exactly those artists.
		if (appPreferences.isShowOfflineOnly()) {
			final List<Integer> artistIds = dbCreator.functionOnDatabase(db -> {
				Cursor cursor = null;
				try {
					// DISTINCT applies to (local path, artist) pairs, so an artist with several
					// downloaded titles appears several times in the id list; the IN clause below
					// simply repeats that id.
					cursor = db.query(true, "Title", new String[]{DB.TitleTable.LOCALPATH.columnName(), DB.TitleTable.FK_ARTIST.columnName()},
							DB.TitleTable.LOCALPATH.columnName() + " IS NOT NULL AND " + DB.TitleTable.LOCALPATH.columnName() + " <> ''",
							null, null, null, null, null);
					List<Integer> ids = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						int temp = cursor.getInt(cursor.getColumnIndex(DB.TitleTable.FK_ARTIST.columnName()));
						ids.add(temp);
					}
					return ids;
				}
				finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			});
			// Ids are joined into the SQL text, so [3, 7, 7] becomes "IN (3,7,7)". Unlike the
			// other branch, this query has no ORDER BY.
			final String query = "SELECT * FROM Artist WHERE " + DB.ArtistTable.ARTISTID.columnName() + " IN (" + StringUtils.join(artistIds, ",") + ")";
			result = dbCreator.rawQuery(query);
		}

		else {
			// Without the offline filter, every artist is returned, sorted by name in ascending
			// order.
			result = dbCreator.query("Artist", null, null, null, null, null, DB.ArtistTable.ARTISTNAME + " ASC");
		}

		return result;
	}

	/**
	 * Joins Album with AlbumArtistAssociation for the artist. Albums with an original cover sort
	 * first (ORIGINALCOVER DESC), then by name. At most COVER_LIMIT albums go to
	 * albumCoverService, which passes the drawables to consume.
	 */
	public void getAlbumCoverInfo(final Integer artistId, final int maxCoverSize, final Consumer<List<Drawable>> consume) {
		dbCreator.consumeDatabase(db -> {
			Cursor cursor = null;

			try {
				String query =
						"Album, AlbumArtistAssociation";
				String where =
						"AlbumArtistAssociation." + DB.AlbumArtistAssociation.FK_ARTIST_TO.columnName() + "=? AND "
								+ "Album." + DB.AlbumTable.ALBUMID + "=AlbumArtistAssociation." + DB.AlbumArtistAssociation.FK_ALBUM_FROM.columnName();

				String[] whereArgs = {artistId.toString()};

				cursor = db.query(query,
						DB.AlbumTable.PROJECTION,
						where,
						whereArgs,
						null,
						null,
						DB.AlbumTable.ORIGINALCOVER.columnName() + " DESC, " + DB.AlbumTable.ALBUMNAME.columnName() + " ASC",
						Integer.toString(COVER_LIMIT));

				// Albums must be read out here, while the cursor is still open; the finally block
				// closes it.
				final List<Album> albums = Album.fromCursor(cursor, COVER_LIMIT);
				albumCoverService.loadCoversSorted(albums, maxCoverSize, consume);
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		});
	}

	/**
	 * Builds the counts synchronously and passes them through notifyOnUiThread; ArtistService_
	 * moves the read to a background thread and the delivery to the UI thread.
	 */
	public void loadTitleInfo(final Integer artistId, final Consumer<ArtistTitleInfo> consume) {
		ArtistTitleInfo info = getTitleInfo(artistId);
		notifyOnUiThread(info, consume);
	}

	/**
	 * Both counts come from the getCount of a query; on an SQLiteException it returns artist id -1
	 * with zero counts.
	 */
	private ArtistTitleInfo getTitleInfo(final Integer artistId) {
		return dbCreator.functionOnDatabase(db -> {

			Cursor cursorAlbums = null;
			Cursor cursorTitles = null;
			try {
				String query = "AlbumArtistAssociation." + DB.AlbumArtistAssociation.FK_ARTIST_TO.columnName() + "=? AND "
						+ "Album." + DB.AlbumTable.ALBUMID + "=AlbumArtistAssociation." + DB.AlbumArtistAssociation.FK_ALBUM_FROM.columnName();
				// In offline mode, only albums flagged as having at least one downloaded title are
				// counted.
				if (appPreferences.isShowOfflineOnly()) {
					query += " AND Album." + DB.AlbumTable.ATLEASTONETITLEDOWNLOADED.columnName() + " = 1";
				}

				cursorAlbums = db.query("Album, AlbumArtistAssociation",
						new String[]{"Album." + DB.AlbumTable.ALBUMID.columnName()},
						query,
						new String[]{artistId.toString()},
						null,
						null,
						null);
				int countAlbums = cursorAlbums.getCount();

				// The query variable is reused for the title filter, which again needs a non-empty
				// local path in offline mode.
				query = DB.TitleTable.FK_ARTIST.columnName() + "=?";
				if (appPreferences.isShowOfflineOnly()) {
					query += " AND " + DB.TitleTable.LOCALPATH.columnName() + " IS NOT NULL AND " + DB.TitleTable.LOCALPATH.columnName() + " <> ''";
				}
				cursorTitles = db.query("Title",
						new String[]{DB.TitleTable.TITLEID.columnName(), DB.TitleTable.LOCALPATH.columnName(),
								DB.TitleTable.FK_ARTIST.columnName()},
						query,
						new String[]{artistId.toString()},
						null,
						null,
						null);
				int countTitles = cursorTitles.getCount();

				return new ArtistTitleInfo(artistId, countAlbums, countTitles);
			}
			catch (SQLiteException exception) {
				Log.e(TAG, "Error while reading from database", exception);
				return new ArtistTitleInfo(-1, 0, 0);
			}
			finally {
				if (cursorAlbums != null) {
					cursorAlbums.close();
				}
				if (cursorTitles != null) {
					cursorTitles.close();
				}
			}
		});

	}

	<T> void notifyOnUiThread(T data, Consumer<T> consume) {
		// The base version calls the consumer on the current thread.
		consume.consume(data);
	}

}
