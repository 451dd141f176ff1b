/*
 * Shows the picker as a swipeable pager with two or three pages: apps, contacts, and a settings
 * page that exists only when VolumeButlerUtils reports VolumeButler as installed. onCreate sets
 * the static page count before it builds the adapter, because the adapter's getCount and getItem
 * read that state. Pages are never held in fields. They are looked up in the fragment manager by
 * the tag FragmentPagerAdapter gives each page. Every page transaction and every item check
 * refreshes a shared counter. The Done action gathers each page's selections into the result
 * Intent and finishes.
 */
package com.valvidex.notificationapps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.fragments.AppPickerFragment;
import com.valvidex.notificationapps.fragments.ContactPickerFragment;
import com.valvidex.notificationapps.fragments.SettingsPickerFragment;
import com.valvidex.notificationapps.interfaces.ItemCheckedEvent;
import com.valvidex.notificationapps.model.AppInfoSimple;
import com.valvidex.notificationapps.model.ContactInfoSimple;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.Utils;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PickerActivity extends AppCompatActivity implements ItemCheckedEvent {

    /**
     * Page count, 3 with VolumeButler and 2 without; static, so every instance and the adapter
     * read the value set by the latest onCreate.
     */
    private static int NUM_FRAGS;            // 2 or 3
    private static boolean isVolumeButlerInstalled = false;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.text)
    TextView mText;
    @BindView(R.id.pagerTabStrip)
    PagerTabStrip mPagerTabs;

    private SelectionAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        ButterKnife.bind(this);

        // Must run before the adapter is created: getCount, getItem and getPageTitle all branch on
        // this flag and NUM_FRAGS.
        isVolumeButlerInstalled = VolumeButlerUtils.isVolumeButlerInstalled(getApplicationContext());
        NUM_FRAGS = isVolumeButlerInstalled ? 3 : 2;

        // With the limit at least the page count, every page stays attached, so the tag lookups
        // below find all fragments and not just the visible one.
        mPager.setOffscreenPageLimit(NUM_FRAGS);
        mAdapter = new SelectionAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // Position 0 is always the app page and position 1 the contact page, matching the
            // order in getItem.
            String appTag = getFragmentTag(R.id.pager, 0);
            String contactTag = getFragmentTag(R.id.pager, 1);
            AppPickerFragment appPickerFragment =
                    (AppPickerFragment) this.getSupportFragmentManager().findFragmentByTag(appTag);
            ContactPickerFragment contactPickerFragment =
                    (ContactPickerFragment) this.getSupportFragmentManager().findFragmentByTag(contactTag);

            // If either page was not found, nothing is returned and the result is RESULT_CANCELED.
            // The settings page is read only when both of these exist.
            if (null != appPickerFragment && null != contactPickerFragment) {
                ArrayList<AppInfoSimple> appList = (ArrayList<AppInfoSimple>) appPickerFragment.onItemsRequested();
                ArrayList<ContactInfoSimple> contacts = (ArrayList<ContactInfoSimple>) contactPickerFragment.onItemsRequested();
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra(Const.SELECTED_APPS, appList);
                intent.putExtra(Const.SELECTED_CONTACTS, contacts);

                if (isVolumeButlerInstalled) {
                    String volumeButlerTag = getFragmentTag(R.id.pager, 2);
                    SettingsPickerFragment settingsPickerFragment =
                            (SettingsPickerFragment) this.getSupportFragmentManager().findFragmentByTag(volumeButlerTag);
                    ArrayList<SettingsItem> profiles = (ArrayList<SettingsItem>) settingsPickerFragment.onItemsRequested();
                    intent.putExtra(Const.SELECTED_SETTINGS, profiles);
                }

                // The caller receives the lists under the keys "selectedApps", "selectedContacts"
                // and, with VolumeButler, "selectedSettings".
                setResult(RESULT_OK, intent);
                finish();
            }

            // Cancelling everything from here.
            else {
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                setResult(RESULT_CANCELED, intent);
                finish();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds the tag FragmentPagerAdapter assigns to each page it adds. For pager id P and
     * position 1 this gives "android:switcher:P:1", so findFragmentByTag returns the adapter's own
     * instance.
     */
    private String getFragmentTag(int viewPagerId, int fragmentPosition) {
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
    }

    // Called when an item is checked/unchecked; updates the counter text.
    @Override
    public void onItemCheckedEvent() {
        // The format gets two numbers: the checked total across pages and the limit from
        // Utils.getThingsLimit(true), for example 3 and 10.
        mText.setText(String.format(getString(R.string.amountIndicator),
                getItemsCheckedCount(), Utils.getThingsLimit(true)));
    }

    // Total of checked items across all picker pages.
    private int getItemsCheckedCount() {
        // Returns 0 until onCreate has assigned the adapter, so early calls from a page do not
        // throw.
        return mAdapter != null ? mAdapter.getCheckedItemsCount() : 0;
    }

    @Override
    public int getItemCheckedCount() {
        return getItemsCheckedCount();
    }

    /**
     * Creates the pages in a fixed order (apps, contacts, then settings) that the tag lookups by
     * position depend on.
     */
    private class SelectionAdapter extends FragmentPagerAdapter {

        public SelectionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position of 2 or more returns the settings page, but getCount never asks for
            // more than NUM_FRAGS.
            if (isVolumeButlerInstalled) {
                return (position == 0 ? new AppPickerFragment()
                        : position == 1 ? new ContactPickerFragment()
                        : new SettingsPickerFragment());
            } else {
                return (position == 0 ? new AppPickerFragment()
                        : new ContactPickerFragment());
            }
        }

        @Override
        public int getCount() {
            return NUM_FRAGS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (isVolumeButlerInstalled) {
                return (position == 0 ? getString(R.string.apps).toUpperCase(Locale.getDefault())
                        : position == 1 ? getString(R.string.people).toUpperCase(Locale.getDefault())
                        : getString(R.string.volumeButler).toUpperCase(Locale.getDefault()));
            } else {
                return (position == 0 ? getString(R.string.apps).toUpperCase(Locale.getDefault())
                        : getString(R.string.people).toUpperCase(Locale.getDefault()));
            }
        }

        /**
         * Adds the checked counts of each page that currently exists in the fragment manager. A
         * page not yet added counts as 0, so the total can grow as pages attach.
         */
        public int getCheckedItemsCount() {
            int count = 0;

            String appTag = getFragmentTag(R.id.pager, 0);
            String contactTag = getFragmentTag(R.id.pager, 1);
            AppPickerFragment appPickerFragment =
                    (AppPickerFragment) PickerActivity.this.getSupportFragmentManager()
                            .findFragmentByTag(appTag);
            ContactPickerFragment contactPickerFragment =
                    (ContactPickerFragment) PickerActivity.this.getSupportFragmentManager()
                            .findFragmentByTag(contactTag);
            if (appPickerFragment != null)
                count += appPickerFragment.getItemsCheckedCount();
            if (contactPickerFragment != null)
                count += contactPickerFragment.getItemsCheckedCount();

            if (isVolumeButlerInstalled) {
                String volumeButlerTag = getFragmentTag(R.id.pager, 2);
                SettingsPickerFragment settingsPickerFragment =
                        (SettingsPickerFragment) PickerActivity.this.getSupportFragmentManager()
                                .findFragmentByTag(volumeButlerTag);
                if (settingsPickerFragment != null)
                    count += settingsPickerFragment.getItemsCheckedCount();
            }
            return count;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Called after the pager commits each batch of page changes, so the counter text shows
            // the right total once the pages first appear, before anything is checked.
            onItemCheckedEvent();
        }
    }
}
