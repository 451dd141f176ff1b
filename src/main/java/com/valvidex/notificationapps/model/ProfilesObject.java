/*
 * A plain holder for a profile's id, name and icon strings, built either from cursor rows or from
 * a parcel.
 */
package com.valvidex.notificationapps.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProfilesObject implements Parcelable {

    public String profileID = "", profileName = "", profileIcon = "";

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    private ProfilesObject(Parcel in) {
        profileID = in.readString();
        profileName = in.readString();
        profileIcon = in.readString();
    }

    public ProfilesObject(String profileID, String profileName, String profileIcon) {
        this.profileID = profileID;
        this.profileName = profileName;
        this.profileIcon = profileIcon;
    }

    /**
     * Turns each row into a profile, taking column 0 as the id, column 1 as the name and column 2
     * as the icon, so the query must select them in that order. An empty cursor gives an empty
     * list. The cursor ends up past its last row, and this method does not close it.
     */
    public static ArrayList<ProfilesObject> getProfiles(Cursor c) {
        ArrayList<ProfilesObject> profiles = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                ProfilesObject s = new ProfilesObject(c.getString(0), c.getString(1), c.getString(2));

                profiles.add(s);
            } while (c.moveToNext());
        }

        return profiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfilesObject> CREATOR = new Creator<ProfilesObject>() {
        @Override
        public ProfilesObject createFromParcel(Parcel in) {
            return new ProfilesObject(in);
        }

        @Override
        public ProfilesObject[] newArray(int size) {
            return new ProfilesObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(profileID);
        parcel.writeString(profileName);
        parcel.writeString(profileIcon);
    }

}
