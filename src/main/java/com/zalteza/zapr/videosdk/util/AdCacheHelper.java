/*
 * Keeps one SQLite row per cached video file, keyed by its path, with the time the file was last
 * used. Writers add or refresh a row, or remove one row or a batch, and getAllCacheEntries returns
 * all rows newest first, so a caller can keep the newest files and drop the rest.
 */
package com.zalteza.zapr.videosdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Database of the cached video files and the time each was last used
 */
public class AdCacheHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zapr_ad_cache.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CACHE = "ad_cache";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_LAST_USED = "last_used";

    public AdCacheHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The path is the primary key, so a file has at most one row, and the time can't be null.
        db.execSQL("CREATE TABLE " + TABLE_CACHE + " (" + COLUMN_PATH + " TEXT PRIMARY KEY, "
                + COLUMN_LAST_USED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the file, or refreshes its time
     */
    public void updateCacheEntry(String path, long lastUsedTime) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        values.put(COLUMN_LAST_USED, lastUsedTime);
        // CONFLICT_REPLACE turns the insert into an upsert: a second call with the same path
        // replaces the row, so only the newer time stays.
        getWritableDatabase().insertWithOnConflict(TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteCacheEntry(String path) {
        getWritableDatabase().delete(TABLE_CACHE, COLUMN_PATH + " = ?", new String[]{path});
    }

    public void deleteCacheEntries(List<String> paths) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes commit together. If one throws, setTransactionSuccessful is skipped and
        // endTransaction rolls the whole batch back. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (String path : paths) {
                db.delete(TABLE_CACHE, COLUMN_PATH + " = ?", new String[]{path});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return path to last-used time of each cached file, newest first
     */
    public LinkedHashMap<String, Long> getAllCacheEntries() {
        LinkedHashMap<String, Long> cacheEntries = new LinkedHashMap<>();
        // Sorting by last_used DESC in SQL and filling a LinkedHashMap keeps that order for the
        // caller, e.g. times 1008 down to 1000. Rows with equal times come in no set order, and an
        // empty table gives an empty map.
        try (Cursor cursor = getReadableDatabase().query(TABLE_CACHE, new String[]{COLUMN_PATH, COLUMN_LAST_USED},
                null, null, null, null, COLUMN_LAST_USED + " DESC")) {
            while (cursor.moveToNext()) {
                cacheEntries.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        return cacheEntries;
    }
}
