/*
 * Rebuilds the app's notification through NotificationUtils.refreshNotification whenever this
 * receiver gets a broadcast, whatever its action.
 */
package com.valvidex.notificationapps.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvidex.notificationapps.utils.NotificationUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtils.refreshNotification(context);
    }

}
