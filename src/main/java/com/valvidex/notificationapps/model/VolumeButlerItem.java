/*
 * A Volume Butler profile shown as a list item: the numeric profile id becomes BaseItem's long id,
 * and the icon is kept as a string. getProfiles builds items from cursor rows the same way
 * ProfilesObject does. getUniqueId is not overridden, so the click-count helpers have no key for
 * these items.
 */
package com.valvidex.notificationapps.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VolumeButlerItem extends BaseItem implements Parcelable {

    public String icon = "";

    public VolumeButlerItem(String profileId, String profileName, String profileIcon) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric profileId, and
        // "12" gives id 12.
        this.id = Integer.parseInt(profileId);
        this.name = profileName;
        this.icon = profileIcon;
    }

    /**
     * Columns 0, 1 and 2 are the id, name and icon. An empty cursor gives an empty list.
     */
    public static ArrayList<VolumeButlerItem> getProfiles(Cursor c) {
        ArrayList<VolumeButlerItem> profiles = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                VolumeButlerItem s = new VolumeButlerItem(c.getString(0), c.getString(1), c.getString(2));

                profiles.add(s);
            } while (c.moveToNext());
        }

        return profiles;
    }

    /**
     * BaseItem's fields come first and icon last, matching writeToParcel, which calls super before
     * it writes icon.
     */
    protected VolumeButlerItem(Parcel in) {
        super(in);
        this.icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.icon);
    }

    public static final Creator<VolumeButlerItem> CREATOR = new Creator<VolumeButlerItem>() {
        @Override
        public VolumeButlerItem createFromParcel(Parcel in) {
            return new VolumeButlerItem(in);
        }

        @Override
        public VolumeButlerItem[] newArray(int size) {
            return new VolumeButlerItem[size];
        }
    };
}
