/*
 * Opens the fentetec.db database at version 1 and creates the ScanLog table through
 * ScanLog.createTable when the file is first made. It also offers static cursor readers that look
 * columns up by name and fall back to 0 or "" when a column is absent or the read fails.
 */
package com.fentetec.android.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.model.ScanLog;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLiteHelper";

    public static final String DATABASE_NAME = "fentetec.db";
    public static final int DATABASE_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        ScanLog.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Exceptions from the statement are discarded, so the caller receives no signal of failure.
     */
    private void execSQL(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * getColumnIndex returns -1 for an unknown column name, which leaves the default 0; getLong
     * below follows the same rule.
     */
    public static int getInt(Cursor cursor, String column) {
        int value = 0;
        try {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex > -1) {
                value = cursor.getInt(columnIndex);
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static long getLong(Cursor cursor, String column) {
        long value = 0;
        try {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex > -1) {
                value = cursor.getLong(columnIndex);
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static String getString(Cursor cursor, String column) {
        String value = "";
        try {
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex > -1) {
                value = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
        }
        // Any value that StringHelper.isEmpty reports as empty is replaced by "", so callers
        // receive "" whether the column was missing, unreadable or empty.
        if(StringHelper.isEmpty(value)) value = "";
        return value;
    }
}
