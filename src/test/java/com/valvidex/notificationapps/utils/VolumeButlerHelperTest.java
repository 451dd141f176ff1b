/*
 * Checks VolumeButlerHelper against the Volume Butler profile provider. Before installVolumeButler
 * runs, the helper reports the app missing and gives no icon. After it runs, the helper reads the
 * profiles through the content resolver. The Recording subclass is registered in place of the
 * installed provider to capture the cursor it returns, so the test can check that the helper
 * closes that cursor. The second test checks that an apply request is broadcast only for a profile
 * with a non-empty id.
 */
package com.valvidex.notificationapps.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mobiletrialware.volumebutler.ProfileProvider;

import com.valvidex.notificationapps.TestDevice;
import com.valvidex.notificationapps.model.ProfilesObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolumeButlerHelperTest {

    private final Context context = TestDevice.context();

    /**
     * Robolectric records broadcasts sent from the application instead of delivering them, so
     * tests can inspect the intents.
     */
    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void readsTheProfilesOfAnInstalledVolumeButler() {
        assertFalse(VolumeButlerHelper.isVolumeButlerInstalled(context));
        // With no provider installed, an icon lookup gives null rather than throwing.
        assertNull(VolumeButlerHelper.getProfileIcon(context, "quiet", 0xff000000));

        // Two profiles are installed in this order. The assertions expect the second, "Loud", to
        // read back with id "2" and icon name "ic_loud".
        TestDevice.installVolumeButler("Quiet", "Loud");
        assertTrue(VolumeButlerHelper.isVolumeButlerInstalled(context));
        List<ProfilesObject> profiles = VolumeButlerHelper.getVolumeButlerProfiles(context.getContentResolver());
        assertEquals(2, profiles.size());
        assertEquals("2", profiles.get(1).profileID);
        assertEquals("Loud", profiles.get(1).profileName);
        assertEquals("ic_loud", profiles.get(1).profileIcon);
        assertNotNull(VolumeButlerHelper.getProfileIcon(context, "loud", 0xff000000));

        // Building Recording under the same authority registers it in place of the installed
        // provider. Its fresh database has no rows, and only the closing of its cursor is checked.
        Recording provider = Robolectric.buildContentProvider(Recording.class).create(ProfileProvider.AUTHORITY).get();
        VolumeButlerHelper.getVolumeButlerProfiles(context.getContentResolver());
        assertTrue(provider.answer.isClosed());
    }

    /**
     * Volume Butler's provider, keeping the cursor of its last answer.
     */
    public static class Recording extends ProfileProvider {
        /**
         * Holds the last cursor handed out, so the test can check afterwards whether the caller
         * closed it.
         */
        Cursor answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor is stored before being returned, so the test holds the very object the
            // helper received.
            return answer = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void asksVolumeButlerToApplyAProfileWithAnId() {
        // A null profile and a profile with an empty id must both send nothing, which the empty
        // broadcast list then confirms.
        VolumeButlerHelper.requestToApplyProfile(context, (ProfilesObject) null, "Shortcuts");
        VolumeButlerHelper.requestToApplyProfile(context, new ProfilesObject("", "Quiet", "ic_quiet"), "Shortcuts");
        assertTrue(broadcasts().isEmpty());

        VolumeButlerHelper.requestToApplyProfile(context, new ProfilesObject("3", "Quiet", "ic_quiet"), "Shortcuts");
        // Index 0 is this request, because the two earlier calls broadcast nothing.
        Intent request = broadcasts().get(0);
        assertEquals("com.mobiletrialware.volumebutler.REQUEST_TO_APPLY_PROFILE", request.getAction());
        assertEquals("3", request.getStringExtra("profileId"));
        assertEquals("Shortcuts", request.getStringExtra("appName"));
    }
}
