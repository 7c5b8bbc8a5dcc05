/*
 * Adapts a Cursor to a RecyclerView. The item count is the cursor's row count, and binding moves
 * the cursor to the requested position and hands that row to the subclass. Item ids come from an
 * id column that is resolved once per cursor. swapCursor replaces the cursor and refreshes the
 * whole list; changeCursor does the same and also closes the old cursor.
 */
package com.garlerio.access.apps.musicplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a cursor. Subclasses bind one row at a time; the item id of
 * a row is read from the column named by {@link #getIdColumnName()}.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;
    private Cursor cursor;
    /**
     * Index of the id column in the current cursor, or -1 while there is no cursor.
     */
    private int idColumn = -1;
    private OnItemClickListener listener;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        // A null start cursor equals the null field, so swapCursor returns at once and idColumn
        // stays -1.
        swapCursor(cursor);
    }

    /**
     * Binds the row the cursor is moved to.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    protected abstract String getIdColumnName();

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // With no cursor the item count is 0, so this throws only when the requested position and
        // the cursor's rows disagree.
        if (cursor == null || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("No cursor row at position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            // Uses the column index found in swapCursor; a position outside the cursor gives
            // RecyclerView.NO_ID.
            return cursor.getLong(idColumn);
        }
        return RecyclerView.NO_ID;
    }

    public Context getContext() {
        return context;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    /**
     * Takes effect for view holders created afterwards.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows the new cursor and closes the one held before.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Shows the new cursor and returns the one held before without closing it (null if the same
     * cursor is passed again).
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the cursor already held changes nothing and returns null, so changeCursor never
        // closes a cursor that is still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        // Resolved once per cursor; getColumnIndexOrThrow throws when the cursor lacks the column
        // named by getIdColumnName.
        idColumn = newCursor == null ? -1 : newCursor.getColumnIndexOrThrow(getIdColumnName());
        // Refreshes the whole list, both for a new cursor and for none.
        notifyDataSetChanged();
        return old;
    }
}
