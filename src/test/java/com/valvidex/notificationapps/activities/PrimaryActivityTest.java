/*
 * Exercises PrimaryActivity, the screen of 30 slots, where each slot has an icon_N view and a
 * circle_icon_N view found by resource name. Each test prepares TestDevice with a billing service
 * (Unpaid or PaidBilling) and some saved slots, then opens the activity. It checks the drawable
 * each slot shows, which activity a tap starts, what ends up among the saved slots and whether the
 * notification switch stays on. The pick helpers chain two activities: a slot tap starts
 * PickActivity for a result, the test builds that PickActivity from the same intent and taps a row
 * in one of its pager tabs, then feeds the result code and intent back through receiveResult.
 */
package com.valvidex.notificationapps.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.TestDevice;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrimaryActivityTest {

    /**
     * open resets the device with the given billing before starting, while start alone reopens on
     * the current device state; the label test uses that to check persistence.
     */
    private PrimaryActivity open(IInAppBillingService.Stub billing) {
        TestDevice.setUp(billing);
        return start();
    }

    private PrimaryActivity start() {
        PrimaryActivity activity = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        TestDevice.idle();
        return activity;
    }

    private static View slot(Activity activity, String name, int position) {
        // Slot views are looked up by composed id names such as icon_12 or circle_icon_5 through
        // getIdentifier, which gives 0 for a name with no id resource.
        return activity.findViewById(activity.getResources().getIdentifier(name + position, "id", activity.getPackageName()));
    }

    private static int slotImage(Activity activity, int position) {
        // Robolectric's drawable shadow records the resource id a drawable was created from, so
        // slot images are compared by resource id; app icons are compared by instance with appIcon
        // instead.
        return shadowOf(((ImageView) slot(activity, "icon_", position)).getDrawable()).getCreatedFromResId();
    }

    private static int circleImage(Activity activity, int position) {
        return shadowOf(((ImageView) slot(activity, "circle_icon_", position)).getDrawable()).getCreatedFromResId();
    }

    private static Object appIcon(String packageName) {
        // The assertSame checks rely on the package manager handing back the same Drawable
        // instance that the activity got, and a package that is not installed becomes an
        // AssertionError.
        try {
            return TestDevice.context().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static NotificationManager notifications() {
        return (NotificationManager) TestDevice.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void opensWithSevenFreeSlotsAndDefaultLabels() {
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());
        for (int i = 1; i <= 30; i++) {
            // Unpaid billing leaves seven free slots, so slots 1 to 7 show vd_add and slots 8 to
            // 30 show vd_purchase; the message names the slot that failed.
            assertEquals("slot " + i, i <= 7 ? R.drawable.vd_add : R.drawable.vd_purchase, slotImage(activity, i));
        }
        // Each page label defaults to "Page N" until it is renamed.
        assertEquals("Page 3", ((TextView) activity.findViewById(R.id.page3)).getText().toString());
        // Opening the activity requests READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void paidOpensAllSlots() {
        PrimaryActivity activity = open(new TestDevice.PaidBilling());
        // Paid billing unlocks even the last slot, 30, and a tap on slot 12, beyond the free
        // seven, opens PickActivity.
        assertEquals(R.drawable.vd_add, slotImage(activity, 30));
        slot(activity, "icon_", 12).performClick();
        assertEquals(PickActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedItemsAreDrawnByType() {
        TestDevice.installApp("com.example.mail", "Mail");
        // Slots are saved before the activity opens so that the first draw picks them up; slot 9
        // lies above the seven free slots.
        TestDevice.saveSlot(1, General.APP, "Mail", "com.example.mail");
        TestDevice.saveSlot(2, General.CONTACT, "bob smith", null);
        TestDevice.saveSlot(9, General.APP, "Mail", "com.example.mail");
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());

        assertSame(appIcon("com.example.mail"), ((ImageView) slot(activity, "icon_", 1)).getDrawable());
        // A contact slot is drawn in the circle view, and here it falls back to the gray person
        // drawable.
        assertEquals(View.VISIBLE, slot(activity, "circle_icon_", 2).getVisibility());
        assertEquals(R.drawable.ic_person_gray_36dp, circleImage(activity, 2));
        // a saved item above the free slots still shows the purchase icon
        assertEquals(R.drawable.vd_purchase, slotImage(activity, 9));
    }

    @Test
    public void grantingContactsRedrawsTheSlots() {
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());
        // This is saved after the activity has opened, so only a redraw triggered by the
        // permission result can show it.
        TestDevice.saveSlot(4, General.CONTACT, "Ann", null);
        activity.onRequestPermissionsResult(82, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // With the permission denied, the contact in slot 4 is not drawn, so its circle view stays
        // invisible.
        assertEquals(View.INVISIBLE, slot(activity, "circle_icon_", 4).getVisibility());

        activity.onRequestPermissionsResult(82, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the permission redraws the slots, and the contact now appears with the person
        // drawable.
        assertEquals(View.VISIBLE, slot(activity, "circle_icon_", 4).getVisibility());
        assertEquals(R.drawable.ic_person_gray_36dp, circleImage(activity, 4));
    }

    @Test
    public void pickedItemIsSavedAtItsSlotAndReplacedByTheNextPick() {
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());

        pick(activity, 3, "Mail");
        ArrayList<General> saved = TestDevice.savedSlots();
        // The pick is stored as a single entry that remembers slot 3 and the app's package.
        assertEquals(1, saved.size());
        assertEquals("com.example.mail", saved.get(0).packageName);
        assertEquals(3, saved.get(0).position);
        assertSame(appIcon("com.example.mail"), ((ImageView) slot(activity, "icon_", 3)).getDrawable());

        pick(activity, 3, "Maps");
        saved = TestDevice.savedSlots();
        // A second pick on the same slot replaces the first, so there is still one entry and it
        // now holds Maps.
        assertEquals(1, saved.size());
        assertEquals("com.example.maps", saved.get(0).packageName);
    }

    /**
     * Taps the slot, picks the named app in the PickActivity that opens and hands the result back.
     */
    private void pick(PrimaryActivity activity, int position, String name) {
        // Tab 0 of PickActivity holds the apps.
        pick(activity, position, 0, name);
    }

    private void pick(PrimaryActivity activity, int position, int tab, String name) {
        slot(activity, "icon_", position).performClick();
        // The request intent the slot tap started is reused below so that PickActivity starts with
        // whatever the tap put into it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, request).setup().get();
        TestDevice.idle();
        // PickActivity's tabs are RecyclerViews inside fragments that FragmentPagerAdapter tags by
        // position, and tapRow picks a row by its name.
        TestDevice.tapRow((RecyclerView) pick.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView()
                .findViewById(R.id.recyclerView), name);
        // A single row tap is enough to finish PickActivity with a result.
        assertTrue(pick.isFinishing());
        // receiveResult delivers the result to PrimaryActivity's onActivityResult with the
        // original request.
        shadowOf(activity).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    @Test
    public void pickedContactAndProfileAreSavedAndDrawn() {
        TestDevice.installVolumeButler("Quiet");
        TestDevice.addContact("Ann", "555-1000");
        // The permission is granted before opening so that the contacts tab can list Ann.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());

        // Ann from tab 1 goes into slot 1 and the Quiet profile from tab 2 into slot 2.
        pick(activity, 1, 1, "Ann");
        pick(activity, 2, 2, "Quiet");
        ArrayList<General> saved = TestDevice.savedSlots();
        assertEquals(General.CONTACT, saved.get(0).type);
        // The saved contact keeps the phone number it was added with.
        assertEquals("555-1000", saved.get(0).phone);
        assertEquals(General.VOLUME_BUTLER, saved.get(1).type);
        assertEquals(View.VISIBLE, slot(activity, "circle_icon_", 1).getVisibility());
        // A contact slot shows the circle view and hides the square icon, while a profile slot
        // does the reverse.
        assertEquals(View.GONE, slot(activity, "icon_", 1).getVisibility());
        assertEquals(View.GONE, slot(activity, "circle_icon_", 2).getVisibility());
        // the profile's icon comes from Volume Butler's own art, which the stand-in has none of
        assertNull(((BitmapDrawable) ((ImageView) slot(activity, "icon_", 2)).getDrawable()).getBitmap());
    }

    @Test
    public void lockedSlotRunsThePurchaseFlowAndStaysLocked() {
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());
        // Clears anything started during setup, so the null check below only sees starts caused by
        // the tap.
        shadowOf(activity).clearNextStartedActivities();
        slot(activity, "icon_", 8).performClick();
        TestDevice.idle();
        // Slot 8 lies beyond the free seven; tapping it starts no activity, and the slot keeps its
        // purchase icon.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.drawable.vd_purchase, slotImage(activity, 8));
    }

    @Test
    public void longPressAndConfirmDeletesTheSlot() {
        TestDevice.saveSlot(5, General.CONTACT, "Ann", null);
        Prefs.get(TestDevice.context()).save("NOTIFICATION_SWITCH", true);
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());

        // The long press goes to the circle view because that is the view a contact slot shows.
        slot(activity, "circle_icon_", 5).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();

        assertTrue(TestDevice.savedSlots().isEmpty());
        // Once emptied, slot 5 is within the free seven, so it goes back to vd_add and its circle
        // view is gone.
        assertEquals(R.drawable.vd_add, slotImage(activity, 5));
        assertEquals(View.GONE, slot(activity, "circle_icon_", 5).getVisibility());
        // with nothing left the refreshed notification turns itself off
        assertFalse(Prefs.get(TestDevice.context()).load("NOTIFICATION_SWITCH", true));
    }

    @Test
    public void renamedLabelIsKeptAndAnEmptyOneGivesTheDefaultBack() {
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());
        TextView page2 = activity.findViewById(R.id.page2);
        View editor = activity.findViewById(R.id.labelEditWrapper);
        TextView text = activity.findViewById(R.id.labelEditText);

        page2.performClick();
        // Tapping a label opens the editor filled with the current text.
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("Page 2", text.getText().toString());
        text.setText("Work");
        activity.findViewById(R.id.labelDone).performClick();
        assertEquals("Work", page2.getText().toString());
        // Reopening with start shows the renamed label, so it was stored rather than only set on
        // the view.
        assertEquals("Work", ((TextView) start().findViewById(R.id.page2)).getText().toString());

        page2.performClick();
        text.setText("");
        activity.findViewById(R.id.labelDone).performClick();
        assertEquals("Page 2", page2.getText().toString());
        // An emptied label puts back the default and stores "Page 2" itself rather than an empty
        // string.
        assertEquals("Page 2", Prefs.get(activity).load("PAGE_2_LABEL", ""));
    }

    @Test
    public void backClosesTheLabelEditorFirst() {
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());
        activity.findViewById(R.id.page1).performClick();
        // The first back press only hides the editor, and idling for a second lets delayed work
        // posted by hiding it run.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The editor may end up either gone or invisible, so the check only requires that it is
        // not visible.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.labelEditWrapper).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the editor closed, the next back press finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarSwitchShowsAndHidesTheNotification() {
        TestDevice.saveSlot(1, General.CONTACT, "Ann", null);
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());
        SwitchCompat toggle = activity.findViewById(R.id.switchActionItem);

        toggle.setChecked(true);
        // One saved slot gives exactly one posted notification.
        assertEquals(1, notifications().getActiveNotifications().length);
        toggle.setChecked(false);
        assertEquals(0, notifications().getActiveNotifications().length);
        // Turning the switch off stores false; the load default of true means false can only come
        // from a stored value.
        assertFalse(Prefs.get(activity).load("NOTIFICATION_SWITCH", true));
    }

    @Test
    public void switchWithNothingSavedTurnsItselfOff() {
        PrimaryActivity activity = open(new IInAppBillingService.Unpaid());
        ((SwitchCompat) activity.findViewById(R.id.switchActionItem)).setChecked(true);
        // With no saved slots, turning the switch on posts nothing and stores false back.
        assertEquals(0, notifications().getActiveNotifications().length);
        assertFalse(Prefs.get(activity).load("NOTIFICATION_SWITCH", true));
    }
}
