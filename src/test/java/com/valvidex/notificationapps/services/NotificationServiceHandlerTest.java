/*
 * Drives NotificationServiceHandler the way a notification cell tap does. tap saves one General
 * item at position 1, turns the switch on and builds the notification with NotificationUtils. It
 * then finds the service PendingIntent with request code 1 and starts the handler with the intent
 * that PendingIntent holds. Each test checks what the handler did for its item type through the
 * application shadow: activities started, broadcasts sent and slots left saved.
 */
package com.valvidex.notificationapps.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.valvidex.notificationapps.TestDevice;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.NotificationUtils;
import com.valvidex.notificationapps.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a notification cell, through the PendingIntent that the notification holds.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceHandlerTest {

    private final Context context = TestDevice.context();
    private final ShadowApplication device = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());

    private void tap(General item) {
        // Position 1 is set so that the cell's PendingIntent can be looked up with request code 1
        // below.
        item.position = 1;
        TestDevice.save(item);
        Prefs.get(context).save("NOTIFICATION_SWITCH", true);
        NotificationUtils.showNotification(context);
        // FLAG_NO_CREATE only returns a PendingIntent that already exists, so this finds the one
        // the notification built and gives null if none was built.
        PendingIntent cell = PendingIntent.getService(context, 1,
                new Intent(context, NotificationServiceHandler.class), PendingIntent.FLAG_NO_CREATE);
        Intent tap = shadowOf(cell).getSavedIntent();
        // startCommand takes flags 0 and start id 1.
        Robolectric.buildService(NotificationServiceHandler.class, tap).create().startCommand(0, 1);
    }

    private static General item(int type, String name) {
        General item = new General();
        item.type = type;
        item.name = name;
        return item;
    }

    private List<Intent> broadcasts() {
        return device.getBroadcastIntents();
    }

    @Test
    public void appTapLaunchesTheApp() {
        TestDevice.installApp("com.example.mail", "Mail");
        General app = item(General.APP, "Mail");
        app.packageName = "com.example.mail";
        tap(app);
        assertEquals("com.example.mail", device.getNextStartedActivity().getComponent().getPackageName());
        // The launch comes with an ACTION_CLOSE_SYSTEM_DIALOGS broadcast, which is the first one
        // recorded.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, broadcasts().get(0).getAction());
    }

    @Test
    public void missingAppIsDeletedAndTheNotificationRedrawn() {
        General app = item(General.APP, "Gone");
        app.packageName = "com.example.gone";
        tap(app);
        // The package was never installed, so the tap removes the saved item instead of launching
        // anything.
        assertTrue(TestDevice.savedSlots().isEmpty());
        // redrawn with nothing left, the notification switches itself off
        assertFalse(Prefs.get(context).load("NOTIFICATION_SWITCH", true));
    }

    @Test
    public void contactTapOpensTheContact() {
        General contact = item(General.CONTACT, "Ann");
        contact.contactId = "7";
        tap(contact);
        Intent open = device.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The contactId "7" is appended to the Contacts content URI to open that contact.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/7", open.getDataString());
    }

    @Test
    public void profileTapAsksVolumeButlerToApplyIt() {
        General profile = item(General.VOLUME_BUTLER, "Quiet");
        profile.vbId = 4;
        tap(profile);
        Intent request = broadcasts().get(0);
        assertEquals("com.mobiletrialware.volumebutler.REQUEST_TO_APPLY_PROFILE", request.getAction());
        // The int vbId 4 arrives in the broadcast as the string extra "4".
        assertEquals("4", request.getStringExtra("profileId"));
    }
}
