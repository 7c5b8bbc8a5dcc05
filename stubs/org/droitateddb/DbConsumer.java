/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb;

import android.database.sqlite.SQLiteDatabase;

public interface DbConsumer {
    void consume(SQLiteDatabase db);
}
