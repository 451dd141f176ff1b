/*
 * Shows a grid of shortcuts the user has chosen (installed apps, contacts and saved profile
 * settings) and launches the one that is tapped. On start, an AppLoader task rebuilds the list
 * from JSON kept in Prefs. When the picker returns, a ThingsParser task instead reads the picked
 * lists from the result Intent, writes them back to Prefs, and rebuilds the list the same way.
 * Both tasks sort by NameComparator, pad the list through amendThings, and replace mAdapter and
 * the grid's adapter on the UI thread. Three switches save display and on/off flags and start
 * ShowNotificationService after each change.
 */
package com.valvidex.notificationapps.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.adapters.SelectionAdapter;
import com.valvidex.notificationapps.interfaces.ShopEvent;
import com.valvidex.notificationapps.model.AppInfo;
import com.valvidex.notificationapps.model.AppInfoSimple;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.Contact;
import com.valvidex.notificationapps.model.ContactInfoSimple;
import com.valvidex.notificationapps.model.LockedItem;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.services.ShowNotificationService;
import com.valvidex.notificationapps.utils.ColorUtil;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.NameComparator;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.Utils;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends IABActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShopEvent {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.gridView)
    GridView mGridView;
    @BindView(R.id.shop)
    ImageView mShop;
    @BindView(R.id.more)
    TextView mMore;
    /**
     * Replaced by each loader task's onPostExecute, so it is null until the first load finishes;
     * every use below is null-checked for that reason.
     */
    private SelectionAdapter mAdapter;
    /**
     * Held only so onDestroy can cancel it.
     */
    private AppLoader mAppLoaderTask;
    /**
     * Only the most recent parser is kept; starting another replaces the reference, so onDestroy
     * cancels just the latest one.
     */
    private ThingsParser mThingsParserTask;

    /**
     * Only the add item is handled; returning false for any other item leaves it to the toolbar's
     * default handling.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            if (item.getItemId() == R.id.add) {
                // Pick an app
                Intent intent = new Intent(getApplicationContext(), PickerActivity.class);
                // Same request code as onAddClick; onActivityResult reacts to this code alone.
                startActivityForResult(intent, Const.APP_PICKER_REQUEST_CODE);
                result = true;
            }
            return result;
        }
    };

    @Override
    public void setPurchasedState(boolean hasPurchased) {
        Utils.setHasPurchased(this, hasPurchased);
        if (hasPurchased && mShop != null) {
            mShop.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The isTablet resource decides which devices count as tablets; all others are locked to
        // portrait.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SwitchCompat offOnSwitch = findViewById(R.id.onOff);
        SwitchCompat showTextSwitch = findViewById(R.id.showTextSwitch);
        SwitchCompat showIconSwitch = findViewById(R.id.showIconSwitch);

        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.moreApps(getApplicationContext());
            }
        });

        mShop.setImageDrawable(ColorUtil.colorIt(getApplicationContext(), Color.WHITE, R.drawable.ic_shoping_bag));
        mShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShopClick();
            }
        });

        // Inflate the menu into the toolbar.
        mToolbar.inflateMenu(R.menu.menu_add);
        mToolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        mGridView.setOnItemLongClickListener(this);

        // Loading runs off the UI thread and delivers its list through onPostExecute, so the
        // switches below are set up before the grid is filled.
        mAppLoaderTask = new AppLoader();
        mAppLoaderTask.execute();

        // setChecked runs before the listener is attached, so restoring the saved value neither
        // writes it back nor starts the service.
        offOnSwitch.setChecked(Prefs.get(getApplicationContext()).load(Const.ON_OFF_KEY, false));
        offOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.get(getApplicationContext()).save(Const.ON_OFF_KEY, isChecked);
                // The value is saved before the service is started, so it is already in Prefs when
                // the service starts. This happens on every toggle, whichever way it goes.
                startService(new Intent(getApplicationContext(), ShowNotificationService.class));
            }
        });

        showTextSwitch.setChecked(Prefs.get(getApplicationContext()).load(Const.SHOW_TEXT_KEY, true));
        showTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.get(getApplicationContext()).save(Const.SHOW_TEXT_KEY, isChecked);
                startService(new Intent(getApplicationContext(), ShowNotificationService.class));
                // Only redraws the existing rows; the list itself is not reloaded.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        showIconSwitch.setChecked(Prefs.get(getApplicationContext()).load(Const.SHOW_ICON_KEY, true));
        showIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.get(getApplicationContext()).save(Const.SHOW_ICON_KEY, isChecked);
                startService(new Intent(getApplicationContext(), ShowNotificationService.class));
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask does not run
        // onPostExecute, so no adapter is set on a destroyed activity.
        if (mAppLoaderTask != null) {
            mAppLoaderTask.cancel(true);
        }
        if (mThingsParserTask != null) {
            mThingsParserTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with data for the picker request code starts parsing; a
        // cancelled pick leaves the current grid and the stored lists untouched.
        if (resultCode == RESULT_OK && requestCode == Const.APP_PICKER_REQUEST_CODE && data != null) {
            mThingsParserTask = new ThingsParser(data);
            mThingsParserTask.execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pads the list in place with LockedItem placeholders and returns the same list. Any list
     * shorter than four gets add placeholders up to four cells. Without a purchase, the list is
     * then filled up to 12 with shop placeholders. Example: 2 real items and no purchase give
     * indices 2 and 3 as add items, then 4 through 11 as shop items. A list already holding 12 or
     * more gets no shop items.
     */
    private ArrayList<BaseItem> amendThings(ArrayList<BaseItem> things) {
        if (!Utils.hasPurchased(this)) {
            // Apps
            if (things.size() < 4) {
                for (int i = things.size(); i < 4; i++) {
                    things.add(new LockedItem(false, R.drawable.ic_add_circle));
                }
            }
            // Adding shop icons
            for (int i = things.size(); i < 12; i++) {
                // The icon alternates by index: even indices such as 4 get the bag icon, odd ones
                // such as 5 get the shop icon.
                things.add(new LockedItem(true, (i % 2 == 0) ? R.drawable.ic_shoping_bag : R.drawable.ic_action_shop));
            }
        } else {
            // After a purchase, only the four-cell minimum is kept and no shop items are added.
            if (things.size() < 4) {
                for (int i = things.size(); i < 4; i++) {
                    things.add(new LockedItem(false, R.drawable.ic_add_circle));
                }
            }
        }
        return things;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The adapter handles add and shop cells; the grid's click listener is this activity.
        mAdapter.onItemClick(adapterView, v, position, id);
        // openApp acts only on AppInfo, Contact and SettingsItem; any other BaseItem does nothing
        // there.
        BaseItem item = (BaseItem) adapterView.getItemAtPosition(position);
        openApp(item);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        BaseItem item = (BaseItem) adapterView.getItemAtPosition(position);
        // Shows the item's name as a toast and returns true to consume the long press, so it is
        // not also delivered as a click.
        Toast.makeText(getApplicationContext(), item.name, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Records a click count under the package name or contact id before launching, then finishes
     * so the activity closes after a launch. Any exception is caught and logged. Because finish
     * comes after startActivity, a failed launch leaves the activity open, though the click has
     * already been counted.
     */
    private void openApp(BaseItem item) {
        try {
            Intent launchIntent;
            if (item instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item;
                BaseItem.incrementClickCount(getApplicationContext(), appInfo.packageName);
                launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                startActivity(launchIntent);
                finish();
            } else if (item instanceof Contact) {
                Contact contact = (Contact) item;
                BaseItem.incrementClickCount(getApplicationContext(), contact.contactId);
                launchIntent = new Intent(Intent.ACTION_VIEW);
                // The contact id is appended as a path segment to the contacts content URI so the
                // view targets that one contact.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.contactId);
                launchIntent.setData(uri);
                startActivity(launchIntent);
                finish();
            } else if (item instanceof SettingsItem) {
                SettingsItem settingsItem = (SettingsItem) item;
                // Profile items send a broadcast rather than starting an activity; they neither
                // count a click nor finish this activity, and an item without a profile does
                // nothing.
                if (settingsItem.profile != null) {
                    // Request Volume Butler Profile
                    launchIntent = new Intent(VolumeButlerUtils.REQUEST_TO_APPLY_PROFILE);
                    launchIntent.putExtra(VolumeButlerUtils.APP_NAME_INTENT, getString(R.string.app_name));
                    launchIntent.putExtra(VolumeButlerUtils.PROFILE_ID_INTENT, settingsItem.profile.profileID);
                    sendBroadcast(launchIntent);
                }
            }
        } catch (Exception e1) {
            Utils.e("Could not launch application with package name." + e1);
        }
    }

    @Override
    public void onShopClick() {
        requestPurchaseFlow();
    }

    @Override
    public void onAddClick() {
        Intent intent = new Intent(getApplicationContext(), PickerActivity.class);
        startActivityForResult(intent, Const.APP_PICKER_REQUEST_CODE);
    }

    /**
     * Rebuilds the grid from stored selections. onPreExecute clears the old adapter on the UI
     * thread, doInBackground decodes the JSON and resolves icons off it, and onPostExecute pads
     * the result and installs a new adapter.
     */
    private class AppLoader extends AsyncTask<Void, Void, ArrayList<BaseItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mAdapter != null) {
                mAdapter.clear();
            }
        }

        @Override
        protected ArrayList<BaseItem> doInBackground(Void... params) {
            String appsJSON = Prefs.get(getApplicationContext()).load(Const.APPLICATIONS, "");
            String contactsJSON = Prefs.get(getApplicationContext()).load(Const.CONTACTS, "");
            ArrayList<BaseItem> allThings = new ArrayList<>();
            ArrayList<AppInfoSimple> selectedApps = new Gson().fromJson(appsJSON, Utils.getAppType());
            ArrayList<ContactInfoSimple> selectedContacts = new Gson().fromJson(contactsJSON, Utils.getContactType());
            // When nothing is stored, fromJson can yield null; these checks turn that into empty
            // lists so the loops below always run safely on zero entries.
            if (selectedApps == null) {
                selectedApps = new ArrayList<>();
            }
            if (selectedContacts == null) {
                selectedContacts = new ArrayList<>();
            }

            for (AppInfoSimple app : selectedApps) {
                try {
                    // Entries without a package name are skipped. Apps no longer installed throw
                    // NameNotFoundException and are logged and dropped, so the grid can show fewer
                    // apps than were saved.
                    if (!TextUtils.isEmpty(app.packageName)) {
                        AppInfo info = new AppInfo(app, getPackageManager().getApplicationIcon(app.packageName));
                        allThings.add(info);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Utils.e("Couldn't find package name for app. " + e);
                }
            }
            for (ContactInfoSimple contact : selectedContacts) {
                Contact c = new Contact();
                c.setPersonItems(MainActivity.this, contact);
                allThings.add(c);
            }

            // Load volume butler settings
            if (VolumeButlerUtils.isVolumeButlerInstalled(getApplicationContext())) {
                String profilesJSON = Prefs.get(getApplicationContext()).load(Const.SETTINGS, "");
                ArrayList<SettingsItem> selectedProfiles = new Gson().fromJson(profilesJSON, Utils.getSettingsType());
                if (selectedProfiles == null) {
                    selectedProfiles = new ArrayList<>();
                }
                allThings.addAll(selectedProfiles);
            }

            // Apps, contacts and profiles are merged before sorting, so grid order comes only from
            // NameComparator and not from item type.
            Collections.sort(allThings, new NameComparator());

            return allThings;
        }

        @Override
        protected void onPostExecute(ArrayList<BaseItem> things) {
            super.onPostExecute(things);
            if (things != null) {
                // Amending the merged items
                ArrayList<BaseItem> list = amendThings(things);
                // A new adapter replaces the old one instead of being updated, so mAdapter always
                // refers to the adapter the grid shows.
                mAdapter = new SelectionAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, list, mGridView, MainActivity.this);
                mGridView.setAdapter(mAdapter);
                mGridView.setOnItemClickListener(MainActivity.this);
            }
        }
    }

    /**
     * Saves a picker result and rebuilds the grid from it. All input comes from the Intent passed
     * to the constructor, not from execute arguments.
     */
    private class ThingsParser extends AsyncTask<ArrayList<AppInfoSimple>, Void, ArrayList<BaseItem>> {
        private Intent mData;

        public ThingsParser(Intent data) {
            mData = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mAdapter != null) {
                mAdapter.clear();
            }
        }

        @Override
        protected ArrayList<BaseItem> doInBackground(ArrayList<AppInfoSimple>... params) {
            ArrayList<BaseItem> allThings = null;
            // With no data, null is returned; onPostExecute then skips the rebuild but still
            // starts the service.
            if (mData == null) {
                return allThings;
            }

            ArrayList<AppInfoSimple> selectedApps = (ArrayList<AppInfoSimple>) mData.getSerializableExtra(Const.SELECTED_APPS);
            ArrayList<ContactInfoSimple> selectedContacts = (ArrayList<ContactInfoSimple>) mData.getSerializableExtra(Const.SELECTED_CONTACTS);

            // Both lists must be present. If either extra is missing, nothing is saved and null is
            // returned, so the grid cleared in onPreExecute is not rebuilt.
            if (selectedApps != null && selectedContacts != null) {
                String appJSON = new Gson().toJson(selectedApps, Utils.getAppType());
                String contactJSON = new Gson().toJson(selectedContacts, Utils.getContactType());
                // Stored with the same types AppLoader decodes, so the next launch restores this
                // selection.
                Prefs.get(getApplicationContext()).save(Const.CONTACTS, contactJSON);
                Prefs.get(getApplicationContext()).save(Const.APPLICATIONS, appJSON);
                allThings = new ArrayList<>();

                for (AppInfoSimple app : selectedApps) {
                    try {
                        if (!TextUtils.isEmpty(app.packageName)) {
                            allThings.add(new AppInfo(app, getPackageManager().getApplicationIcon(app.packageName)));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Utils.e("Couldn't find package name for app. " + e);
                    }
                }

                for (ContactInfoSimple contact : selectedContacts) {
                    Contact c = new Contact();
                    c.setPersonItems(MainActivity.this, contact);
                    allThings.add(c);
                }

                // Load volume butler settings
                if (VolumeButlerUtils.isVolumeButlerInstalled(getApplicationContext())) {
                    // Unlike AppLoader, profiles come straight from the result extra and are saved
                    // to Prefs before being added to the list.
                    ArrayList<SettingsItem> selectedProfiles = (ArrayList<SettingsItem>) mData.getSerializableExtra(Const.SELECTED_SETTINGS);
                    String profilesJSON = new Gson().toJson(selectedProfiles, Utils.getSettingsType());
                    Prefs.get(getApplicationContext()).save(Const.SETTINGS, profilesJSON);
                    allThings.addAll(selectedProfiles);
                }

                Collections.sort(allThings, new NameComparator());
            }
            return allThings;
        }

        @Override
        protected void onPostExecute(ArrayList<BaseItem> things) {
            super.onPostExecute(things);
            if (things != null) {
                // Amending the merged items
                ArrayList<BaseItem> list = amendThings(things);
                mAdapter = new SelectionAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, list, mGridView, MainActivity.this);
                mGridView.setAdapter(mAdapter);
                mGridView.setOnItemClickListener(MainActivity.this);
            }

            // Rebooting service
            startService(new Intent(getApplicationContext(), ShowNotificationService.class));
        }
    }
}
