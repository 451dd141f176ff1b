/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It keeps the contacts and data rows inserted into it in an in-memory SQLite
 * database and answers the three queries that ContactUtils makes: phone rows, the lookup of a
 * phone number and a contact's data rows, with the projection, selection and sort order given.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int PHONE_LOOKUP = 4;

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        mMatcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        mMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        mMatcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT)");
        mDb.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, display_name, data1,"
                + " CAST(data1 IS NOT NULL AND data1 != '' AS INTEGER) AS has_phone_number"
                + " FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "'");
        mDb.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number"
                + " FROM phones");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table;
        switch (mMatcher.match(uri)) {
            case DATA:
                table = "data";
                break;
            case PHONES:
                table = "phones";
                break;
            case PHONE_LOOKUP:
                table = "phone_lookup";
                selection = DatabaseUtils.concatenateWhere("number = ?", selection);
                String[] number = {uri.getLastPathSegment()};
                selectionArgs = selectionArgs == null ? number
                        : DatabaseUtils.appendSelectionArgs(number, selectionArgs);
                break;
            default:
                table = "contacts";
                break;
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Contacts.CONTENT_URI takes a display_name, Data.CONTENT_URI a contact_id, mimetype and data1.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean contact = mMatcher.match(uri) == CONTACTS;
        long id = mDb.insertOrThrow(contact ? "contacts" : "data", null, values);
        return ContentUris.withAppendedId(contact ? ContactsContract.Contacts.CONTENT_URI
                : ContactsContract.Data.CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, unlike the platform contacts provider, which
        // returns the MIME type of contact and data rows.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws in this stub, whereas the platform provider updates the matching rows and
        // returns how many changed.
        throw new UnsupportedOperationException("The app never updates contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws in this stub, whereas the platform provider deletes the matching rows and
        // returns how many it removed.
        throw new UnsupportedOperationException("The app never deletes contacts");
    }
}
