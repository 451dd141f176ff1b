/*
 * Carries the same contact fields as Contact except the photo Uri, and the two classes copy into
 * each other through setPersonItems. Its click-count key is contactId, so when contactId is null
 * BaseItem's count helpers return 0 and save nothing.
 */
package com.valvidex.notificationapps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfoSimple extends BaseItem implements Parcelable {

    /**
     * As in Contact, this String id hides BaseItem's long id.
     */
    public String id = "", phone = "";
    public String contactId;

    public ContactInfoSimple() {
    }

    public void setPersonItems(Contact p) {
        id = p.id;
        name = p.name;
        phone = p.phone;
        contactId = p.contactId;
        isChecked = p.isChecked;
    }

    public void setPersonItems(ContactInfoSimple p) {
        id = p.id;
        name = p.name;
        phone = p.phone;
        contactId = p.contactId;
        isChecked = p.isChecked;
    }

    @Override
    public String getUniqueId() {
        return contactId;
    }

    public static final Creator<ContactInfoSimple> CREATOR = new Creator<ContactInfoSimple>() {
        @Override
        public ContactInfoSimple createFromParcel(Parcel source) {
            return new ContactInfoSimple(source);
        }

        @Override
        public ContactInfoSimple[] newArray(int size) {
            return new ContactInfoSimple[size];
        }
    };

    /**
     * Must follow writeToParcel's order: id, phone, contactId, name, isChecked. clickCount is not
     * carried.
     */
    private ContactInfoSimple(Parcel in) {
        id = in.readString();
        phone = in.readString();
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
        dest.writeString(this.contactId);
        dest.writeString(this.name);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

}
