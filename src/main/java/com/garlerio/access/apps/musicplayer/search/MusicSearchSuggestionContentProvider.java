/*
 * Serves search suggestions for song titles. query wraps the Uri in a SuggestionQueryFunction, and
 * DbCreator runs it against the database, which calls querySuggestions. querySuggestions joins
 * Title with Artist, keeps titles containing the Uri's last path segment, and copies each hit into
 * a MatrixCursor laid out in SearchManager suggestion columns. Inserts, deletes and updates throw,
 * and getType returns null.
 */
package com.garlerio.access.apps.musicplayer.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.garlerio.access.apps.musicplayer.generated.DB;

import org.droitateddb.DbCreator;

public class MusicSearchSuggestionContentProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * The cast holds because querySuggestions returns a MatrixCursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// all params except the uri are ignored
		return (Cursor) DbCreator.getInstance(getContext()).functionOnDatabase(SuggestionQueryFunction.create(uri));
	}

	static MatrixCursor querySuggestions(final Uri uri, SQLiteDatabase db)
	{
		Cursor cursor = null;
		try
		{// @formatter:off
			// Listing both tables gives an implicit join, and the where clause pairs each title
			// with its artist. Example: last segment "love" is bound as "%love%", which matches
			// "Lovesong" and "Glove", since SQLite LIKE ignores ASCII case. A % or _ typed in the
			// segment still acts as a wildcard.
			cursor = 
				db.query("Title, Artist",
						 new String[]{DB.TitleTable.TITLEID.columnName(),DB.TitleTable.TITLENAME.columnName(),DB.TitleTable.FK_ARTIST.columnName(), DB.ArtistTable.ARTISTID.columnName(), DB.ArtistTable.ARTISTNAME.columnName()},
						 DB.TitleTable.FK_ARTIST.columnName() + "=" + DB.ArtistTable.ARTISTID.columnName() + " AND " + DB.TitleTable.TITLENAME.columnName() + " LIKE ?", 
						 new String[]{"%" + uri.getLastPathSegment() + "%"}, 
						 null, 
						 null, 
						 DB.TitleTable.TITLENAME.columnName() +  " ASC");

			// Rows are copied out of the database cursor so that it can be closed in finally while
			// the caller still gets the data.
			MatrixCursor matrixCursor = new MatrixCursor(new String[]{
						 BaseColumns._ID, 
						 SearchManager.SUGGEST_COLUMN_TEXT_1, 
						 SearchManager.SUGGEST_COLUMN_TEXT_2, 
						 SearchManager.SUGGEST_COLUMN_INTENT_ACTION, 
						 SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA}
			);
			// @formatter:on

			while (cursor.moveToNext())
			{

				int titleID = cursor.getInt(cursor.getColumnIndex(DB.TitleTable.TITLEID.columnName()));
				String titleName = cursor.getString(cursor.getColumnIndex(DB.TitleTable.TITLENAME.columnName()));
				String artistName = cursor.getString(cursor.getColumnIndex(DB.ArtistTable.ARTISTNAME.columnName()));

				// The title ID is both the row _ID and the intent extra data, so clicking a
				// suggestion delivers that ID with the SUGGESTION_CLICKED action.
				matrixCursor.addRow(new Object[]{
						titleID, // BaseColumns._ID
						titleName, // suggest_text_1
						artistName, // suggest_text_2
						String.format("com.garlerio.access.apps.musicplayer.SUGGESTION_CLICKED"), // IntentAction
						titleID // Data
				});
			}

			return matrixCursor;
		} finally
		{
			// cursor stays null if db.query throws, and this check keeps finally from throwing a
			// second exception.
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
