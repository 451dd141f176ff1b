package com.valvidex.notificationapps.utils;

/**
 * The type of PrimaryActivity's soft keyboard field, which nothing uses yet; the activity shows
 * and hides the keyboard through InputMethodManager itself.
 */
public class SoftKeyboard {
}
