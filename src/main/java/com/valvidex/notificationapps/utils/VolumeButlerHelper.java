/*
 * Works with an external profile app identified by VOLUME_BUTLER_PACKAGE_NAME. It checks that the
 * package is installed, reads its profiles from a content provider at CONTENT_URI, loads and tints
 * a profile drawable from that package's resources, and asks it by broadcast to apply a profile.
 * getVolumeButlerProfiles queries with PROJECTION and hands the cursor to getProfiles, which reads
 * columns by index, so the order of PROJECTION decides which value lands in which field.
 */
package com.valvidex.notificationapps.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valvidex.notificationapps.model.ProfilesObject;

import java.util.ArrayList;
import java.util.List;

public class VolumeButlerHelper {

    private static final String REQUEST_TO_APPLY_PROFILE = "com.mobiletrialware.volumebutler.REQUEST_TO_APPLY_PROFILE";
    private static final String PROFILE_ICON = "_profileIcon";
    private static final String VOLUME_BUTLER_PACKAGE_NAME = "com.mobiletrialware.volumebutler";
    private static Uri CONTENT_URI = Uri.parse("content://com.valvidex");
    /**
     * Column order matters here, because getProfiles reads id, name and icon as indexes 0, 1 and
     * 2.
     */
    private static String[] PROJECTION = new String[]{"_id", "_profileName", "_profileIcon"};
    private static final String PROFILE_ID = "_id";
    private static final String PROFILE_NAME = "_profileName";
    private static final String PROFILE_ID_INTENT = "profileId";
    private static final String APP_NAME_INTENT = "appName";

    /**
     * Send request to Volume Butler to apply a profile.
     *
     * @param context
     * @param profileObject the object Profile what receives.
     * @param yourAppName   your app name that send the request.
     */
    public static void requestToApplyProfile(Context context, ProfilesObject profileObject, String yourAppName) {
        // A null object or an empty id is dropped without notice, and no broadcast is sent for it.
        if (profileObject != null && !TextUtils.isEmpty(profileObject.profileID)) {
            requestToApplyProfile(context, profileObject.profileID, yourAppName);
        }
    }

    /**
     * Send request to Volume Butler to apply a profile.
     *
     * @param context
     * @param profileId   id of the profile that has to be applied by vb
     * @param yourAppName your app name that send the request.
     */
    public static void requestToApplyProfile(Context context, String profileId, String yourAppName) {
        // Implicit broadcast that carries the caller's app name and the profile id as extras under
        // APP_NAME_INTENT and PROFILE_ID_INTENT; nothing is checked or returned here.
        Intent settingsIntent = new Intent(REQUEST_TO_APPLY_PROFILE);
        settingsIntent.putExtra(APP_NAME_INTENT, yourAppName);
        settingsIntent.putExtra(PROFILE_ID_INTENT, profileId);
        context.sendBroadcast(settingsIntent);
    }

    /**
     * Get all the profiles in Volume Butler.
     *
     * @param contentResolver
     * @return list with profiles, null if the query fails.
     */
    public static List<ProfilesObject> getVolumeButlerProfiles(ContentResolver contentResolver) {
        // A null cursor, as the resolver gives when no provider answers CONTENT_URI, returns null,
        // while a provider with no rows gives an empty list; the cursor is closed only after
        // getProfiles has copied every row.
        Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION, null, null, null);
        if (cursor != null) {
            List<ProfilesObject> profiles = getProfiles(cursor);
            cursor.close();
            return profiles;
        }
        return null;
    }

    /**
     * Checks Volume Butler is Installed.
     *
     * @param context
     */
    public static boolean isVolumeButlerInstalled(Context context) {
        // Only whether getPackageInfo throws NameNotFoundException matters here, and the returned
        // info is discarded.
        boolean isVolumeButlerInstalled;
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(VOLUME_BUTLER_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            isVolumeButlerInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isVolumeButlerInstalled = false;
        }

        return isVolumeButlerInstalled;
    }

    /**
     * Loads a drawable by name from the other package's resources and tints it with colorToBeUsed.
     * Names without the zz_ic_ prefix get it added unless they are ic_launcher, so "bell" is
     * looked up as "zz_ic_bell". Returns null when the package isn't installed.
     */
    public static Drawable getProfileIcon(Context context, String drawableResName, int colorToBeUsed) {
        Drawable profileIcon = null;
        try {
            Context volumeButlerContext = context.createPackageContext(VOLUME_BUTLER_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            if (!drawableResName.startsWith("zz_ic_") && !drawableResName.equals("ic_launcher")) {
                drawableResName = "zz_ic_" + drawableResName;
            }
            int resID = volumeButlerContext.getResources().getIdentifier(drawableResName, "drawable", VOLUME_BUTLER_PACKAGE_NAME);
            Bitmap iconBitmap = BitmapFactory.decodeResource(volumeButlerContext.getResources(), resID);
            profileIcon = new BitmapDrawable(context.getResources(), iconBitmap);
            profileIcon = colorIt(colorToBeUsed, profileIcon);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("VolumeButler", "Volume Butler not installed. " + e);
        }
        return profileIcon;
    }

    /**
     * Copies each row into a ProfilesObject in cursor order; an empty cursor yields an empty list,
     * and the cursor is left open for the caller to close.
     */
    private static List<ProfilesObject> getProfiles(Cursor cursor) {

        List<ProfilesObject> listItem = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ProfilesObject profile = new ProfilesObject(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2));
                listItem.add(profile);
            } while (cursor.moveToNext());
        }

        return listItem;
    }

    /**
     * mutate() gives this drawable its own state, so the tint does not spread to other drawables
     * loaded from the same resource.
     */
    private static Drawable colorIt(int color, Drawable drawable) {
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

}
