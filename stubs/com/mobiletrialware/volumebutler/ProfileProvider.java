/*
 * Stand-in for the Volume Butler app's profile provider (authority com.valvidex), another app that
 * Robolectric does not have. It keeps the profiles inserted into it (_profileName, _profileIcon)
 * in an in-memory SQLite database and answers queries with the projection, selection and sort
 * order given; each profile gets its _id on insert.
 */
package com.mobiletrialware.volumebutler;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ProfileProvider extends ContentProvider {

    public static final String AUTHORITY = "com.valvidex";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, _profileName TEXT,"
                + " _profileIcon TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mDb.query("profiles", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insertOrThrow("profiles", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never updates profiles");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app never deletes profiles");
    }
}
