/*
 * Loader callbacks that run a supplied query off the main thread and hand the resulting Cursor to
 * a CursorRecyclerAdapter. onCreateLoader returns an AsyncTaskLoader that calls cursorSupplier in
 * loadInBackground. onLoadFinished first tells the optional listener, then swaps the cursor into
 * the adapter. onLoaderReset removes it again.
 */
package com.garlerio.access.apps.musicplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.garlerio.access.apps.musicplayer.adapter.CursorRecyclerAdapter;

import java.util.concurrent.Callable;

/**
 * A loader which performs the query for a supplied callable and populates the adapter for the executed callable.<br/>
 * This loader may be used when a list based on a query should be shown.
 */
public class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Context context;
    private final CursorRecyclerAdapter<?> adapter;
    /**
     * Called on the loader's background thread, once per load.
     */
    private final Callable<Cursor> cursorSupplier;
    /**
     * May be null, in which case finished loads are only given to the adapter.
     */
    private OnLoadFinishedListener listener;

    public CursorLoaderCallbacks(Context context, CursorRecyclerAdapter<?> adapter, Callable<Cursor> cursorSupplier) {
        this(context, adapter, cursorSupplier, null);
    }


    public CursorLoaderCallbacks(Context context, CursorRecyclerAdapter<?> adapter, Callable<Cursor> cursorSupplier, OnLoadFinishedListener listener) {
        this.context = context;
        this.adapter = adapter;
        this.cursorSupplier = cursorSupplier;
        this.listener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new AsyncTaskLoader<Cursor>(context) {
            @Override
            protected void onStartLoading() {
                // Loads on every start without keeping a previous result, so each start runs the
                // query again.
                forceLoad();
            }

            @Override
            public Cursor loadInBackground() {
                try {
                    Cursor cursor = cursorSupplier.call();
                    try {
                        // Reading the count makes the cursor run its query here on the background
                        // thread rather than later on the main thread. If that fails, the cursor
                        // is closed before the error goes on.
                        cursor.getCount();
                        return cursor;
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                } catch (Exception e) {
                    // Any failure from the supplier or from the count check is wrapped here. A
                    // null cursor also ends here through the NullPointerException it causes.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor closes the old cursor, since the loader does not close it on reset.
        adapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	if(listener != null) {
    		// The listener sees the new data before the adapter switches to it.
    		listener.onLoadFinished(data);
    	}
        adapter.changeCursor(data);
    }

    public interface OnLoadFinishedListener {
    	void onLoadFinished(Cursor data);
    }
}
