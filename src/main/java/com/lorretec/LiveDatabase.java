/*
 * Keeps one text per key in the single SQLite table live_source, created on the database's first
 * open. put inserts or overwrites, so each key holds only its latest content. get returns that
 * content, or null when no row has the key. delete removes the rows that match a caller's where
 * clause and returns how many went.
 */
package com.lorretec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The last text each live source gave, under the source's own address; App opens it as dao. */
public class LiveDatabase extends SQLiteOpenHelper {
    public static LiveDatabase dao;

    public LiveDatabase(Context context) {
        super(context, "live.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on key is what lets put's CONFLICT_REPLACE overwrite an earlier row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE live_source (key TEXT PRIMARY KEY, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one so far.
    }

    public String get(String key) {
        try (Cursor cursor = getReadableDatabase().query("live_source", new String[]{"content"}, "key=?",
                new String[]{key}, null, null, null)) {
            // Only the first row is read; the primary key allows at most one.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void put(String key, String content) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("content", content);
        getWritableDatabase().insertWithOnConflict("live_source", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A null where clause deletes every row.
     */
    public int delete(String where, String[] args) {
        return getWritableDatabase().delete("live_source", where, args);
    }
}
