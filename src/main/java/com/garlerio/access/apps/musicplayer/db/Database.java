/*
 * Declares the droitateddb database "music.db" at version 1, with an update hook that does
 * nothing. wipeDB empties the entity tables through the content provider and the association
 * tables directly. dumpDB copies the database file to external storage.
 */
package com.garlerio.access.apps.musicplayer.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import org.droitateddb.BaseContentProvider;
import org.droitateddb.DbCreator;
import org.droitateddb.config.Persistence;
import org.droitateddb.hooks.DbUpdate;
import org.droitateddb.hooks.Update;

@Persistence(dbName = "music.db", dbVersion = 1)
@Update
public class Database implements DbUpdate {

	private static final String TAG = Database.class.getSimpleName();

	/**
	 * At version 1 there are no migration steps to perform.
	 */
	@Override
	public void onUpdate(SQLiteDatabase db, int startVersion, int endVersion) {
	}

	/**
	 * Entity tables are cleared through content provider URIs, while the three association tables
	 * are cleared with direct deletes inside consumeDatabase.
	 */
	public static void wipeDB(Context context) {
		final ContentResolver contentResolver = context.getContentResolver();

		contentResolver.delete(BaseContentProvider.uri("Album"), null, null);
		contentResolver.delete(BaseContentProvider.uri("Artist"), null, null);
		contentResolver.delete(BaseContentProvider.uri("Genre"), null, null);
		contentResolver.delete(BaseContentProvider.uri("PlayList"), null, null);
		contentResolver.delete(BaseContentProvider.uri("Resource"), null, null);
		contentResolver.delete(BaseContentProvider.uri("Title"), null, null);

		final DbCreator dbCreator = DbCreator.getInstance(context);

		dbCreator.consumeDatabase(db -> {
					db.delete("AlbumGenreAssociation", null, null);
					db.delete("TitleResourceAssociation", null, null);
					db.delete("AlbumArtistAssociation", null, null);
				}
		);
	}

	public static void dumpDB(Context context) {
		try {
			File dbFile = context.getDatabasePath("music.db");
			File exportDir = Environment.getExternalStorageDirectory();

			// The copy happens only when the external directory is writable; otherwise the method
			// returns without logging.
			if (exportDir.canWrite()) {
				File file = new File(exportDir, "/music.db");
				FileChannel src = new FileInputStream(dbFile).getChannel();
				FileChannel dst = new FileOutputStream(file).getChannel();
				// Copies the whole file, starting at position 0 and running for the source size.
				dst.transferFrom(src, 0, src.size());

				src.close();
				dst.close();

				Log.i(TAG, "dumpDB DB exported to /sdcard/music.db");

			}
		}
		catch (Exception e) {
			// Any exception, such as a missing database file, is logged at info level and not
			// rethrown.
			Log.i(TAG, "dumpDB failed", e);
		}
	}

}
