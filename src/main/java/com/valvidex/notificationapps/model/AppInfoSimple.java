/*
 * Holds an installed app as a display name plus a package name, and the package name is the key
 * under which BaseItem stores its click count. The parcel carries only those two strings, so id,
 * isChecked and clickCount come back at their defaults after unparceling.
 */
package com.valvidex.notificationapps.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfoSimple extends BaseItem implements Parcelable {

    public String packageName = "";

    public AppInfoSimple() {
        super();
    }

    public AppInfoSimple(String appName, String packageName) {
        this.name = appName;
        this.packageName = packageName;
    }

    @Override
    public String getUniqueId() {
        return packageName;
    }

    public static final Creator<AppInfoSimple> CREATOR = new Creator<AppInfoSimple>() {
        @Override
        public AppInfoSimple createFromParcel(Parcel in) {
            return new AppInfoSimple(in);
        }

        @Override
        public AppInfoSimple[] newArray(int size) {
            return new AppInfoSimple[size];
        }
    };

    /**
     * Reads the strings in the same order writeToParcel writes them. Swapping either side would
     * put the package name into name.
     */
    private AppInfoSimple(Parcel in) {
        name = in.readString();
        packageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(packageName);
    }

}
