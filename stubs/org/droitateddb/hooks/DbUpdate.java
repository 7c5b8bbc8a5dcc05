/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb.hooks;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpdate {
    void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
}
