/*
 * Lets the user pick one item from tabbed lists and returns it to the caller. Which tabs appear
 * depends on whether READ_CONTACTS is granted: apps, people and a third tab when it is; apps and
 * the third tab when it is not. A fragment reports a click through AdapterCallback. The item is
 * then returned as a Parcelable under PICKED, together with the POSITION the caller passed to
 * createIntent.
 */
package com.valvidex.notificationapps.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.fragments.AppsFragment;
import com.valvidex.notificationapps.fragments.PeopleFragment;
import com.valvidex.notificationapps.fragments.VolumeButlerFragment;
import com.valvidex.notificationapps.interfaces.AdapterCallback;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.PermissionUtils;

import java.util.Locale;

public class PickActivity extends AppCompatActivity implements AdapterCallback<General> {
    /**
     * Extra key used both for the slot index the caller passes in and for echoing that index back
     * in the result.
     */
    public static final String POSITION = "POSITION";
    public static final String PICKED = "PICKED";

    @BindView(R.id.tabs)
    TabLayout mTabs;
    @BindView(R.id.pager)
    ViewPager mPager;

    /**
     * The position is not used for display; it is only carried along and returned unchanged by
     * onItemClicked.
     */
    public static Intent createIntent(Context c, int position) {
        Intent intent = new Intent(c, PickActivity.class);
        intent.putExtra(POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the result to cancelled up front, so leaving by back or any path other than
        // onItemClicked reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_pick);
        ButterKnife.bind(this);

        // Initialize the ViewPager and set an adapter
        mPager.setOffscreenPageLimit(hasContactsPermission() ? 3 : 2);
        mPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        // Bind the tabs to the ViewPager
        mTabs.setupWithViewPager(mPager);
    }

    @Override
    public void onItemClicked(General item, int position) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICKED, item);
        // Falls back to -1 when the launch extras carry no position.
        bundle.putInt(POSITION, getIntent().getExtras().getInt(POSITION, -1));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean hasContactsPermission() {
        // Checked on every call rather than cached, so getItem, getCount and getPageTitle each
        // read the current grant.
        return PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS);
    }


    /**
     * Maps a page index to a fragment and a title. Without the contacts permission the people tab
     * is left out and index 1 falls to the default branch. Example: with permission the third tab
     * is at position 2; without it, it is at position 1.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when the adapter holds no fragment for a page yet, so each page gets a fresh
         * instance from newInstance.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (hasContactsPermission()) {
                switch (position) {
                    case 0:
                        fragment = AppsFragment.newInstance();
                        break;
                    case 1:
                        fragment = PeopleFragment.newInstance();
                        break;
                    default:
                        fragment = VolumeButlerFragment.newInstance();
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        fragment = AppsFragment.newInstance();
                        break;
                    default:
                        fragment = VolumeButlerFragment.newInstance();
                        break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return hasContactsPermission() ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            if (hasContactsPermission()) {
                switch (position) {
                    case 0:
                        // Titles are uppercased with the device's default locale, so casing rules
                        // follow the user's language.
                        title = getString(R.string.apps).toUpperCase(Locale.getDefault());
                        break;
                    case 1:
                        title = getString(R.string.people).toUpperCase(Locale.getDefault());
                        break;
                    default:
                        title = getString(R.string.volumeButler).toUpperCase(Locale.getDefault());
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        title = getString(R.string.apps).toUpperCase(Locale.getDefault());
                        break;
                    default:
                        title = getString(R.string.volumeButler).toUpperCase(Locale.getDefault());
                        break;
                }
            }
            return title;
        }
    }
}
