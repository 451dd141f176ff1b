/*
 * Handles taps coming from the app's notification, started with an intent that carries one of two
 * extras. A NOTIFICATION_NEXT extra advances the stored page number and redraws the notification.
 * A NOTIFICATION_POSITION extra opens the tapped item, which is an app, a contact or a Volume
 * Butler profile read from the ITEM extra. Apps and contacts that fail to open are deleted from
 * the database and the notification is refreshed. The service stops itself after either branch.
 */
package com.valvidex.notificationapps.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;

import com.valvidex.notificationapps.DBAdapter;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.Logger;
import com.valvidex.notificationapps.utils.NotificationUtils;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

public class NotificationServiceHandler extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent.hasExtra(Const.NOTIFICATION_NEXT)){
			updatePage();
			NotificationUtils.showNotification(getApplicationContext());
			stopSelf();
		}else if(intent.hasExtra(Const.NOTIFICATION_POSITION)){
			General item = intent.getParcelableExtra(Const.ITEM);
			if(item.type == General.APP){
				//handle application
				try {
					PackageManager manager = getPackageManager();
					Intent startApp = manager.getLaunchIntentForPackage(item.packageName);
					// Any exception while getting or starting the launch intent lands in the catch
					// below, which removes the stale item from the database so it stops being
					// shown.
					startActivity(startApp);
					// Closing system dialogs collapses the notification shade after the item
					// opens.
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				} catch (Exception e) {
					Logger.e("Application click failed: " + e);
					DBAdapter db = new DBAdapter(getApplicationContext());
					db.open();
					db.deleteItem(item.id);
					db.close();
					NotificationUtils.refreshNotification(getApplicationContext());
				}
			}else if(item.type == General.CONTACT){
				//handle contact
				try {
					Intent startContact = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is required when an activity is started from a Service context.
					startContact.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Builds the contact's content URI by appending the stored contactId string as
					// a path segment.
					Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, item.contactId);
					startContact.setData(contactUri);
					startActivity(startContact);
				} catch (Exception e) {
					DBAdapter db = new DBAdapter(getApplicationContext());
					db.open();
					db.deleteItem(item.id);
					db.close();
					NotificationUtils.refreshNotification(getApplicationContext());
				}
				sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}else if(item.type == General.VOLUME_BUTLER){
				//handle profile from volume butler
				Intent startProfile = new Intent(VolumeButlerUtils.REQUEST_TO_APPLY_PROFILE);
				startProfile.putExtra(VolumeButlerUtils.APP_NAME_INTENT, getString(R.string.app_name));
				// The profile id is sent as a string, converted from the long vbId.
				startProfile.putExtra(VolumeButlerUtils.PROFILE_ID_INTENT, Long.toString(item.vbId));
				sendBroadcast(startProfile);
				sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
			stopSelf();
		}
		// NOT_STICKY: the system does not restart this service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void updatePage(){
		// Starts from page 1 when nothing is stored, so the first NEXT tap saves 2; nothing here
		// caps or wraps the value.
		int currentPage = Prefs.get(getApplicationContext()).load(Const.NOTIFICATION_PAGE, 1);
		currentPage++;
		Prefs.get(getApplicationContext()).save(Const.NOTIFICATION_PAGE, currentPage);
	}
}
