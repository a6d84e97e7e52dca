/*
 * Gives every table helper the same SqlHelper for one database file at schema version 11.
 * Subclasses store the opened database in db before each operation.
 */
package cn.ixsario.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseSqlHelper {

    protected static final String DB_NAME = "edumobileteacher.db";
    protected static final int VERSION = 11;
    protected SQLiteDatabase db;
    protected SqlHelper dbHelper;


    protected BaseSqlHelper(Context context) {
        dbHelper = SqlHelper.getInstance(context, DB_NAME, null, VERSION);
    }

    /**
     * Maps a boolean to 1 or 0 for SQLite integer columns.
     */
    public int tranBoolean(boolean value) {
        return (value ? 1 : 0);
    }
}
