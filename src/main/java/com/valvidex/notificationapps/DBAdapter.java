/*
 * Stores General items of every type in a single SQLite table, where a type column tells them
 * apart and an autoincrement _id keys each row. The constructor only builds a SQLiteOpenHelper.
 * open() must run before any insert, update, delete or query, because it assigns the db handle
 * they all use; close() releases it through the helper. Rows can be inserted with a
 * database-assigned id, updated or deleted by id, read or deleted by position, or read all at
 * once. Every read maps the cursor's fixed column order onto the fields of General.
 */
package com.valvidex.notificationapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.Logger;

import java.util.ArrayList;

public class DBAdapter {
    private static final String ID = "_id";
    private static final String NAME = "_name";
    private static final String VB_ID = "_vb_id";
    private static final String ICON = "_icon";
    private static final String PHONE = "_phone";
    private static final String CONTACT_ID = "_contact_id";
    private static final String PHOTO_URI = "_photo_uri";
    private static final String PACKAGE_NAME = "_package_name";
    private static final String POSITION = "_position";
    private static final String TYPE = "_type";
    public static final String DATABASE_NAME = "ItemDatabase";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here only
     * re-runs the create statement.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String ITEM_TABLE = "ItemsTable";
    // create a table
    private final static String CREATE_ITEM_TABLE = "create table " + ITEM_TABLE +
            " (" + ID + " integer primary key autoincrement, " +
            NAME + " text null, " + VB_ID + " integer, " +
            ICON + " text null, "
            + PHONE + " text null, " + CONTACT_ID + " text null, "
            + PHOTO_URI + " text null, "
            + PACKAGE_NAME + " text null, " + POSITION + " integer, " + TYPE
            + " integer);";

    /**
     * Stays null until open() succeeds; every read and write method dereferences it.
     */
    private SQLiteDatabase db;
    private DatabaseHelper DBHelper;

    /**
     * Fails at construction with a clear message rather than later inside SQLiteOpenHelper.
     */
    public DBAdapter(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("Context for DBAdapter was null");
        }
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Errors from getWritableDatabase are only logged, so the method still returns this with db
     * unassigned. Returning this lets callers chain new DBAdapter(context).open().
     */
    public DBAdapter open() {
        try {
            db = DBHelper.getWritableDatabase();
        } catch (Exception e) {
            Logger.e("OPEN DB ERROR: " + e);
        }
        return this;
    }

    /**
     * After this the db field still refers to the closed database, so call open() again before
     * further reads or writes.
     */
    public void close() {
        DBHelper.close();
    }

    public void updateItem(General info) {
        updateItem(info.id, info.vbId, info.name, info.icon, info.phone,
                info.contactId, info.photoUri, info.packageName, info.position,
                info.type);
    }

    /**
     * Overwrites every column of the row whose _id equals id, writing _id back with its own value.
     * If no row matches, nothing changes and the update count is discarded.
     */
    public void updateItem(long id, long vb_id, String name, String icon, String phone, String contact_id,
                           String photo_uri, String package_name, int position, int type) {
        final ContentValues rowValue = new ContentValues();
        rowValue.put(ID, id);
        rowValue.put(VB_ID, vb_id);
        rowValue.put(NAME, name);
        rowValue.put(ICON, icon);
        rowValue.put(PHONE, phone);
        rowValue.put(CONTACT_ID, contact_id);
        rowValue.put(PHOTO_URI, photo_uri);
        rowValue.put(PACKAGE_NAME, package_name);
        rowValue.put(POSITION, position);
        rowValue.put(TYPE, type);

        db.update(ITEM_TABLE, rowValue, ID + " = ?",
                new String[]{Long.toString(id)});
    }

    public void insertItem(General info) {
        insertItem(info.vbId, info.name, info.icon, info.phone, info.contactId,
                info.photoUri, info.packageName, info.position, info.type);
    }

    // insert without id
    public void insertItem(long vb_id, String name, String icon, String phone, String contact_id,
                           String photo_uri, String package_name, int position, int type) {
        // _id is left out so SQLite's autoincrement assigns it. The new row id returned by insert
        // is discarded, so callers do not learn it here.
        ContentValues values = new ContentValues();
        values.put(VB_ID, vb_id);
        values.put(NAME, name);
        values.put(ICON, icon);
        values.put(PHONE, phone);
        values.put(CONTACT_ID, contact_id);
        values.put(PHOTO_URI, photo_uri);
        values.put(PACKAGE_NAME, package_name);
        values.put(POSITION, position);
        values.put(TYPE, type);

        db.insert(ITEM_TABLE, null, values);
    }

    // delete by id
    public int deleteItem(long id) {
        // Returns the number of rows removed: 0 when the id is absent, at most 1 since _id is the
        // primary key.
        return db.delete(ITEM_TABLE, ID + " = ?",
                new String[]{Long.toString(id)});
    }

    // delete by position
    public int deleteItemByPosition(int position) {
        // The filter ignores the type column, so every row at this position is removed, whatever
        // its type, and the count of all of them is returned.
        return db.delete(ITEM_TABLE, POSITION + " = ?",
                new String[]{Integer.toString(position)});
    }

    // get an item
    @Nullable
    public General getItem(long id) {
        // Returns null when no row has this id or when the query throws. Column indices 0 to 9
        // follow the order of the projection array.
        General info = null;
        try {
            Cursor cursor = db.query(ITEM_TABLE, new String[]{ID, VB_ID, NAME, ICON, PHONE,
                            CONTACT_ID, PHOTO_URI, PACKAGE_NAME, POSITION, TYPE},
                    ID + " = ?", new String[]{Long.toString(id)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) { // could be empty, so check
                    info = new General();
                    info.id = cursor.getLong(0);
                    info.vbId = cursor.getLong(1);
                    info.name = cursor.getString(2);
                    info.icon = cursor.getString(3);
                    info.phone = cursor.getString(4);
                    info.contactId = cursor.getString(5);
                    info.photoUri = cursor.getString(6);
                    info.packageName = cursor.getString(7);
                    info.position = cursor.getInt(8);
                    info.type = cursor.getInt(9);

                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    // get an item by position
    @Nullable
    public General getItemByPosition(int position) {
        // Only the first matching row is read. Positions are not unique across types and the query
        // has no ORDER BY, so which row wins when several share a position is up to SQLite.
        General info = null;
        try {
            Cursor cursor = db.query(ITEM_TABLE, new String[]{ID, VB_ID, NAME, ICON, PHONE,
                            CONTACT_ID, PHOTO_URI, PACKAGE_NAME, POSITION, TYPE},
                    POSITION + " = ?",
                    new String[]{Integer.toString(position)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) { // could be empty, so check
                    info = new General();
                    info.id = cursor.getLong(0);
                    info.vbId = cursor.getLong(1);
                    info.name = cursor.getString(2);
                    info.icon = cursor.getString(3);
                    info.phone = cursor.getString(4);
                    info.contactId = cursor.getString(5);
                    info.photoUri = cursor.getString(6);
                    info.packageName = cursor.getString(7);
                    info.position = cursor.getInt(8);
                    info.type = cursor.getInt(9);

                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    // get all the items
    @NonNull
    public ArrayList<General> getItems() {
        // 30 is only an initial capacity; the list grows as rows are added.
        ArrayList<General> values = new ArrayList<>(30);
        try {
            Cursor cursor = db.query(ITEM_TABLE, new String[]{ID, VB_ID, NAME, ICON, PHONE,
                            CONTACT_ID, PHOTO_URI, PACKAGE_NAME, POSITION, TYPE}, null, null, null,
                    null, null);
            // An empty table or a null cursor skips the loop and yields an empty list, never null.
            if (cursor != null && cursor.moveToFirst()) {
                // could be empty, so check
                do {
                    General info = new General();
                    info.id = cursor.getLong(0);
                    info.vbId = cursor.getLong(1);
                    info.name = cursor.getString(2);
                    info.icon = cursor.getString(3);
                    info.phone = cursor.getString(4);
                    info.contactId = cursor.getString(5);
                    info.photoUri = cursor.getString(6);
                    info.packageName = cursor.getString(7);
                    info.position = cursor.getInt(8);
                    info.type = cursor.getInt(9);

                    values.add(info);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            // A failure part-way keeps the items already added, so the caller gets a partial list.
            Logger.e("Error with getItems() " + e);
        }
        return values;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // If the table already exists this throws SQLException, which is logged here
                // rather than propagated.
                db.execSQL(CREATE_ITEM_TABLE);
            } catch (SQLException e) {
                Logger.e("CREATE DB ERROR: " + e);
            }
        }

        /**
         * Only re-runs onCreate. On an existing table the create statement fails and is logged, so
         * old rows stay in place and the schema is unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // TODO: retain data if db was updated or wipe it?
            onCreate(db);
        }
    }
}
