package com.valvidex.notificationapps.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;

/**
 * An app with its icon. It keeps the package name as its click-count key, and it parcels as an
 * AppInfo of its own so that receivers can tell it apart; the icon is not parcelled.
 */
public class AppInfo extends AppInfoSimple {

    public Drawable icon;

    public AppInfo(AppInfoSimple app, Drawable icon) {
        this(app.name, app.packageName, icon, app.isChecked);
    }

    public AppInfo(String name, String packageName, Drawable icon, boolean isChecked) {
        super(name, packageName);
        this.icon = icon;
        this.isChecked = isChecked;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in.readString(), in.readString(), null, false);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
