/*
 * Robolectric tests of MainActivity that set up the device through TestDevice, seed preferences
 * with saved JSON lists, start the activity and idle the main looper so its loads land. The grid
 * is read as a space-separated string of labels and tapped by a label's place in that string, and
 * outcomes are checked in preferences, started services and activities, broadcasts and toasts.
 */
package com.valvidex.notificationapps.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.TestDevice;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.LockedItem;
import com.valvidex.notificationapps.services.ShowNotificationService;
import com.valvidex.notificationapps.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saved apps in the JSON form kept under applicationsKey; Maps comes first here, yet the grid
     * shows Mail first, so the grid is sorted by name.
     */
    private static final String TWO_APPS = "[{\"packageName\":\"com.example.maps\",\"name\":\"Maps\"},"
            + "{\"packageName\":\"com.example.mail\",\"name\":\"Mail\"}]";

    /**
     * Counts the purchase flows that reach the store; test code alone.
     */
    static class CountingBilling extends IInAppBillingService.Unpaid {
        /**
         * Raised once per getBuyIntent call, before the Unpaid answer is passed back unchanged.
         */
        int buyRequests;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            buyRequests++;
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }
    }

    private MainActivity open(IInAppBillingService.Stub billing) {
        // setUp goes first, since it registers the billing bind and runs AsyncTask work in line
        // before the activity asks for either.
        TestDevice.setUp(billing);
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
        return start();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() takes the activity to resumed; idling then delivers the results that its loads
        // posted to the main looper.
        TestDevice.idle();
        return activity;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gridView);
    }

    private static String cells(Activity activity) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid(activity).getCount(); i++) {
            BaseItem item = (BaseItem) grid(activity).getItemAtPosition(i);
            // A locked LockedItem reads as shop, an unlocked one as add, and any other item as its
            // name.
            cells.append(item instanceof LockedItem ? (((LockedItem) item).isLocked ? "shop" : "add") : item.name).append(' ');
        }
        return cells.toString().trim();
    }

    private static int indexOf(Activity activity, String name) {
        // Counts the spaces before the first match: in "Mail Maps add add", Maps leaves "Mail ",
        // which split with limit -1 makes two pieces, so the index is 1; without -1 the trailing
        // empty piece is dropped and the answer is one too low.
        return cells(activity).substring(0, cells(activity).indexOf(name)).split(" ", -1).length - 1;
    }

    /**
     * Reads the started services, past the billing bind that is recorded among them.
     */
    private static boolean notificationServiceStarted(Activity activity) {
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            // The billing intent names only a package and has no component, so the null check must
            // come before the class name is read.
            if (started.getComponent() != null
                    && ShowNotificationService.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void click(Activity activity, String cell) {
        int position = indexOf(activity, cell);
        grid(activity).performItemClick(null, position, position);
    }

    @Test
    public void gridIsPaddedWithAddAndShopCells() {
        Prefs.get(TestDevice.context()).save("contactsKey", "[]");
        MainActivity activity = open(new IInAppBillingService.Unpaid());
        // With nothing saved, an unpaid user gets four add cells and then eight shop cells, twelve
        // in all.
        assertEquals("add add add add shop shop shop shop shop shop shop shop", cells(activity));
    }

    @Test
    public void savedAppsAreSortedAndPaidUsersGetNoShopCells() {
        Prefs.get(TestDevice.context()).save("applicationsKey", TWO_APPS);
        MainActivity paid = open(new TestDevice.PaidBilling());
        // PaidBilling lists the unlock item among the purchases, so the shop icon is hidden.
        assertEquals(android.view.View.GONE, paid.findViewById(R.id.shop).getVisibility());
        // the purchase is kept, so the next start builds the grid without shop cells
        assertEquals("Mail Maps add add", cells(start()));
    }

    @Test
    public void switchesAreSavedAndRestartTheNotification() {
        MainActivity activity = open(new IInAppBillingService.Unpaid());
        ((SwitchCompat) activity.findViewById(R.id.onOff)).setChecked(true);
        assertTrue(Prefs.get(activity).load("isOnOffKey", false));
        assertTrue(notificationServiceStarted(activity));
        ((SwitchCompat) activity.findViewById(R.id.showTextSwitch)).setChecked(false);
        // Loading with true as the default makes the check pass only if false was written.
        assertFalse(Prefs.get(activity).load("showText", true));
        ((SwitchCompat) activity.findViewById(R.id.showIconSwitch)).setChecked(false);
        assertFalse(Prefs.get(activity).load("showIcon", true));
    }

    @Test
    public void pickerResultIsSavedShownAndReadBackOnTheNextStart() {
        MainActivity activity = open(new IInAppBillingService.Unpaid());
        click(activity, "add");
        // The first add cell opens PickerActivity for a result; this request is kept to build the
        // picker below.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickerActivity.class.getName(), request.getComponent().getClassName());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0);
        assertEquals(PickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, request).setup().get();
        TestDevice.idle();
        // FragmentPagerAdapter tags each page's fragment android:switcher: plus the pager id and
        // the page index; page 0 is the app list.
        android.widget.ListView apps = (android.widget.ListView) picker.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        for (int i = 0; i < apps.getCount(); i++) {
            if ("Maps".equals(((BaseItem) apps.getItemAtPosition(i)).name)) {
                apps.performItemClick(null, i, i);
            }
        }
        shadowOf(picker).clickMenuItem(R.id.done);
        // TestDevice.delivered parcels the result and reads it back, so the activity gets a copy,
        // as it would from another component.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                TestDevice.delivered(shadowOf(picker).getResultIntent()));
        TestDevice.idle();

        assertEquals("Maps add add add shop shop shop shop shop shop shop shop", cells(activity));
        assertTrue(notificationServiceStarted(activity));
        assertTrue(Prefs.get(activity).load("applicationsKey", "").contains("com.example.maps"));
        // The first sixteen characters, Maps plus three of " add", show the pick is read back from
        // preferences on a fresh start.
        assertEquals("Maps add add add", cells(start()).substring(0, 16));
    }

    @Test
    public void tappingAnAppLaunchesItAndALongPressShowsItsName() {
        Prefs.get(TestDevice.context()).save("applicationsKey", TWO_APPS);
        MainActivity activity = open(new IInAppBillingService.Unpaid());
        int maps = indexOf(activity, "Maps");
        grid(activity).getOnItemLongClickListener().onItemLongClick(grid(activity), null, maps, maps);
        assertEquals("Maps", ShadowToast.getTextOfLatestToast());

        click(activity, "Maps");
        // A tapped app is launched by its package, the activity finishes, and the tap count is
        // kept as a long under the package name.
        assertEquals("com.example.maps", shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(activity.isFinishing());
        assertEquals(1L, Prefs.get(activity).load("com.example.maps", 0L));
    }

    @Test
    public void tappingAContactOpensItAndCountsTheClick() {
        long id = TestDevice.addContact("Ann", "555-1000");
        // The saved contactId must match the id the contacts provider gave, since the tap opens
        // the contact URI built from it and counts taps under it.
        Prefs.get(TestDevice.context()).save("contactsKey",
                "[{\"id\":\"1\",\"phone\":\"555-1000\",\"contactId\":\"" + id + "\",\"name\":\"Ann\"}]");
        MainActivity activity = open(new IInAppBillingService.Unpaid());
        click(activity, "Ann");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, open.getDataString());
        assertEquals(1L, Prefs.get(activity).load(String.valueOf(id), 0L));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAProfileAsksVolumeButlerToApplyIt() {
        TestDevice.installVolumeButler("Quiet");
        Prefs.get(TestDevice.context()).save("settings",
                "[{\"profile\":{\"profileID\":\"1\",\"profileName\":\"Quiet\",\"profileIcon\":\"ic_quiet\"},\"name\":\"Quiet\"}]");
        MainActivity activity = open(new IInAppBillingService.Unpaid());
        click(activity, "Quiet");
        Intent request = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.mobiletrialware.volumebutler.REQUEST_TO_APPLY_PROFILE", request.getAction());
        assertEquals("1", request.getStringExtra("profileId"));
        // Unlike app and contact taps, applying a profile goes out as a broadcast and leaves the
        // activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shopCellAndBagIconRunThePurchaseFlow() {
        CountingBilling billing = new CountingBilling();
        MainActivity activity = open(billing);
        click(activity, "shop");
        activity.findViewById(R.id.shop).performClick();
        TestDevice.idle();
        // One purchase flow comes from the shop cell and one from the bag icon; the unpaid answer
        // leaves the last cell a shop cell.
        assertEquals(2, billing.buyRequests);
        assertEquals("shop", cells(activity).substring(cells(activity).length() - 4));
    }

    @Test
    public void moreOpensTheStoreOrElseTheWebPage() {
        MainActivity activity = open(new IInAppBillingService.Unpaid());
        activity.findViewById(R.id.more).performClick();
        assertEquals("market://search?q=pub:VALVIDEX", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // installBrowser turns activity checks on, so the second tap opens the https page and, as
        // the null check shows, nothing else is recorded for it.
        TestDevice.installBrowser();
        activity.findViewById(R.id.more).performClick();
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getDataString().startsWith("https://"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
