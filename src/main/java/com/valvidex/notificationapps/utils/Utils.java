/*
 * Shared static helpers: logging under fixed tags, Gson TypeToken types for reading stored lists,
 * a link to the publisher's store listing, the item limit and a purchase flag kept in Prefs.
 */
package com.valvidex.notificationapps.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.valvidex.notificationapps.model.AppInfoSimple;
import com.valvidex.notificationapps.model.ContactInfoSimple;
import com.valvidex.notificationapps.model.SettingsItem;

import java.lang.reflect.Type;
import java.util.List;

public class Utils {

    public static final String TAG = "abcde";

    public static void d(String what) {
        Log.d(TAG, what);
    }

    public static void e(String what) {
        Log.e(TAG, what);
    }

    public static void logAd(String what) {
        Log.d("abcde_ads", what);
    }

    /**
     * Gson needs these TypeToken types to keep the list element type that generics erase, for
     * example when calling fromJson into a List<AppInfoSimple>.
     */
    public static Type getAppType() {
        return new TypeToken<List<AppInfoSimple>>() {}.getType();
    }

    public static Type getContactType() {
        return new TypeToken<List<ContactInfoSimple>>() {}.getType();
    }

    public static Type getSettingsType() {
        return new TypeToken<List<SettingsItem>>() {}.getType();
    }

    /**
     * Tries the market: scheme first and falls back to the https web page when no activity handles
     * it; FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
     */
    public static void moreApps(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://search?q=pub:VALVIDEX"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException notFoundException) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=VALVIDEX&hl=en"));
            context.startActivity(intent);
        }
    }

    /**
     * Returns how many things users can add
     * @param adFree whether or not the app is ad free
     * @return int, how many options the users can add
     * */
    public static int getThingsLimit(boolean adFree) {
        return adFree ? 30 : 1;
    }

    /**
     * Reads the flag that setHasPurchased writes under the same key, where an unset flag counts as
     * false; NotificationUtils uses it to decide on the seven-item cap.
     */
    public static boolean hasPurchased(Context context) {
        return Prefs.get(context).load("kittyKats", false);
    }

    public static void setHasPurchased(Context context, boolean value) {
        Prefs.get(context).save("kittyKats", value);
    }
}
