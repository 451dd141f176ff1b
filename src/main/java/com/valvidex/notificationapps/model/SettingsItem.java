/*
 * A toggle in the settings list, holding a state value, an icon resource, a settingType string and
 * an optional ProfilesObject. Its click-count key is the profile ID when a profile is attached and
 * the settingType otherwise, so two items of the same type with different profiles keep separate
 * counts.
 */
package com.valvidex.notificationapps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsItem extends BaseItem implements Parcelable {

    public int state;
    public int iconResId;
    public String settingType;
    public ProfilesObject profile;

    public SettingsItem(String name, int iconResId, String settingType, int state) {
        this.name = name;
        this.iconResId = iconResId;
        this.settingType = settingType;
        this.state = state;
    }

    @Override
    public String getUniqueId() {
        return profile != null ? profile.profileID : settingType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.settingType);
        dest.writeInt(this.state);
        dest.writeInt(this.iconResId);
        // writeParcelable accepts a null profile, and the reader gets null back. The profile is
        // nested, so it is read with ProfilesObject's class loader.
        dest.writeParcelable(this.profile, 0);
        dest.writeString(this.name);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read in writeToParcel's order. clickCount and id are not carried and come back as 0.
     */
    private SettingsItem(Parcel in) {
        this.settingType = in.readString();
        this.state = in.readInt();
        this.iconResId = in.readInt();
        this.profile = in.readParcelable(ProfilesObject.class.getClassLoader());
        this.name = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SettingsItem> CREATOR = new Parcelable.Creator<SettingsItem>() {
        @Override
        public SettingsItem createFromParcel(Parcel source) {
            return new SettingsItem(source);
        }

        @Override
        public SettingsItem[] newArray(int size) {
            return new SettingsItem[size];
        }
    };

}
