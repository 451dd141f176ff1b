package com.valvidex.notificationapps;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.android.vending.billing.IInAppBillingService;
import com.mobiletrialware.volumebutler.ProfileProvider;
import com.valvidex.notificationapps.model.General;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app in the tests: the billing service (unpaid unless a test makes it
 * paid), the contacts provider, and, when a test installs them, other apps and Volume Butler.
 * AsyncTask work runs in line; its results arrive when the main looper idles.
 */
public final class TestDevice {

    public static final String VOLUME_BUTLER = "com.mobiletrialware.volumebutler";

    /**
     * The store's answer for a user who bought the unlock: test code alone, never the app's.
     */
    public static class PaidBilling extends IInAppBillingService.Unpaid {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, token);
            bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("unlockfeatures");
            return bundle;
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUp(IInAppBillingService.Stub billing) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
        contacts();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The contacts stand-in, registered once for the test, whichever comes first.
     */
    private static void contacts() {
        if (context().getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY) == null) {
            Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs an app with a launcher activity, as the launcher would list it.
     */
    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(label.hashCode()));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /**
     * Installs a browser for web pages, and has starting an activity that nothing handles fail as
     * on a device.
     */
    public static void installBrowser() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, web);
    }

    /**
     * Installs Volume Butler with its profile provider holding the given names, in this order.
     */
    public static void installVolumeButler(String... profileNames) {
        PackageInfo info = new PackageInfo();
        info.packageName = VOLUME_BUTLER;
        shadowOf(context().getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(ProfileProvider.class).create(ProfileProvider.AUTHORITY);
        for (String name : profileNames) {
            ContentValues values = new ContentValues();
            values.put("_profileName", name);
            values.put("_profileIcon", "ic_" + name.toLowerCase());
            context().getContentResolver().insert(Uri.parse("content://" + ProfileProvider.AUTHORITY), values);
        }
    }

    /**
     * Adds a contact with one phone number to the contacts stand-in and returns its contact id.
     */
    public static long addContact(String name, String phone) {
        contacts();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        long id = Long.parseLong(context().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        ContentValues data = new ContentValues();
        data.put(ContactsContract.Data.CONTACT_ID, id);
        data.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        data.put(Phone.NUMBER, phone);
        context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
        return id;
    }

    /**
     * Lays the list out and taps the row that shows this name.
     */
    public static void tapRow(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Hands an intent over as Android does between components: written to a parcel and read back.
     */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        back.setExtrasClassLoader(TestDevice.class.getClassLoader());
        parcel.recycle();
        return back;
    }

    public static General saveSlot(int position, int type, String name, String packageName) {
        General item = new General();
        item.position = position;
        item.type = type;
        item.name = name;
        item.packageName = packageName;
        return save(item);
    }

    public static General save(General item) {
        DBAdapter db = new DBAdapter(context()).open();
        db.insertItem(item);
        db.close();
        return item;
    }

    public static ArrayList<General> savedSlots() {
        DBAdapter db = new DBAdapter(context()).open();
        ArrayList<General> items = db.getItems();
        db.close();
        return items;
    }

    private TestDevice() {
    }
}
