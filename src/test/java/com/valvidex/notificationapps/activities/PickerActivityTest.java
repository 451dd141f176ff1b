/*
 * Drives PickerActivity under Robolectric on a device that TestDevice prepares with an unpaid
 * billing service and two installed apps, Mail and Maps. Each test opens the activity and reaches
 * the list of a ViewPager page through the fragment tag the pager adapter gives it. It taps rows
 * by item name, then reads back the BaseItem checked flags, the "n / 30" counter and the result
 * intent sent after the done menu item. Earlier selections are planted in Prefs before opening, so
 * setUp has to run first, and TestDevice.idle has to let the page loads finish before a page is
 * read.
 */
package com.valvidex.notificationapps.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.TestDevice;
import com.google.gson.Gson;
import com.valvidex.notificationapps.model.AppInfoSimple;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.Contact;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    @Before
    public void setUp() {
        // Each test starts on a fresh device, and the unpaid billing service puts every test here
        // in the free tier that the limit test depends on.
        TestDevice.setUp(new IInAppBillingService.Unpaid());
        TestDevice.installApp("com.example.mail", "Mail");
        TestDevice.installApp("com.example.maps", "Maps");
    }

    private PickerActivity open() {
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
        // The page lists load through AsyncTask, as the last test shows by holding that executor,
        // so idling here lets them fill before any page is read.
        TestDevice.idle();
        return activity;
    }

    private static ListView page(PickerActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>.
        // The tests use position 0 for apps, 1 for contacts and 2 for Volume Butler profiles, and
        // the fragment's root view is the ListView itself.
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /**
     * Linear search by BaseItem.name that returns the first match. A missing name throws an
     * AssertionError instead of returning -1, so a tap on an absent row fails the test at once.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BaseItem) list.getItemAtPosition(i)).name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void tap(ListView list, String name) {
        int position = indexOf(list, name);
        // With a null view, performItemClick still reaches the list's OnItemClickListener, with
        // the row index passed as both position and id.
        list.performItemClick(null, position, position);
    }

    private static boolean checked(ListView list, String name) {
        // Reads the state from the adapter's item model rather than from a row view, so rows that
        // were never drawn can be checked too.
        return ((BaseItem) list.getItemAtPosition(indexOf(list, name))).isChecked;
    }

    @Test
    public void doneReturnsTheCheckedAppsAndContacts() {
        PickerActivity activity = open();
        // Only two pages here because Volume Butler is not installed;
        // volumeButlerProfilesAreAThirdPage installs it and reads page 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        tap(page(activity, 0), "Maps");
        // The counter is the number of checked items over 30, so one checked app gives 1 / 30.
        assertEquals("1 / 30", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = TestDevice.delivered(shadowOf(activity).getResultIntent());
        // Only checked apps are returned, so Mail, which was left unchecked, is absent.
        ArrayList<AppInfoSimple> apps = (ArrayList<AppInfoSimple>) result.getSerializableExtra("selectedApps");
        assertEquals(1, apps.size());
        assertEquals("com.example.maps", apps.get(0).packageName);
        // The contacts extra is still present when nothing is checked: an empty list, not null.
        assertTrue(((ArrayList<?>) result.getSerializableExtra("selectedContacts")).isEmpty());
    }

    @Test
    public void freeUsersGetTheLimitToastOnTheSecondCheck() {
        PickerActivity activity = open();
        tap(page(activity, 0), "Mail");
        // Under the free tier the second check is refused: Mail is already checked, so the Maps
        // tap brings up the limitReached toast and the counter stays at 1 / 30.
        tap(page(activity, 0), "Maps");
        assertEquals(activity.getString(R.string.limitReached), ShadowToast.getTextOfLatestToast());
        assertEquals("1 / 30", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // unchecking is always allowed
        tap(page(activity, 0), "Mail");
        // Unchecking Mail takes the counter from 1 / 30 back to 0 / 30.
        assertEquals("0 / 30", ((TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void savedAppsAndContactsComeBackChecked() {
        TestDevice.addContact("Bob", "555-2000");
        TestDevice.addContact("Ann", "555-1000");
        PickerActivity first = open();
        ListView people = page(first, 1);
        assertEquals("Ann", ((Contact) people.getItemAtPosition(0)).name);
        tap(people, "Bob");
        shadowOf(first).clickMenuItem(R.id.done);
        // The picker's own returned list is serialised with Gson and the contact Type from Utils,
        // so the second open reads back exactly what the first one produced.
        Prefs.get(TestDevice.context()).save("contactsKey", new Gson().toJson(
                shadowOf(first).getResultIntent().getSerializableExtra("selectedContacts"), Utils.getContactType()));
        Prefs.get(TestDevice.context()).save("applicationsKey",
                "[{\"packageName\":\"com.example.maps\",\"name\":\"Maps\"}]");

        PickerActivity again = open();
        people = page(again, 1);
        assertTrue(checked(people, "Bob"));
        assertTrue(checked(page(again, 0), "Maps"));
        // Bob on the contacts page plus Maps on the apps page give 2 / 30, which shows the counter
        // adds up checks across pages.
        assertEquals("2 / 30", ((TextView) again.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void volumeButlerProfilesAreAThirdPage() {
        TestDevice.installVolumeButler("Quiet", "Loud");
        // an entry without a profile is stored too, and matches no profile
        Prefs.get(TestDevice.context()).save("settings", "[{\"settingType\":\"wifi\",\"isChecked\":true,\"name\":\"Wi-Fi\"},"
                + "{\"profile\":{\"profileID\":\"2\",\"profileName\":\"Loud\"},\"isChecked\":true,\"name\":\"Loud\"}]");
        PickerActivity activity = open();
        ListView profiles = page(activity, 2);
        // The rows come from the two installed profiles, Quiet and Loud; the saved entries only
        // set which of them start checked.
        assertEquals(2, profiles.getCount());
        assertTrue(checked(profiles, "Loud"));
        assertFalse(checked(profiles, "Quiet"));
        shadowOf(activity).clickMenuItem(R.id.done);
        ArrayList<SettingsItem> settings = (ArrayList<SettingsItem>) TestDevice.delivered(shadowOf(activity).getResultIntent())
                .getSerializableExtra("selectedSettings");
        // The first returned setting is Loud with ID 2, so the profile-less Wi-Fi entry is not
        // returned ahead of it.
        assertEquals("2", settings.get(0).profile.profileID);
    }

    @Test
    public void aRecycledContactRowWithoutAPhotoShowsTheDefaultImage() {
        TestDevice.addContact("Ann", "555-1000");
        TestDevice.addContact("Bob", "555-2000");
        ListView people = page(open(), 1);
        // Builds row 0 with no convertView, then puts a green drawable into its icon as though
        // Ann's photo had loaded.
        View row = people.getAdapter().getView(0, null, people);
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        Drawable annsPhoto = new ColorDrawable(0xff00ff00);
        icon.setImageDrawable(annsPhoto);
        // Reuses that same row as the convertView for Bob, who has no photo, so getView has to
        // replace the icon rather than leave Ann's drawable in place.
        people.getAdapter().getView(1, row, people);
        assertNotSame(annsPhoto, icon.getDrawable());
    }

    @Test
    public void checksMadeBeforeARotationStay() {
        TestDevice.installVolumeButler("Quiet", "Loud");
        TestDevice.addContact("Bob", "555-2000");
        Prefs.get(TestDevice.context()).save("applicationsKey",
                "[{\"packageName\":\"com.example.maps\",\"name\":\"Maps\"}]");
        Prefs.get(TestDevice.context()).save("settings",
                "[{\"profile\":{\"profileID\":\"2\",\"profileName\":\"Loud\"},\"isChecked\":true,\"name\":\"Loud\"}]");
        // The controller is kept so that the activity can be recreated later.
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class).setup();
        TestDevice.idle();
        // Maps and Loud were saved as checked, so these two taps uncheck them, while the Bob tap
        // checks him.
        tap(page(controller.get(), 0), "Maps");
        tap(page(controller.get(), 2), "Loud");
        tap(page(controller.get(), 1), "Bob");

        // Recreating runs the teardown and rebuild of a configuration change on the same
        // controller.
        controller.recreate();
        TestDevice.idle();
        PickerActivity rotated = controller.get();
        assertFalse(checked(page(rotated, 0), "Maps"));
        assertFalse(checked(page(rotated, 2), "Loud"));
        assertTrue(checked(page(rotated, 1), "Bob"));
        // Only Bob is still checked, so the counter reads 1 / 30.
        assertEquals("1 / 30", ((TextView) rotated.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aRotationWhileTheListsLoadClosesTheirProgressDialogs() {
        TestDevice.installVolumeButler("Quiet");
        List<Runnable> loads = new ArrayList<>();
        // Every AsyncTask is queued into loads instead of being run, so the lists are still
        // loading when recreate happens.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class).setup();
        // Three progress dialogs are shown, one per page, because Volume Butler makes a third
        // page.
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        controller.recreate();
        // The held loads of both instances run only after the recreate, so the first instance's
        // tasks finish after its activity has been destroyed.
        loads.forEach(Runnable::run);
        TestDevice.idle();
        // Three dialogs per instance give six, and the loop below requires that none of them, from
        // either instance, is still showing.
        assertEquals(6, ShadowDialog.getShownDialogs().size());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
