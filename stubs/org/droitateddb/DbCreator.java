/*
 * Stand-in for the droitatedDB library (not served): a small working replacement, see README.
 */
package org.droitateddb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.droitateddb.hooks.DbUpdate;

import java.lang.reflect.Field;

/**
 * Opens the app's SQLite database described by the generated interface {@code <package>.generated.DB}
 * (DB_NAME, DB_VERSION, each nested table interface's SQL_CREATION and SQL_INDEX_* statements,
 * DB_UPDATE_HOOK). One database stays open, so cursors handed out outlive the call.
 */
public class DbCreator {

    private static DbCreator instance;

    private final Context context;
    private final Class<?> dbClass;
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public static synchronized DbCreator getInstance(Context context) {
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != applicationContext) {
            instance = new DbCreator(applicationContext);
        }
        return instance;
    }

    private DbCreator(Context context) {
        this.context = context;
        String generatedPackage = context.getPackageName() + ".generated";
        try {
            dbClass = Class.forName(generatedPackage + ".DB");
            String name = (String) dbClass.getField("DB_NAME").get(null);
            int version = dbClass.getField("DB_VERSION").getInt(null);
            final String updateHook = (String) dbClass.getField("DB_UPDATE_HOOK").get(null);
            helper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    try {
                        ((DbUpdate) Class.forName(updateHook).newInstance()).onUpdate(db, oldVersion, newVersion);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("update hook " + updateHook, e);
                    }
                }
            };
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no generated DB in " + generatedPackage, e);
        }
    }

    private void createTables(SQLiteDatabase db) {
        try {
            for (Class<?> table : dbClass.getClasses()) {
                db.execSQL((String) table.getField("SQL_CREATION").get(null));
                for (Field field : table.getFields()) {
                    if (field.getName().startsWith("SQL_INDEX_")) {
                        db.execSQL((String) field.get(null));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The nested interface of DB whose TABLE_NAME is the given name, or null. */
    Class<?> tableInterface(String tableName) {
        for (Class<?> table : dbClass.getClasses()) {
            if (tableName.equals(constant(table, "TABLE_NAME"))) {
                return table;
            }
        }
        return null;
    }

    /** The table name of an entity class, from the nested interface whose CLASS_NAME names it. */
    String tableOf(Class<?> entityClass) {
        for (Class<?> table : dbClass.getClasses()) {
            if (entityClass.getName().equals(constant(table, "CLASS_NAME"))) {
                return (String) constant(table, "TABLE_NAME");
            }
        }
        throw new IllegalArgumentException("no table for " + entityClass);
    }

    static Object constant(Class<?> table, String name) {
        try {
            return table.getField(name).get(null);
        } catch (NoSuchFieldException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized SQLiteDatabase database() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public void consumeDatabase(DbConsumer consumer) {
        consumer.consume(database());
    }

    public <T> T functionOnDatabase(DbFunction<T> function) {
        return function.apply(database());
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql) {
        return database().rawQuery(sql, null);
    }
}
