/*
 * Binds a suggestion Uri to a database function, so DbCreator can run
 * MusicSearchSuggestionContentProvider.querySuggestions with its own SQLiteDatabase and return the
 * MatrixCursor as an Object.
 */
package com.garlerio.access.apps.musicplayer.search;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.droitateddb.DbFunction;

final class SuggestionQueryFunction implements DbFunction
{
	private final Uri uri;

	private SuggestionQueryFunction(Uri uri)
	{
		this.uri = uri;
	}

	public static DbFunction create(Uri uri)
	{
		return new SuggestionQueryFunction(uri);
	}

	@Override
	public Object apply(SQLiteDatabase db)
	{
		return MusicSearchSuggestionContentProvider.querySuggestions(uri, db);
	}
}
