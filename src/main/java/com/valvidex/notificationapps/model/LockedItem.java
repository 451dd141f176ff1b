/*
 * A list entry with a locked flag and an icon resource, starting locked with the lock drawable.
 * The parcel holds isLocked, iconResId, name, isChecked and clickCount in that order but not id,
 * so id reads back as 0. LockedItem keeps BaseItem's empty getUniqueId, so the click-count helpers
 * have no key for it.
 */
package com.valvidex.notificationapps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvidex.notificationapps.R;

public class LockedItem extends BaseItem implements Parcelable {

    public boolean isLocked = true;

    public int iconResId = R.drawable.ic_action_lock;

    public LockedItem() {
    }

    /**
     * Does not call BaseItem's parcel constructor, because this parcel's field order differs from
     * BaseItem's.
     */
    private LockedItem(Parcel in) {
        isLocked = in.readByte() != 0;
        iconResId = in.readInt();
        name = in.readString();
        isChecked = in.readByte() != 0;
        clickCount = in.readLong();
    }

    public LockedItem(boolean isLocked, int iconResId) {
        this.isLocked = isLocked;
        this.iconResId = iconResId;
    }

    public static final Parcelable.Creator<LockedItem> CREATOR = new Parcelable.Creator<LockedItem>() {
        @Override
        public LockedItem createFromParcel(Parcel source) {
            return new LockedItem(source);
        }

        @Override
        public LockedItem[] newArray(int size) {
            return new LockedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.iconResId);
        dest.writeString(this.name);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeLong(this.clickCount);
    }

}
