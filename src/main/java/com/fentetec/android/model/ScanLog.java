/*
 * Represents one scan attempt as a row of the SQLite table named by TABLE_NAME. A new entry is
 * built from an action's id, uuid and success flag, with user_id, device_id and device_uuid taken
 * from CachedData, the current time stamped in, and is_synced set false. prepareContentValue turns
 * the entry into ContentValues for writing, and the Cursor constructor rebuilds one from a stored
 * row through readFromCursor. createTable has to run on the database before rows are written or
 * read.
 */
package com.fentetec.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentetec.android.common.cache.CachedData;
import com.fentetec.android.common.db.SQLiteHelper;
import com.fentetec.android.common.utils.TimeHelper;

import java.io.Serializable;

public class ScanLog implements Serializable {
    public static final String TABLE_NAME = "ScanLog";
    /**
     * The single "*" selects every column, so a query returns all the fields that readFromCursor
     * expects.
     */
    public static final String[] COLUMN = {"*"};

    public int id;
    public int user_id;
    public int device_id;
    public String device_uuid;
    public int action_id;
    public String action_uuid;
    public boolean is_success;
    public long timestamp;
    public boolean is_synced;

    public ScanLog(Cursor c) {
        readFromCursor(c);
    }

    public ScanLog(int action_id, String action_uuid, boolean is_success) {
        // When a cache entry is missing, the ids become 0 and device_uuid becomes an empty string.
        this.user_id = CachedData.getInt("user_id", 0);
        this.device_id = CachedData.getInt("device_id", 0);
        this.device_uuid = CachedData.getString("device_uuid", "");
        this.action_id = action_id;
        this.action_uuid = action_uuid;
        this.is_success = is_success;
        this.timestamp = TimeHelper.getCurrentTimestamp();
        // id stays 0 here, because prepareContentValue leaves it out and the database assigns it
        // on insert; it is only filled when the row is read back.
        this.is_synced = false;
    }

    /**
     * IF NOT EXISTS lets this run on every open without touching an existing table or its rows.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    "id" + " INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "user_id" + " INTEGER DEFAULT 0," +
                    "device_id" + " INTEGER DEFAULT 0," +
                    "device_uuid" + " VARCHAR(50)," +
                    "action_id" + " INTEGER DEFAULT 0," +
                    "action_uuid" + " VARCHAR(50)," +
                    "is_success" + " INTEGER DEFAULT 0," +
                    "timestamp" + " BIGINT DEFAULT 0," +
                    "is_synced" + " INTEGER DEFAULT 0" +
                    ")";
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public ContentValues prepareContentValue() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", user_id);
        contentValues.put("device_id", device_id);
        contentValues.put("device_uuid", device_uuid);
        contentValues.put("action_id", action_id);
        contentValues.put("action_uuid", action_uuid);
        // ContentValues stores the booleans as 1 or 0 in SQLite, and readFromCursor maps them back
        // by comparing with 1.
        contentValues.put("is_success", is_success);
        contentValues.put("timestamp", timestamp);
        contentValues.put("is_synced", is_synced);
        return contentValues;
    }

    public void readFromCursor(Cursor c) {
        this.id = SQLiteHelper.getInt(c, "id");
        this.user_id = SQLiteHelper.getInt(c, "user_id");
        this.device_id = SQLiteHelper.getInt(c, "device_id");
        this.device_uuid = SQLiteHelper.getString(c, "device_uuid");
        this.action_id = SQLiteHelper.getInt(c, "action_id");
        this.action_uuid = SQLiteHelper.getString(c, "action_uuid");
        // Any stored value other than 1, including the column default 0, reads back as false.
        this.is_success = SQLiteHelper.getInt(c, "is_success") == 1;
        this.timestamp = SQLiteHelper.getInt(c, "timestamp");
        this.is_synced = SQLiteHelper.getInt(c, "is_synced") == 1;
    }
}
