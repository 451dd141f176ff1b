/*
 * Represents a phone contact in the list, with a phone number, a contactId used as the click-count
 * key and a photo Uri that is resolved on first use. The setPersonItems overloads copy fields from
 * another Contact or from a ContactInfoSimple, and the Context overload also resolves the photo
 * through ContactUtils. The parcel carries no clickCount, so it reads as 0 after unparceling until
 * setClickCount reloads it.
 */
package com.valvidex.notificationapps.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvidex.notificationapps.utils.ContactUtils;

public class Contact extends BaseItem implements Parcelable {

    /**
     * This String id hides the long id inherited from BaseItem, and code inside Contact reads and
     * writes this one.
     */
    public String id = "";
    public String phone = "";
    public Uri photoUri;
    public String contactId;

    public Contact() {
    }

    public void setPersonItems(Contact p) {
        id = p.id;
        name = p.name;
        phone = p.phone;
        contactId = p.contactId;
        isChecked = p.isChecked;
    }

    /**
     * Unlike the Contact overload, this one fills photoUri through getContactPhotoUri, which
     * returns any Uri this object already holds.
     */
    public void setPersonItems(Context context, ContactInfoSimple p) {
        id = p.id;
        name = p.name;
        phone = p.phone;
        contactId = p.contactId;
        isChecked = p.isChecked;
        photoUri = getContactPhotoUri(context);
    }

    @Override
    public String getUniqueId() {
        return contactId;
    }

    /**
     * Returns the cached Uri if there is one. Otherwise it looks the contact up by phone number,
     * parses the returned id as a long and caches the resulting photo Uri. An empty or non-numeric
     * id gives null and caches nothing, so the next call repeats the lookup.
     */
    public Uri getContactPhotoUri(Context context) {
        if (photoUri != null) {
            return photoUri;
        }
        ContactUtils contactUtils = new ContactUtils(context);
        String id = contactUtils.fetchContactIdFromPhoneNumber(phone);
        if (!TextUtils.isEmpty(id)) {
            try {
                photoUri = contactUtils.getPhotoUri(Long.parseLong(id));
                return photoUri;
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    private Contact(Parcel in) {
        id = in.readString();
        phone = in.readString();
        // A null Uri written by writeParcelable reads back as null here.
        photoUri = in.readParcelable(Uri.class.getClassLoader());
        contactId = in.readString();
        name = in.readString();
        isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.phone);
        dest.writeParcelable(this.photoUri, 0);
        dest.writeString(this.contactId);
        dest.writeString(this.name);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

}
