/*
 * Reads the device contacts provider to build contact items and to resolve a phone number to a
 * contact id and photo URI. getAllContacts walks every phone row that has a number. For each row
 * it calls fetchContactIdFromPhoneNumber and getContactPhotoUri, which issue more provider queries
 * per row, and then it drops duplicates. All queries go through the Context given to the
 * constructor.
 */
package com.valvidex.notificationapps.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valvidex.notificationapps.model.General;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ContactUtils {
	
	private Context mContext;
	public ContactUtils(Context context){
		mContext = context;
	}
	
	public ArrayList<General> getAllContacts() {
		ArrayList<General> personList = new ArrayList<>();
		
		String WHERE_PHONE_NUMBER_EXISTS = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=?";
		// The selection argument binds the value 1, so only rows whose HAS_PHONE_NUMBER flag is 1
		// return.
		String[] conditionParameters = new String[] { "1" };

		String SORT_BY = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
		
		// Columns are read by index: 0 is the phone row _ID, 1 the display name, 2 the number; the
		// fourth column is not read.
		String[] PROJECTION = new String[]{
				ContactsContract.CommonDataKinds.Phone._ID, 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone._ID};

		Cursor managedCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PROJECTION,
				WHERE_PHONE_NUMBER_EXISTS, conditionParameters,
				SORT_BY);

		if (managedCursor != null) {
			while (managedCursor.moveToNext()) {
				// This is the phone data row id, not the contact id, which is looked up separately
				// from the number.
				long id = managedCursor.getLong(0);
				String name = managedCursor.getString(1);
				String phone = managedCursor.getString(2);

				General person = new General();
				person.id = id;
				person.name = name;
				person.phone = phone;
				person.contactId = fetchContactIdFromPhoneNumber(phone);
				person.type = General.CONTACT;

				Uri photoUri = getContactPhotoUri(mContext, phone);
				if(photoUri != null) {
					person.photoUri = photoUri.toString();
				}

				personList.add(person);
			}
			managedCursor.close();
		}
		
		// The result follows the TreeSet comparator's order rather than the query's SORT_BY order.
		return removeDuplicates(personList);
	}

	private ArrayList<General> removeDuplicates(List<General> list){

		// Set of all attributes on which you need to check duplicates
		Set<General> set  = new TreeSet<>(new Comparator<General>() {

			@Override
			public int compare(General o1, General o2) {
				return o1.compare(o1, o2);
			}
		});

		// TreeSet keeps the first element added when compare returns 0, so a later entry the
		// comparator treats as equal is dropped.
		set.addAll(list);

		return new ArrayList<>(set);
	}
	
	public String fetchContactIdFromPhoneNumber(String phoneNumber) {
	    // Uri.encode keeps characters such as spaces or + in the number from breaking the path
	    // segment.
	    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	            Uri.encode(phoneNumber));
	    Cursor cursor = mContext.getContentResolver().query(uri,
	            new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
	    String contactId = "";
	    if (cursor != null && cursor.moveToFirst()) {
	        // When several contacts match, the loop leaves the last match's id.
	        do {
	            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	
	        } while (cursor.moveToNext());
	    }
	    if (cursor != null) {
	        cursor.close();
	    }
	    // Returns an empty string when the lookup finds nothing or the cursor is null.
	    return contactId;
	}
	
	/**
	 * Returns the contact's photo directory URI only after confirming a Photo data row exists; no
	 * row, a null cursor or any exception gives null.
	 */
	public Uri getPhotoUri(long contactId) {
	    try {
	        ContentResolver contentResolver = mContext.getContentResolver();
	
	        Cursor cursor = contentResolver
	                .query(ContactsContract.Data.CONTENT_URI,
	                        null,
	                        ContactsContract.Data.CONTACT_ID + "=" + contactId
	                                + " AND "
	                                + ContactsContract.Data.MIMETYPE + "='"
	                                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
	
	        if (cursor != null) {
	            if (!cursor.moveToFirst()) {
	                cursor.close();
	                return null; // no photo
	            }
	        } else {
	            return null; // error in cursor process
	        }
	        cursor.close();
	
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	
	    // For contact id 42 this yields the Contacts content URI with /42/photo appended.
	    Uri person = ContentUris.withAppendedId(
	            ContactsContract.Contacts.CONTENT_URI, contactId);
	    return Uri.withAppendedPath(person,
	            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}
	
	/**
	 * Chains the two lookups: an empty id, or one that is not a valid long, leaves the result
	 * null.
	 */
	public Uri getContactPhotoUri(Context context, String phone){
        ContactUtils utils = new ContactUtils(context);
        String contactId = utils.fetchContactIdFromPhoneNumber(phone);
        Uri imagePath = null;
        if(!TextUtils.isEmpty(contactId)) {
            try {
                imagePath = utils.getPhotoUri(Long.parseLong(contactId));
            } catch (NumberFormatException e) {}
        }
        return imagePath;
    }
}
