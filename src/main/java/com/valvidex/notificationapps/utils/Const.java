/*
 * Shared string keys for preferences and intent extras, plus numeric limits and a request code
 * used across the app.
 */
package com.valvidex.notificationapps.utils;

public class Const {
	/**
	 * Read by ShowNotificationService with default false, so nothing is shown until it is stored
	 * as true.
	 */
	public static final String ON_OFF_KEY = "isOnOffKey";
	/**
	 * Default true; when false the notification is posted at minimum priority.
	 */
	public static final String SHOW_ICON_KEY = "showIcon";
	/**
	 * Default true; when false the name text under each icon is hidden.
	 */
	public static final String SHOW_TEXT_KEY = "showText";
	/**
	 * APPLICATIONS, CONTACTS and SETTINGS hold JSON lists parsed with Gson.
	 */
	public static final String APPLICATIONS = "applicationsKey";
	public static final String CONTACTS = "contactsKey";
	public static final String SELECTED_APPS = "selectedApps";
	public static final String SETTINGS = "settings";
	public static final String SELECTED_SETTINGS = "selectedSettings";
	public static final String SELECTED_CONTACTS = "selectedContacts";
	public static final String IS_AD_FREE = "kittyKats";
	public static final String LAST_FETCH = "LAST_FETCH";

	public static final String PAGE_1_LABEL = "PAGE_1_LABEL";
	public static final String PAGE_2_LABEL = "PAGE_2_LABEL";
	public static final String PAGE_3_LABEL = "PAGE_3_LABEL";
	public static final String PAGE_4_LABEL = "PAGE_4_LABEL";
	public static final String PAGE_5_LABEL = "PAGE_5_LABEL";

	public static final String NOTIFICATION_NEXT = "NOTIFICATION_NEXT";
	public static final String NOTIFICATION_SWITCH = "NOTIFICATION_SWITCH";
	public static final String NOTIFICATION_POSITION = "NOTIFICATION_POSITION";
	/**
	 * Stored page number, read with default 1 and incremented on each NEXT tap.
	 */
	public static final String NOTIFICATION_PAGE = "NOTIFICATION_PAGE";

	/**
	 * The extra that carries the tapped item in notification intents.
	 */
	public static final String ITEM = "item";

	public static final int MIN_ITEM_COUNT = 1;
	public static final int MAX_FREE_COUNT = 7;
	public static final int MAX_ITEM_COUNT = 30;
	public static final int APP_PICKER_REQUEST_CODE = 1947;

}
