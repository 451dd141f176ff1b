/*
 * Runs ShowNotificationService's intent handling against saved Prefs and checks the posted
 * notification by applying its bigContentView to real views. setUp installs five apps and saves
 * them under applicationsKey, together with a sixth entry that has no package. The tests add
 * contacts and profiles, set isOnOffKey, run the service and read the rows of cells. Cell taps go
 * through EventReceiver: tap finds a cell's broadcast PendingIntent by request code 700 plus its
 * place and passes the saved intent, through TestDevice.delivered, to a new receiver.
 */
package com.valvidex.notificationapps.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.TestDevice;
import com.valvidex.notificationapps.receivers.EventReceiver;
import com.valvidex.notificationapps.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowNotificationServiceTest {

    private final Context context = TestDevice.context();
    private final ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
    private final NotificationManager manager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        TestDevice.setUp(new IInAppBillingService.Unpaid());
        StringBuilder apps = new StringBuilder("[");
        for (String name : new String[]{"Files", "Clock", "Mail", "Maps", "Notes"}) {
            TestDevice.installApp("com.example." + name.toLowerCase(), name);
            apps.append("{\"packageName\":\"com.example.").append(name.toLowerCase())
                    .append("\",\"name\":\"").append(name).append("\"},");
        }
        // The sixth entry has a name but no package, and its name does not appear in the cell
        // after Notes.
        Prefs.get(context).save("applicationsKey", apps.append("{\"name\":\"no package\"}]").toString());
    }

    private void run() {
        // handleIntent runs the service's onHandleIntent on the calling thread, so the
        // notification is posted when run returns.
        Robolectric.buildIntentService(ShowNotificationService.class,
                new Intent(context, ShowNotificationService.class)).create().handleIntent();
    }

    private Notification posted() {
        // Exactly one notification must be active, so later runs replace the earlier one rather
        // than adding another.
        assertEquals(1, manager.getActiveNotifications().length);
        return manager.getActiveNotifications()[0].getNotification();
    }

    @Test
    public void showsTheItemsInRowsOfFourWhenSwitchedOn() {
        run();
        // The switch is off by default, so nothing is posted.
        assertEquals(0, manager.getActiveNotifications().length);

        Prefs.get(context).save("isOnOffKey", true);
        Prefs.get(context).save("showIcon", false);
        run();
        Notification notification = posted();
        assertEquals(Notification.PRIORITY_MIN, notification.priority);
        ViewGroup rows = (ViewGroup) notification.bigContentView.apply(context, new FrameLayout(context));
        // Five apps in rows of four make two rows: Files, Clock, Mail and Maps fill the first row,
        // and Notes is alone in the second.
        assertEquals(2, rows.getChildCount());
        ViewGroup second = (ViewGroup) rows.getChildAt(1);
        assertEquals(4, second.getChildCount());
        assertEquals("Notes", ((TextView) second.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // The second row is still four cells wide; the cells after Notes have empty text.
        assertEquals("", ((TextView) second.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, second.getChildAt(0).findViewById(R.id.text).getVisibility());

        Prefs.get(context).save("showText", false);
        run();
        rows = (ViewGroup) posted().bigContentView.apply(context, new FrameLayout(context));
        // With showText off, the text view of a cell is gone.
        assertEquals(View.GONE, ((ViewGroup) rows.getChildAt(0)).getChildAt(0).findViewById(R.id.text).getVisibility());
    }

    @Test
    public void thirteenItemsShowTheFirstTwelve() {
        StringBuilder contacts = new StringBuilder("[");
        for (int i = 1; i <= 8; i++) {
            // Builds eight contacts named A1 to A8 with ids 1 to 8, putting a comma before every
            // entry except the first.
            contacts.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"A").append(i).append("\"}");
        }
        Prefs.get(context).save("contactsKey", contacts.append("]").toString());
        Prefs.get(context).save("isOnOffKey", true);
        run();
        // A1-A8, Clock, Files, Mail, Maps; Notes is left out
        ViewGroup rows = (ViewGroup) posted().bigContentView.apply(context, new FrameLayout(context));
        // Twelve cells at four per row give three rows, and Maps is the last cell of the third.
        assertEquals(3, rows.getChildCount());
        ViewGroup third = (ViewGroup) rows.getChildAt(2);
        assertEquals(4, third.getChildCount());
        assertEquals("Maps", ((TextView) third.getChildAt(3).findViewById(R.id.text)).getText().toString());
    }

    /**
     * Sends the broadcast of the cell at this place, as the system hands it over: parcelled.
     */
    private void tap(int place) {
        // FLAG_NO_CREATE finds only a PendingIntent the notification already built and never makes
        // a new one.
        PendingIntent cell = PendingIntent.getBroadcast(context, 700 + place,
                new Intent(context, EventReceiver.class), PendingIntent.FLAG_NO_CREATE);
        new EventReceiver().onReceive(context, TestDevice.delivered(shadowOf(cell).getSavedIntent()));
    }

    @Test
    public void cellTapsLaunchAppsOpenContactsAndRequestProfiles() {
        TestDevice.installVolumeButler("Quiet");
        Prefs.get(context).save("settings",
                "[{\"profile\":{\"profileID\":\"1\",\"profileName\":\"Quiet\",\"profileIcon\":\"ic_quiet\"},\"name\":\"Quiet\"}]");
        Prefs.get(context).save("contactsKey", "[{\"id\":\"1\",\"contactId\":\"9\",\"name\":\"Ann\"}]");
        Prefs.get(context).save("isOnOffKey", true);
        run();
        // cells are sorted by name: Ann, Clock, Files, Mail, Maps, Notes, Quiet
        tap(3);
        // Place 3 is Mail in that order; its launch comes with the shade-closing broadcast, which
        // is the first one recorded.
        assertEquals("com.example.mail", device.getNextStartedActivity().getPackage());
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, device.getBroadcastIntents().get(0).getAction());
        tap(0);
        // Place 0 is Ann, opened by her contactId 9 rather than by her id 1.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/9", device.getNextStartedActivity().getDataString());
        tap(6);
        // Place 6 is Quiet, and its apply request is the third broadcast recorded since the
        // service ran.
        Intent request = device.getBroadcastIntents().get(2);
        assertEquals("com.mobiletrialware.volumebutler.REQUEST_TO_APPLY_PROFILE", request.getAction());
        assertEquals("1", request.getStringExtra("profileId"));

        // an app that lost its launch intent after the notification was built only closes the shade
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("com.example.maps", "com.example.maps.Main"));
        tap(4);
        // Place 4 is Maps; after its activity has been removed, the tap only records the
        // shade-closing broadcast, at index 4, and starts no activity.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, device.getBroadcastIntents().get(4).getAction());
        assertNull(device.getNextStartedActivity());
    }
}
