/*
 * Exposes the same external profile package as General items that the notification can show.
 * getVolumeButlerItems queries CONTENT_URI with projection, and makeGeneral turns each row into a
 * General of type VOLUME_BUTLER. getIcon later loads that item's icon name from the other
 * package's resources and tints it black for NotificationUtils.setIcon. The class also checks
 * whether the package is installed and opens its store page.
 */
package com.valvidex.notificationapps.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatDrawableManager;

import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.model.ProfilesObject;

import java.util.ArrayList;

public class VolumeButlerUtils {

    /**
     * The order matters, because makeGeneral reads the id as a long from column 0, the name from 1
     * and the icon name from 2.
     */
    private static String[] projection = new String[]{
            "_id", "_profileName", "_profileIcon"
    };

    private static final String PROFILE_ID = "_id";
    private static final String PROFILE_NAME = "_profileName";
    private static final String PROFILE_ICON = "_profileIcon";
    public static final String REQUEST_TO_APPLY_PROFILE =
            "com.mobiletrialware.volumebutler.REQUEST_TO_APPLY_PROFILE";
    public static final String APP_NAME_INTENT = "appName";
    public static final String PROFILE_ID_INTENT = "profileId";
    private static final String PACKAGE_NAME = "com.mobiletrialware.volumebutler";
    private static Uri CONTENT_URI = Uri.parse("content://com.valvidex");

    /**
     * Get all the profiles in Volume Butler.
     *
     * @return list with profiles, null if the query fails.
     */
    public static ArrayList<ProfilesObject> getVolumeButlerProfiles(
            ContentResolver contentResolver) {
        // Returns null when the query yields no cursor; ProfilesObject.getProfiles has to copy the
        // rows before the cursor is closed here, since the list outlives it.
        Cursor cursor =
                contentResolver.query(CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            // ProfilesObject reads the cursor, which is closed here.
            ArrayList<ProfilesObject> profiles = ProfilesObject.getProfiles(cursor);
            cursor.close();
            return profiles;
        }
        return null;
    }

    /**
     * Returns VB items
     *
     * @return list with profiles, empty if there are none.
     */
    @NonNull
    public static ArrayList<General> getVolumeButlerItems(
            ContentResolver contentResolver) {
        // This method never returns null: a missing cursor leaves the list empty, so callers can
        // iterate without a check.
        ArrayList<General> items = new ArrayList<>();
        Cursor cursor =
                contentResolver.query(CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            items.addAll(makeGeneral(cursor));
            cursor.close();
        }
        return items;
    }

    /**
     * Builds one General per row in cursor order and sets only vbId, name, icon and type; other
     * fields stay as new General() leaves them.
     */
    private static ArrayList<General> makeGeneral(Cursor cursor) {
        ArrayList<General> listItem = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                General general = new General();
                general.vbId = cursor.getLong(0);
                general.name = cursor.getString(1);
                general.icon = cursor.getString(2);
                general.type = General.VOLUME_BUTLER;
                listItem.add(general);
            } while (cursor.moveToNext());
        }
        return listItem;
    }

    /**
     * Adds the zz_ic_ prefix unless it is already there or the name is ic_launcher, so "mute"
     * becomes "zz_ic_mute". It then looks the name up as a drawable in the other package and tints
     * the result black with ColorUtil.colorIt. drawableResName must be non-null, because
     * startsWith is called on it, and when the package is missing the method logs the error and
     * returns null.
     */
    public static Drawable getIcon(Context context, String drawableResName) {
        Drawable profileIcon;
        try {
            Context volumeButlerContext = context.createPackageContext(PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY);
            if (!drawableResName.startsWith("zz_ic_") && !drawableResName.equals("ic_launcher")) {
                drawableResName = "zz_ic_" + drawableResName;
            }
            int resID = volumeButlerContext.getResources().getIdentifier(drawableResName, "drawable", PACKAGE_NAME);
            // A resolved id is loaded through AppCompatDrawableManager with the other package's
            // context, so the drawable comes from that package's resources.
            if (resID != 0) {
                // load the drawable through appcompat
                profileIcon = AppCompatDrawableManager.get().getDrawable(volumeButlerContext, resID);
                profileIcon = ColorUtil.colorIt(Color.BLACK, profileIcon);
            } else {
                Bitmap iconBitmap = BitmapFactory.decodeResource(volumeButlerContext.getResources(), resID);
                profileIcon = new BitmapDrawable(context.getResources(), iconBitmap);
                profileIcon = ColorUtil.colorIt(Color.BLACK, profileIcon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Utils.e("package name not found " + e.toString());
            profileIcon = null;
        }
        return profileIcon;
    }

    /**
     * Checks Volume Butler is Installed.
     *
     * @param context
     */
    public static boolean isVolumeButlerInstalled(Context context) {
        boolean isVolumeButlerInstalled;
        PackageManager packageManager = context.getPackageManager();

        try {
            // Only whether getPackageInfo throws NameNotFoundException matters here, and the
            // returned info is discarded.
            packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            isVolumeButlerInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isVolumeButlerInstalled = false;
        }

        return isVolumeButlerInstalled;
    }


    /**
     * Go to Volume Butler on PlayStore.
     *
     * @param context context
     */
    public static void goToVolumeButlerPlayStore(Context context) {
        // Opens the market: details page for PACKAGE_NAME and falls back to the https page when no
        // activity handles market:. No FLAG_ACTIVITY_NEW_TASK is added, so the context should be
        // an Activity.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
        }
    }
}
