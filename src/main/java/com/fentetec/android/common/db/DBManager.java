/*
 * Stores scan logs in a local SQLite table and tracks which ones have been synced. init builds the
 * single instance, which opens a writable database through SQLiteHelper; that helper creates the
 * ScanLog table the first time the file is made. getInstance returns null until init has run.
 * Writes run inside a transaction and report true when no exception was thrown. Reads build
 * ScanLog objects from cursor rows and swallow errors, returning empty or null results.
 */
package com.fentetec.android.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentetec.android.model.ScanLog;

import java.util.List;

public class DBManager {
    public static final String TAG = "DBManager";

    private static DBManager instance;

    /**
     * Each call replaces the instance with a new one backed by a fresh helper.
     */
    public static void init(Context context) {
        instance = new DBManager(context);
    }

    public static synchronized DBManager getInstance() {
        return instance;
    }

    private SQLiteHelper helper = null;
    public SQLiteDatabase db = null;

    private DBManager(Context context) {
        helper = new SQLiteHelper(context);
        // The database file is created or opened here, during construction, on the calling thread.
        db = helper.getWritableDatabase();
    }

    /**
     * return true takes effect only after the finally block ends the transaction; an exception
     * skips setTransactionSuccessful, so endTransaction rolls back and false is returned. The row
     * id from insert is not examined.
     */
    private boolean insertData(String table, ContentValues contentValues) {
        try {
            db.beginTransaction();
            db.insert(table, null, contentValues);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return false;
    }

    private boolean deleteData(String table, long id) {
        try {
            db.beginTransaction();
            db.delete(table, "id=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return false;
    }

    private boolean updateData(String table, ContentValues contentValues, long id) {
        try {
            db.beginTransaction();
            db.update(table, contentValues, "id=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return false;
    }

    public boolean addLog(ScanLog item) {
        return insertData("ScanLog", item.prepareContentValue());
    }

    /**
     * Fills the caller's list in place; it is emptied first, so after a query error it holds only
     * the rows read before the error, or none.
     */
    public void getSyncLogs(List<ScanLog> logs) {
        logs.clear();
        Cursor cursor = null;
        try {
            // Rows whose is_synced is NULL do not satisfy != 1 in SQL and are not returned.
            cursor = db.query("ScanLog", ScanLog.COLUMN, "is_synced!=1",
                    null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                logs.add(new ScanLog(cursor));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean setLogSynced(int id) {
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // The boolean true is stored by SQLite as 1, which is exactly what the is_synced!=1
            // filter in getSyncLogs excludes.
            values.put("is_synced", true);
            db.update("ScanLog", values, "id=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Orders by id descending with limit 1, so the row with the highest id for that action wins;
     * returns null when no row exists or the query fails.
     */
    public ScanLog getLastLog(int actionId) {
        ScanLog item = null;
        Cursor cursor = null;
        try {
            cursor = db.query("ScanLog", ScanLog.COLUMN, "action_id=?",
                    new String[]{String.valueOf(actionId)},
                    null, null, "id DESC", "1");
            if (cursor != null && cursor.moveToNext()) {
                item = new ScanLog(cursor);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }
}
