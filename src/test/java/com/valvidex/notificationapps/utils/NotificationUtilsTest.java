/*
 * Checks the app's ongoing notification end to end under Robolectric. Contacts are saved into
 * slots, PrimaryActivity is built and its switch is turned on, and then the posted notification's
 * remote view is inflated so its six cells can be read back. Paging is driven by starting
 * NotificationServiceHandler with the NOTIFICATION_NEXT extra, and the boot path by calling
 * BootReceiver directly. The assertions cover which cells are visible, the folder label, the next
 * button and the stored page number.
 */
package com.valvidex.notificationapps.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.TestDevice;
import com.valvidex.notificationapps.activities.PrimaryActivity;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.receivers.BootReceiver;
import com.valvidex.notificationapps.services.NotificationServiceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    private final Context context = TestDevice.context();

    /**
     * Saves contacts at the given positions and switches the notification on from the slot screen.
     */
    private void showFor(IInAppBillingService.Stub billing, int... positions) {
        // Slots are written before the activity is built and the switch is flipped, so the
        // notification made when the switch turns on already includes them.
        for (int position : positions) {
            TestDevice.saveSlot(position, General.CONTACT, "Person " + position, null);
        }
        TestDevice.setUp(billing);
        PrimaryActivity activity = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        TestDevice.idle();
        ((android.support.v7.widget.SwitchCompat) activity.findViewById(R.id.switchActionItem)).setChecked(true);
    }

    private View shown() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be active, so paging has to replace the posted
        // notification rather than add a second one.
        assertEquals(1, manager.getActiveNotifications().length);
        Notification notification = manager.getActiveNotifications()[0].getNotification();
        // The notification's content view is a RemoteViews. Applying it into a FrameLayout
        // inflates a real view tree that findViewById can search.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String cells(View view) {
        StringBuilder shown = new StringBuilder();
        // Cell views are looked up by name (wrapper_icon_1 to wrapper_icon_6 and text_1 to
        // text_6), and only cells whose wrapper is visible count. For three shown contacts named
        // "Person 1" to "Person 3", the cells show "Pe", so this returns "Pe Pe Pe" and split(" ")
        // counts 3.
        for (int i = 1; i <= 6; i++) {
            int wrapper = view.getResources().getIdentifier("wrapper_icon_" + i, "id", view.getContext().getPackageName());
            int text = view.getResources().getIdentifier("text_" + i, "id", view.getContext().getPackageName());
            if (view.findViewById(wrapper).getVisibility() == View.VISIBLE) {
                shown.append(((TextView) view.findViewById(text)).getText()).append(' ');
            }
        }
        // Trimming drops the trailing space, so a page with no visible cell gives an empty string.
        return shown.toString().trim();
    }

    private static String label(View view) {
        return ((TextView) view.findViewById(R.id.folderLabel)).getText().toString();
    }

    private void next() {
        Intent next = new Intent(context, NotificationServiceHandler.class).putExtra("NOTIFICATION_NEXT", true);
        // Creating the service and calling onStartCommand with flags 0 and start id 1 delivers the
        // intent as a real start would.
        Robolectric.buildService(NotificationServiceHandler.class, next).create().startCommand(0, 1);
    }

    @Test
    public void pagesHoldSixItemsAndNextWrapsToTheFirstPage() {
        // Only the second page gets a saved label, so the first page is expected to fall back to
        // "Page 1".
        Prefs.get(context).save("PAGE_2_LABEL", "Work");
        // Eight slots are saved, given out of order. With paid billing, six fill page 1 and the
        // other two go to page 2.
        showFor(new TestDevice.PaidBilling(), 9, 1, 2, 3, 4, 5, 6, 7);
        View page = shown();
        assertEquals("Pe Pe Pe Pe Pe Pe", cells(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.next).getVisibility());
        assertEquals("Page 1", label(page));

        next();
        page = shown();
        assertEquals(2, cells(page).split(" ").length);
        assertEquals("Work", label(page));

        // A third page does not exist, so the next press wraps to the first page, whose stored
        // number the test expects to be 1.
        next();
        assertEquals("Page 1", label(shown()));
        assertEquals(1, Prefs.get(context).load("NOTIFICATION_PAGE", 0));
    }

    @Test
    public void freeUsersSeeTheFirstSevenByPosition() {
        // Ten slots are saved, but an unpaid user gets seven of them: six on page 1 and one on
        // page 2, which is why page 2 shows a single "Pe".
        showFor(new IInAppBillingService.Unpaid(), 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        next();
        assertEquals("Pe", cells(shown()));
    }

    @Test
    public void sixOrFewerHaveNoNextButton() {
        // Three items fit on one page, so the next button is GONE and only three cells are
        // visible.
        showFor(new IInAppBillingService.Unpaid(), 1, 2, 3);
        View page = shown();
        assertEquals(View.GONE, page.findViewById(R.id.next).getVisibility());
        assertEquals(3, cells(page).split(" ").length);
    }

    @Test
    public void bootBringsTheNotificationBackOnlyWhenSwitchedOn() {
        TestDevice.saveSlot(1, General.CONTACT, "Ann", null);
        // The switch preference has not been saved yet, so boot must post nothing.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, manager.getActiveNotifications().length);

        // After the switch preference is stored, the same boot broadcast posts the notification
        // with the saved contact "Ann", shown as "An".
        Prefs.get(context).save("NOTIFICATION_SWITCH", true);
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("An", cells(shown()));
    }
}
