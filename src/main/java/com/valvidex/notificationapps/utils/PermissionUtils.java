/*
 * Static helpers for runtime permission checks from an Activity and for summarising permission
 * request results; below Android M every check reports granted, since runtime checks only exist
 * from M on.
 */
package com.valvidex.notificationapps.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionUtils {

    public static final int PERMISSION_REQUEST_CODE = 82;
    public static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String CALENDAR = Manifest.permission.READ_CALENDAR;

    /**
     * Returns false at the first permission not granted; an empty argument list returns true.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allPermissionsGranted = true;
            for (String permission : permissions) {
                boolean hasPermission = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasPermission) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            return allPermissionsGranted;
        } else {
            return true;
        }
    }

    /**
     * Single-permission form of hasPermissions, which returns true below M without asking the
     * system.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the varargs array itself, so makeArray(CONTACTS, CALENDAR) builds the String[] that
     * a permission request takes.
     */
    public static String[] makeArray(String... permissions) {
        return permissions;
    }

    /**
     * True unless some entry equals PERMISSION_DENIED; an empty results array also yields true.
     */
    public static boolean allPermissionsGrantedResultSummary(int[] grantResults) {

        boolean isAllGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
                break;
            }
        }
        return isAllGranted;
    }

    /**
     * True only when both arrays are non-null, have equal length and hold the same strings in any
     * order, with duplicates counted. Sorted copies are compared index by index, so {a, b} and {b,
     * a} match but {a, a} and {a, b} don't, and the callers' arrays are never reordered.
     */
    public static boolean allPermissionsGrantedSummary(String[] permissions, String[] grantResults) {
        if (permissions != null && grantResults != null) {
            if (permissions.length != grantResults.length) {
                return false;
            } else {
                List<String> permissionsList = new ArrayList<>(Arrays.asList(permissions));
                List<String> grantResultsList = new ArrayList<>(Arrays.asList(grantResults));
                Collections.sort(permissionsList);
                Collections.sort(grantResultsList);
                for (int i = 0; i < permissionsList.size(); i++) {
                    if (!permissionsList.get(i).equals(grantResultsList.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }
}
