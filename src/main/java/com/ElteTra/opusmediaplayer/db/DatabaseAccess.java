/*
 * Stores file paths in two SQLite tables, fav and recent, through one shared instance built on the
 * application context. Each list query reads the single path column into a new list. The handle
 * exists only between open() and close(), so every query or write needs open() to have run first.
 */
package com.ElteTra.opusmediaplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The favourite and recent paths kept in opusplayer.db. Callers open it before use and close it
 * after.
 */
public class DatabaseAccess {

    private static DatabaseAccess instance;
    private final Context context;
    private final DatabaseOpenHelper openHelper;
    private SQLiteDatabase database;

    private DatabaseAccess(Context context) {
        this.context = context;
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * One instance for the application.
     */
    public static DatabaseAccess getInstance(Context context) {
        // The instance keeps the application context, so every activity of the application reuses
        // it; a different application context replaces it along with its helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseAccess(context.getApplicationContext());
        }
        return instance;
    }

    public void open() {
        database = openHelper.getWritableDatabase();
    }

    public void close() {
        // Closing leaves the field pointing at the closed handle, so a later query needs open()
        // again.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Rowid order usually follows insertion, oldest favourite first.
     */
    public ArrayList<String> getAllfav() {
        return paths("SELECT path FROM fav ORDER BY rowid");
    }

    public boolean getfavourites(String path) {
        Cursor cursor = database.rawQuery("SELECT 1 FROM fav WHERE path = ?", new String[]{path});
        // The query returns a row only when the path is stored, so moveToFirst serves as the
        // membership test.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public void insertFav(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // With CONFLICT_IGNORE an insert that breaks a table constraint is skipped without an
        // error.
        database.insertWithOnConflict("fav", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteFav(String path) {
        database.delete("fav", "path = ?", new String[]{path});
    }

    /**
     * Newest first.
     */
    public ArrayList<String> getAllRecent() {
        return paths("SELECT path FROM recent ORDER BY id DESC");
    }

    /**
     * Puts path first in Recent; a path already there moves up rather than showing twice.
     */
    public void insertRecent(String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        // CONFLICT_REPLACE deletes a row that conflicts and inserts a new one, and the new row's
        // id is what getAllRecent sorts on.
        database.insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<String> paths(String query) {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            // Column 0 is the only selected column; a table with no rows gives an empty list,
            // never null.
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }
}
