/*
 * A flat record that can stand for an app, a contact or a Volume Butler profile, told apart by
 * type, which holds one of the four constants below. Two contacts are equal when their id and
 * phone match, and every other type falls back to Object identity. compare is a match test on
 * contact name and phone, returning 0 for a match and 1 otherwise.
 */
package com.valvidex.notificationapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvidex.notificationapps.utils.Logger;

import java.util.Comparator;

public class General implements Parcelable, Comparator<General> {

    public static final int APP = 1;
    public static final int CONTACT = 2;
    public static final int VOLUME_BUTLER = 3;
    public static final int NONE = 0;

    public long id;
    public long vbId;
    public String name;
    public String icon;
    public String phone;
    public String photoUri;
    public String contactId;
    public String packageName;

    /**
     * -1 means no position has been assigned, and NONE is the type until a caller sets one.
     */
    public int position = -1;
    public int type = NONE;

    public General() {
    }

    /**
     * Reads in writeToParcel's order: the two longs, then the six strings, then position and type.
     */
    protected General(Parcel in) {
        id = in.readLong();
        vbId = in.readLong();
        name = in.readString();
        icon = in.readString();
        phone = in.readString();
        photoUri = in.readString();
        contactId = in.readString();
        packageName = in.readString();
        position = in.readInt();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(vbId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(phone);
        dest.writeString(photoUri);
        dest.writeString(contactId);
        dest.writeString(packageName);
        dest.writeInt(position);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<General> CREATOR = new Parcelable.Creator<General>() {
        public General createFromParcel(Parcel in) {
            return new General(in);
        }

        public General[] newArray(int size) {
            return new General[size];
        }
    };

    @Override
    public boolean equals(Object object) {
        General item = (General) object;
        boolean equal;

        // Both sides must be CONTACT. The long ids must then match and both phones must be
        // non-null and equal: id 7 with phone "123" on each side gives true, while a null phone on
        // either side gives false.
        if (item.type == type && type == CONTACT) {
            Logger.d("Checking: " + name + " v " + item.name);
            Logger.d("Id " + id + " v " + item.id);
            equal = item.id == id && (item.phone != null) && (phone != null) && item.phone.equals(phone);
        } else {
            equal = super.equals(object);
        }
        return equal;
    }

    @Override
    public int compare(General lhs, General rhs) {
        // Returns 0 only when both items are CONTACT with equal non-null names and equal non-null
        // phones. Any other pair, including two identical apps, gives 1.
        return lhs.type == rhs.type && lhs.type == CONTACT
                && lhs.name != null && rhs.name != null && lhs.name.equals(rhs.name)
                && lhs.phone != null && rhs.phone != null && lhs.phone.equals(rhs.phone) ? 0 : 1;
    }

}
