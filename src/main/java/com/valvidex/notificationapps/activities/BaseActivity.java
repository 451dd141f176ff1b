/*
 * Base activity that tracks a fixed set of runtime permissions (only calendar read at present) and
 * asks for the missing ones. Subclasses use needsPermissions to test and checkNecessaryPermissions
 * to prompt. Answers arrive through onRequestPermissionsResult under
 * PermissionUtils.PERMISSION_REQUEST_CODE.
 */
package com.valvidex.notificationapps.activities;

import android.Manifest;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.valvidex.notificationapps.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    protected static final String[] permissionExpectations = {
            Manifest.permission.READ_CALENDAR,
    };

    /**
     * Filters permissionExpectations down to the permissions not yet granted; the array is empty
     * when all are held.
     */
    public String[] makeNeededPermissionList() {
        List<String> neededPermissions = new ArrayList<>();

        for (int i = 0; i < permissionExpectations.length; i++) {
            if (!PermissionUtils.hasPermission(this, permissionExpectations[i])) {
                neededPermissions.add(permissionExpectations[i]);
            }
        }

        return neededPermissions.toArray(new String[neededPermissions.size()]);
    }

    protected void checkNecessaryPermissions() {
        // Runtime requests exist only from Android M; below that, permissions are granted at
        // install and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasBasicPermissions = PermissionUtils.hasPermissions(this, permissionExpectations);
            if (!hasBasicPermissions) {
                requestPermissions(makeNeededPermissionList(),
                        PermissionUtils.PERMISSION_REQUEST_CODE);
            }
        }
    }

    protected boolean needsPermissions() {
        // Below M this always reports false, for the same reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasBasicPermissions = PermissionUtils.hasPermissions(this, permissionExpectations);

            return !hasBasicPermissions;
        }

        return false;
    }
}
