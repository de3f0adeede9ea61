/*
 * Opens the app's SQLite database, opusplayer.db at version 1, through SQLiteAssetHelper, which
 * supplies it from a copy packaged in the app's assets.
 */
package com.ElteTra.opusmediaplayer.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {

    public static final String DATABASE_NAME = "opusplayer.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
