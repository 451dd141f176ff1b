/*
 * Rebuilds the app's single ongoing notification from the items the user saved. Each run cancels
 * every notification the app has posted. Then, when the on/off preference is set, it loads saved
 * apps, contacts and, if Volume Butler is installed, its profiles from JSON preferences, sorts
 * them by name and lays the first twelve out as a grid of up to three rows of four cells. Each
 * cell gets a name, an icon and a broadcast PendingIntent to EventReceiver carrying the item. The
 * grid becomes the expanded view of a notification that cannot be swiped away.
 */
package com.valvidex.notificationapps.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.model.AppInfo;
import com.valvidex.notificationapps.model.AppInfoSimple;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.Contact;
import com.valvidex.notificationapps.model.ContactInfoSimple;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.receivers.EventReceiver;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.ImageUtils;
import com.valvidex.notificationapps.utils.NameComparator;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.Utils;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ShowNotificationService extends IntentService {
	/**
	 * Fixed id so each notify call replaces the same notification.
	 */
	private static final int NOTIFICATION_ID = 549838;

	public ShowNotificationService() {
		super("ShowNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews masterView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.a_container);
		// Cancelling first means that turning the feature off, or having no items, leaves nothing
		// posted.
		notificationManager.cancelAll();
		boolean isOn = Prefs.get(getApplicationContext()).load(Const.ON_OFF_KEY, false);
		if (isOn) {
			Context context = getApplicationContext();
			ArrayList<BaseItem> allItems = getThings();
			if (allItems.size() != 0) {
				// Counts cells in the last partial row of the first 12 items, e.g. 10 items gives 2;
				// 0 means the last row is full.
				int leftOverCells = Math.min(allItems.size(), 12) % 4;
				Utils.d("ROWS LEFT OVERS: " + leftOverCells);

				int rows = 0;

				// Only up to 12 items get rows. With 13 or more, the first 12 fill 3 rows.
				if (allItems.size() <= 4) {
					Utils.d("= 1 rows");
					rows = 1;
				} else if (allItems.size() > 4 && allItems.size() <= 8) {
					Utils.d("= 2 rows");
					rows = 2;
				} else if (allItems.size() > 8) {
					Utils.d("= 3 rows");
					rows = 3;
				}

				boolean showText = Prefs.get(context).load(Const.SHOW_TEXT_KEY, true);

				int position = 0;

				// Worked case: 6 items give rows = 2 and leftOverCells = 2, so row 0 shows
				// positions 0 to 3 and row 1 shows 4 and 5 followed by two blank cells.
				for (int rowCount = 0; rowCount < rows; rowCount++) {
					RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.a_row);

					for (int itemCount = 0; itemCount < 4; itemCount++) {
						// Blank cells pad only the final row, and only when it is partial; they
						// get no text, icon or click intent.
						if (rowCount == rows - 1 && leftOverCells != 0 && itemCount >= leftOverCells) {
							Utils.d("FILL EMPTY SPACE");
							RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.a_item);
							rowView.addView(R.id.row_container, item);
						} else {
							RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.a_item);
							// position advances only for real cells, so it stays below 12 and
							// within the list size.
							BaseItem model = allItems.get(position);
							item.setTextViewText(R.id.text, model.name);
							item.setViewVisibility(R.id.text, showText ? View.VISIBLE : View.GONE);
							if (model instanceof AppInfo) {
								item.setImageViewBitmap(R.id.icon, ImageUtils.drawableToBitmap(((AppInfo) model).icon));
							} else if (model instanceof Contact) {
								// A null or unreadable photo URI ends in one of the catches, which
								// fall back to the default contact icon.
								Uri imagePath = ((Contact) model).getContactPhotoUri(context);
								try {
									Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imagePath);
									item.setImageViewBitmap(R.id.icon, bitmap);
								} catch (FileNotFoundException e) {
									item.setImageViewResource(R.id.icon, R.drawable.ic_contact_default);
								} catch (IOException | NullPointerException e) {
									item.setImageViewResource(R.id.icon, R.drawable.ic_contact_default);
								}
							} else if (model instanceof SettingsItem && VolumeButlerUtils.isVolumeButlerInstalled(getApplicationContext())) {
								SettingsItem settingsModel = (SettingsItem) model;
								item.setImageViewBitmap(R.id.icon, ImageUtils.drawableToBitmap(VolumeButlerUtils.getIcon(context, settingsModel.profile.profileIcon)));
							}
							// The click target is the icon view, not the whole cell.
							item.setOnClickPendingIntent(R.id.icon, getClickIntent(context, position, model));
							position++;
							rowView.addView(R.id.row_container, item);
						}
					}

					masterView.addView(R.id.container, rowView);
				}

				setupNotification(context, notificationManager, masterView);
			}
		}
	}

	/**
	 * The show-icon preference is mapped onto priority: DEFAULT when on, MIN when off.
	 */
	private void setupNotification(Context context, NotificationManager notificationManager, RemoteViews masterView){
		int priority;
		boolean showIcon = Prefs.get(getApplicationContext()).load(Const.SHOW_ICON_KEY, true);
		if(showIcon) {
			priority = Notification.PRIORITY_DEFAULT;
		} else {
			priority = Notification.PRIORITY_MIN;
		}

		Notification notification;

		// setShowWhen only exists from API 17, so older builds omit it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			notification = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(getPullDownString(context))
					.setSmallIcon(R.drawable.ic_folder_notification)
					.setPriority(priority)
					.setShowWhen(false)
					.build();
		}else{
			notification = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(getPullDownString(context))
					.setSmallIcon(R.drawable.ic_folder_notification)
					.setPriority(priority)
					.build();
		}

		// ONGOING_EVENT plus NO_CLEAR stop the user from dismissing it, so it goes away only
		// through the cancelAll in onHandleIntent.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
		// The grid goes in bigContentView, shown when the notification is expanded; the collapsed
		// view has only the title and the pull-down text.
		notification.bigContentView = masterView;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Each cell uses request code position + 700 so the PendingIntents differ; extras do not make
	 * PendingIntents distinct, so with a shared code FLAG_UPDATE_CURRENT would let the last cell's
	 * item overwrite every other cell's extra.
	 */
	protected static PendingIntent getClickIntent(Context context, int position, BaseItem item) {
		Intent intent = new Intent(context, EventReceiver.class);
		intent.putExtra(Const.ITEM, item);
		return PendingIntent.getBroadcast(context, position + 700, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Builds the full item list: apps whose package is still installed, all saved contacts, then
	 * Volume Butler settings when that app is present, sorted case-insensitively by name.
	 */
	private ArrayList<BaseItem> getThings(){
		String savedItems = Prefs.get(getApplicationContext()).load(Const.APPLICATIONS, "");
		String contactItems = Prefs.get(getApplicationContext()).load(Const.CONTACTS, "");

		ArrayList<BaseItem> models = new ArrayList<>();
		ArrayList<AppInfoSimple> appList = new Gson().fromJson(savedItems, Utils.getAppType());
		ArrayList<ContactInfoSimple> contactList = new Gson().fromJson(contactItems, Utils.getContactType());

		// Gson yields null when no JSON has been saved, so each list falls back to empty.
		if (appList == null) {
			appList = new ArrayList<>();
		}
		if (contactList == null) {
			contactList = new ArrayList<>();
		}

		for (AppInfoSimple info : appList) {
			try {
				// Entries with an empty package name are skipped; uninstalled packages throw
				// NameNotFoundException and are skipped too.
				if (!TextUtils.isEmpty(info.packageName)) {
					AppInfo appInfo = new AppInfo(info, getPackageManager().getApplicationIcon(info.packageName));
					models.add(appInfo);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Utils.e("Couldn't find package name for app. " + e);
			}
		}

		for(ContactInfoSimple simple : contactList){
			Contact contact = new Contact();
			contact.setPersonItems(getApplicationContext(), simple);
			models.add(contact);
		}

		if(VolumeButlerUtils.isVolumeButlerInstalled(getApplicationContext())) {
			String savedArray = Prefs.get(getApplicationContext()).load(Const.SETTINGS, "");

			ArrayList<SettingsItem> items = new Gson().fromJson(savedArray, Utils.getSettingsType());

			if (items == null) {
				items = new ArrayList<>();
			}
			models.addAll(items);
		}

		// Sorting happens before the 12-item cut in onHandleIntent, so the alphabetically first 12
		// items are the ones shown.
		Collections.sort(models, new NameComparator());

		return models;
	}

	/**
	 * Wraps the notification message with the bullet string twice on each side, separated by
	 * spaces.
	 */
	public static String getPullDownString(Context context){
		String bullet = context.getString(R.string.bullet);
		return bullet + " " + bullet + " " + context.getString(R.string.notification_message) + " " + bullet + " " + bullet;
	}
}
