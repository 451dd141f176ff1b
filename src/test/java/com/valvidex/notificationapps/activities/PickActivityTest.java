/*
 * Robolectric tests of PickActivity, opened for grid slot 4 after each test installs the Mail app.
 * Each page is found by its pager fragment tag and read through its BaseRecyclerAdapter; a pick
 * must finish with RESULT_OK, the same slot and a parcelled General.
 */
package com.valvidex.notificationapps.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.TestDevice;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.radapters.BaseRecyclerAdapter;
import com.valvidex.notificationapps.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickActivityTest {

    @Before
    public void setUp() {
        TestDevice.setUp(new IInAppBillingService.Unpaid());
        TestDevice.installApp("com.example.mail", "Mail");
    }

    private static PickActivity open() {
        PickActivity activity = Robolectric.buildActivity(PickActivity.class,
                PickActivity.createIntent(TestDevice.context(), 4)).setup().get();
        TestDevice.idle();
        return activity;
    }

    private static View tab(PickActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static String names(View tab) {
        BaseRecyclerAdapter<?, ?> adapter = (BaseRecyclerAdapter<?, ?>) ((RecyclerView) tab.findViewById(R.id.recyclerView)).getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each name is followed by a comma and a space, so contains("Mail, ") matches the
            // whole name only.
            names.append(adapter.getItemAtPosition(i).name).append(", ");
        }
        return names.toString();
    }

    private static General picked(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The slot given to createIntent must come back in the result.
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra(PickActivity.POSITION, -1));
        return shadowOf(activity).getResultIntent().getParcelableExtra(PickActivity.PICKED);
    }

    @Test
    public void withoutContactsPermissionThereIsNoPeopleTabAndVolumeButlerOffersTheStore() {
        PickActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Without READ_CONTACTS there are only the app and profile tabs, and the profile tab
        // offers the store while its app is not installed.
        assertEquals(2, tabs.getTabCount());
        assertEquals("VOLUME BUTLER", tabs.getTabAt(1).getText().toString());
        assertTrue(names(tab(activity, 0)).contains("Mail, "));

        View download = tab(activity, 1).findViewById(R.id.download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.findViewById(R.id.downloadButton).performClick();
        assertEquals("market://details?id=" + TestDevice.VOLUME_BUTLER,
                shadowOf(activity).getNextStartedActivity().getDataString());
        // With a browser installed and activity checks on, tapping the download area opens the web
        // page.
        TestDevice.installBrowser();
        download.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://"));
    }

    @Test
    public void peopleTabListsContactsWithNumbersOnceEachSortedByName() {
        shadowOf((Application) TestDevice.context()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TestDevice.addContact("Zoe", "555-3000");
        TestDevice.addContact("Ann", "555-1000");
        TestDevice.addContact("Ann", "555-1000");
        // Four contacts are added: the second Ann repeats the first with the same number and
        // Nobody has an empty number, which leaves Ann and Zoe in name order.
        TestDevice.addContact("Nobody", "");
        PickActivity activity = open();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Ann, Zoe, ", names(tab(activity, 1)));

        TestDevice.tapRow((RecyclerView) tab(activity, 1).findViewById(R.id.recyclerView), "Zoe");
        General zoe = picked(activity);
        assertEquals(General.CONTACT, zoe.type);
        assertEquals("555-3000", zoe.phone);
        // Zoe was inserted first, so the provider gave her id 1.
        assertEquals("1", zoe.contactId);
    }

    @Test
    public void volumeButlerTabListsItsProfiles() {
        TestDevice.installVolumeButler("Quiet", "Loud");
        PickActivity activity = open();
        // Inserted as Quiet then Loud, the profiles are listed in name order.
        assertEquals("Loud, Quiet, ", names(tab(activity, 1)));
        TestDevice.tapRow((RecyclerView) tab(activity, 1).findViewById(R.id.recyclerView), "Quiet");
        General quiet = picked(activity);
        assertEquals(General.VOLUME_BUTLER, quiet.type);
        // Quiet was inserted first, so its id is 1.
        assertEquals(1, quiet.vbId);
    }

    @Test
    public void appsAreCachedForTheHour() {
        assertTrue(names(tab(open(), 0)).contains("Mail, "));
        TestDevice.installApp("com.example.maps", "Maps");
        // A second open within the hour reuses the cached app list, so Maps, installed after the
        // first open, is missing.
        assertTrue(!names(tab(open(), 0)).contains("Maps"));

        // Setting LAST_FETCH two hours back, 2 × 60 × 60 × 1000 = 7,200,000 ms, makes the cache
        // stale, so the next open reloads and lists Maps.
        Prefs.get(TestDevice.context()).save("LAST_FETCH", System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        assertTrue(names(tab(open(), 0)).contains("Maps, "));
    }
}
