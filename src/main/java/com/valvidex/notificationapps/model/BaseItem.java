/*
 * Base for the selectable list items: a name, a checked flag and a click count kept in Prefs under
 * the key that getUniqueId returns. Subclasses override getUniqueId to choose their key.
 * setClickCount copies the stored value into the field, while incrementClickCount raises the
 * stored value without touching any item in memory.
 */
package com.valvidex.notificationapps.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valvidex.notificationapps.utils.Prefs;

public class BaseItem implements Parcelable {

    /**
     * Transient, so Gson leaves it out of the saved lists, where the String id of the contact
     * classes takes the name "id".
     */
    public transient long id;
    public String name = "";
    public boolean isChecked;
    public long clickCount = 0;

    public BaseItem() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. A subclass that calls this
     * constructor must write and read its own fields after these.
     */
    protected BaseItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        isChecked = in.readByte() != 0;
        clickCount = in.readLong();
    }

    /**
     * Leaves clickCount unchanged when the key is null or empty, as it is for the base class,
     * whose getUniqueId returns an empty string.
     */
    public void setClickCount(Context context) {
        String uniqueId = getUniqueId();
        if (!TextUtils.isEmpty(uniqueId)) {
            clickCount = getClickCount(context, uniqueId);
        }
    }

    /**
     * A key that was never saved yields 0L, the default passed to load.
     */
    public static long getClickCount(Context context, String uniqueId) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return Prefs.get(context).load(uniqueId, 0L);
        }
        return 0;
    }

    /**
     * Reads and then writes, so a stored 4 becomes 5. A null or empty key is ignored and nothing
     * is saved.
     */
    public static void incrementClickCount(Context context, String uniqueId) {
        if (!TextUtils.isEmpty(uniqueId)) {
            long prevCount = getClickCount(context, uniqueId);
            Prefs.get(context).save(uniqueId, prevCount + 1);
        }
    }

    public String getUniqueId() {
        return "";
    }

    @Override
    public String toString() {
        String sId = "ID: " + id;
        String sName = "NAME: " + name;
        String sUniqueId = "UNIQUE ID: " + getUniqueId();
        String sCount = "COUNT: " + clickCount;
        return "\n=========================\n" + sId + "\n" + sName + "\n" + sUniqueId + "\n" + sCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeLong(this.clickCount);
    }

}
