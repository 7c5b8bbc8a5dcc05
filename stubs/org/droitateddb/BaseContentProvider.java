/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb;

import android.app.ActivityThread;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.droitateddb.schema.AbstractAttribute;
import org.droitateddb.schema.EntityInfo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Exposes one table of the app's database: content://<authority>/<uri part> is the whole table,
 * .../<id> one row by the id attribute.
 */
public abstract class BaseContentProvider extends ContentProvider {

    protected abstract String getAuthority();

    protected abstract EntityInfo getEntityInfo();

    protected abstract AbstractAttribute getIdAttribute();

    protected abstract String getEntityURIPart();

    /**
     * The provider URI of a table: content://<app package>.generated.provider.<table>/<table>, the
     * table name in lower case.
     */
    public static Uri uri(String tableName) {
        String name = tableName.toLowerCase(Locale.US);
        String generatedPackage = ActivityThread.currentApplication().getPackageName() + ".generated";
        return Uri.parse("content://" + generatedPackage + ".provider." + name + "/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = getIdAttribute().columnName() + " = ?";
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    /** The selection arguments, with the id of a row URI appended for the selection's last "?". */
    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return DbCreator.getInstance(getContext()).query(getEntityInfo().table(), projection, selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = DbCreator.getInstance(getContext()).database().delete(getEntityInfo().table(), selection(uri, selection), selectionArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = DbCreator.getInstance(getContext()).database().insertOrThrow(getEntityInfo().table(), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = DbCreator.getInstance(getContext()).database().update(getEntityInfo().table(), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (uri.getPathSegments().size() < 2 ? "dir" : "item") + "/" + getAuthority() + "." + getEntityURIPart();
    }
}
