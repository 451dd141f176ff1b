/*
 * Acts on a tapped notification entry. It reads a parcelable item from the ITEM extra and, by its
 * runtime type, starts the app's launch intent, opens the contact, or broadcasts a request to
 * apply a profile with this app's name and the profile id. Any other type, or a missing extra, is
 * only logged. In every case the system shade is then closed with ACTION_CLOSE_SYSTEM_DIALOGS.
 */
package com.valvidex.notificationapps.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.model.AppInfo;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.Contact;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.Utils;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

public class EventReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives null, which fails every instanceof check and falls through to the
        // last branch.
        BaseItem item = intent.getParcelableExtra(Const.ITEM);
        if (item instanceof AppInfo) {
            // App Info Found
            Utils.d("APP INFO FOUND: " + item.name);
            // Start Application
            Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(((AppInfo) item).packageName);
            // Null when the package has no launch intent or is gone; then only the shade closes.
            if (launchApp != null) {
                context.startActivity(launchApp);
            }
        } else if (item instanceof Contact) {
            // Contact Found
            Utils.d("CONTACT FOUND: " + item.name);
            // Open Contact
            Intent openContact = new Intent(Intent.ACTION_VIEW);
            // A receiver's context is not an activity, so a new task is needed to start one from
            // here.
            openContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Appends the contactId string as a path segment of the contacts table URI, for
            // example id 42 ends the URI with "/contacts/42".
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, ((Contact) item).contactId);
            openContact.setData(contactUri);
            context.startActivity(openContact);
        } else if (item instanceof SettingsItem) {
            // Settings Item
            SettingsItem settingsItem = (SettingsItem) item;
            // With no profile, nothing is sent and only the shade is closed.
            if (settingsItem.profile != null) {
                // Profile
                Utils.d("PROFILE FOUND: " + item.name);
                // Ask Volume Butler to apply the profile
                Intent intentApply = new Intent(VolumeButlerUtils.REQUEST_TO_APPLY_PROFILE);
                intentApply.putExtra(VolumeButlerUtils.APP_NAME_INTENT, context.getString(R.string.app_name));
                intentApply.putExtra(VolumeButlerUtils.PROFILE_ID_INTENT, settingsItem.profile.profileID);
                // The request is an implicit broadcast, so whether the profile is applied depends
                // on whichever app listens for that action.
                context.sendBroadcast(intentApply);
            }
        } else {
            Utils.d("NOTHING FOUND TO ACT ON");
        }

        // Close Notification Drawer to Show Application Running
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
