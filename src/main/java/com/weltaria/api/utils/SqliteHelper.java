/*
 * Keeps one process-wide SQLite helper over a database with two tables, one for the ads' JSON and
 * one for tracking hits. The class only inserts rows, and each row is stamped with the current
 * time in milliseconds. Callers reach it through getInstance, and each insert method opens the
 * writable database on every call.
 */
package com.weltaria.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The API ads' local record: the ads the server answered, and (debug builds) the tracking hits.
 */
public class SqliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_ADS = "api_ads";
    public static final String TABLE_TRACK = "api_track";

    private static SqliteHelper instance;

    private SqliteHelper(Context context) {
        // Schema version 1 with an empty onUpgrade: raising the version would leave the existing
        // tables unchanged.
        super(context, "dbt_api.db", null, 1);
    }

    public static synchronized SqliteHelper getInstance(Context context) {
        // The synchronized method keeps two threads from creating two helpers, and the application
        // context keeps an activity from being held.
        if (instance == null) {
            instance = new SqliteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ADS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, adid INTEGER, type TEXT, json TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_TRACK + " (id INTEGER PRIMARY KEY AUTOINCREMENT, adid INTEGER, track_id TEXT, track_type TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertAdData(int adid, String type, String json) {
        ContentValues values = new ContentValues();
        values.put("adid", adid);
        values.put("type", type);
        values.put("json", json);
        values.put("time", System.currentTimeMillis());
        // SQLiteDatabase.insert signals a failed write by returning -1, not by throwing.
        getWritableDatabase().insert(TABLE_ADS, null, values);
    }

    public void insertTrackData(int adId, String trackId, String trackType) {
        ContentValues values = new ContentValues();
        values.put("adid", adId);
        values.put("track_id", trackId);
        values.put("track_type", trackType);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE_TRACK, null, values);
    }
}
