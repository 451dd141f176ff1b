/*
 * Thin wrappers over android.util.Log using fixed tags, with a separate tag for ad messages.
 */
package com.valvidex.notificationapps.utils;

import android.util.Log;

public class Logger {

	public static void d(String msg) {
		Log.d("abcde", msg);
	}
	
	public static void e(String msg) {
		Log.e("abcde", msg);
	}
	
	public static void logAd(String msg){
		Log.d("abcde_ads", msg);
	}
}
