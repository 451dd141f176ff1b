/*
 * A launchable shortcut described by a name, a target class and package, an icon id and the
 * resolved ResolveInfo. intentDataAsUri is not set by the constructor but serves as the
 * click-count key, so counts are read or saved only after a caller assigns it.
 */
package com.valvidex.notificationapps.model;

import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class ShortcutItem extends BaseItem implements Parcelable {

    public ResolveInfo info;
    public String className;
    public String packageName;
    public String intentDataAsUri;
    public int iconId;

    public ShortcutItem(String name, String className, String packageName, int iconId, ResolveInfo info) {
        this.name = name;
        this.className = className;
        this.packageName = packageName;
        this.iconId = iconId;
        this.info = info;
    }

    @Override
    public String getUniqueId() {
        // Null until intentDataAsUri is assigned, and BaseItem treats a null key as having no
        // count.
        return intentDataAsUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ResolveInfo is Parcelable, so it is nested whole here and read back with its own class
        // loader in the private constructor.
        dest.writeParcelable(this.info, 0);
        dest.writeString(this.className);
        dest.writeString(this.packageName);
        dest.writeInt(this.iconId);
        dest.writeString(this.intentDataAsUri);
        dest.writeString(this.name);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors the order of writeToParcel. clickCount and id are not carried, so both read back as
     * 0.
     */
    private ShortcutItem(Parcel in) {
        this.info = in.readParcelable(ResolveInfo.class.getClassLoader());
        this.className = in.readString();
        this.packageName = in.readString();
        this.iconId = in.readInt();
        this.intentDataAsUri = in.readString();
        this.name = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ShortcutItem> CREATOR = new Parcelable.Creator<ShortcutItem>() {
        @Override
        public ShortcutItem createFromParcel(Parcel source) {
            return new ShortcutItem(source);
        }

        @Override
        public ShortcutItem[] newArray(int size) {
            return new ShortcutItem[size];
        }
    };

}
