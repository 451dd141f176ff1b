/*
 * Builds and refreshes one ongoing, custom-layout notification that shows the stored items six per
 * page, and cancels it when there are none. showNotification loads the items from DBAdapter, sorts
 * them by position and keeps only seven unless the purchase flag is set. It then picks the page
 * saved in Prefs and fills six icon slots of a RemoteViews layout through setIcon,
 * setItemClickEvents and setLabelText before posting under the fixed NOTIFICATION_ID. Taps reach
 * NotificationServiceHandler as PendingIntents, one for the next button and one per shown item,
 * and on Android O and later setupNotificationChannel creates the channel before each post.
 */
package com.valvidex.notificationapps.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valvidex.notificationapps.DBAdapter;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.radapters.PeopleAdapter;
import com.valvidex.notificationapps.services.NotificationServiceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationUtils {

    /**
     * Fixed id under which the notification is posted and cancelled, so each showNotification call
     * replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 90876;
    /**
     * Request code of the next-button PendingIntent; item PendingIntents use the item's position
     * instead, which keeps the item intents apart from each other.
     */
    public static final int NEXT_CLICK = 9807;
    /**
     * Prefs key holding a saved position that getPriority maps to a priority value.
     */
    public static final String PRIORITY_KEY = "priorityKey";

    /**
     * Maps the saved position to a priority: 1 gives 0, 2 gives 1, 3 gives -1, 4 gives 2 and 5
     * gives -2. Position 0 and any value outside 0 to 5 keep the -999 marker, which is then turned
     * into -2, so a stored 7 also returns -2.
     */
    public static int getPriority(Context context) {
        int savedPosition = Prefs.get(context).load(PRIORITY_KEY, 0);
        int priority = -999;
        switch (savedPosition) {
            case 0:
                priority = -999;
                break;
            case 1:
                priority = 0;
                break;
            case 2:
                priority = 1;
                break;
            case 3:
                priority = -1;
                break;
            case 4:
                priority = 2;
                break;
            case 5:
                priority = -2;
                break;
        }

        if (priority == -999) {
            priority = -2;
        }
        return priority;
    }

    /**
     * First 1-based item number of a page, five below its last: page 2 gives 12 - 5 = 7.
     */
    private static int getStart(int page) {
        return (getEnd(page) - 5);
    }

    /**
     * Last 1-based item number of a page, with six per page: page 1 ends at 6, page 3 at 18.
     */
    private static int getEnd(int page) {
        return page * 6;
    }

    /**
     * Shows the notification again if it is switched on.
     *
     * @param context
     * @return void
     */
    public static void refreshNotification(Context context) {
        // Re-posts only while the switch saved in Prefs is on (default off), so with the switch
        // off this call never brings the notification back.
        if (Prefs.get(context).load(Const.NOTIFICATION_SWITCH, false)) {
            showNotification(context);
        }
    }

    /**
     * Shows notifications.
     *
     * @param context
     * @return void
     */
    public static void showNotification(Context context) {
        // load all items
        DBAdapter db = new DBAdapter(context);
        // The database is opened only for this read and is closed before any view work.
        db.open();
        List<General> data = db.getItems();
        db.close();
        if (!data.isEmpty()) {
            // making sure we don't show them in weird places
            Collections.sort(data, new PositionComparator());

            // limit the items when not purchased
            boolean purchased = Utils.hasPurchased(context);
            // Without the purchase flag only the first seven sorted items are kept, giving six
            // items on page 1 and one on page 2; lists of seven or fewer are left as they are.
            if (!purchased && data.size() > 7) {
                List<General> tempData = new ArrayList<>(7);
                for (int i = 0; i < 7; i++) {
                    tempData.add(data.get(i));
                }
                data = tempData;
            }

            // A fresh RemoteViews is built on every call, so each slot's visibility, image and
            // click target has to be set again below.
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_view);

            // load current page
            int currentPage = Prefs.get(context).load(Const.NOTIFICATION_PAGE, 1);

            // The saved page (default 1) becomes an inclusive 1-based range, so page 2 covers
            // items 7 to 12.
            int start = getStart(currentPage);
            int end = getEnd(currentPage);

            // the saved page can lie beyond the end of the items, e.g. after items were removed
            if (start > data.size()) {
                // reset the user to page 1
                Prefs.get(context).save(Const.NOTIFICATION_PAGE, 1);
                // The stored page and the local values are both reset so the label, the shown
                // items and later calls agree. With 7 items and page 3 saved, start 13 > 7
                // triggers this.
                currentPage = 1;
                start = getStart(1);
                end = getEnd(1);
            }

            setLabelText(context, currentPage, remoteView);

            List<General> dataToShow = new ArrayList<>(6);
            // Copies items start to end and stops at the first index past the list: with 8 items
            // on page 2 it adds items 7 and 8, then breaks when item 9 is missing.
            for (int i = start; i <= end; i++) {
                try {
                    dataToShow.add(data.get(i - 1));
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }

            // Fills the six fixed slots, looking up the views by name (icon_N, text_N,
            // wrapper_icon_N) at run time; getIdentifier returns 0 when no view has that name.
            for (int i = 1; i <= 6; i++) {
                int icon = context.getResources().getIdentifier("icon_" + i, "id", context.getPackageName());
                int text = context.getResources().getIdentifier("text_" + i, "id", context.getPackageName());
                int wrapper = context.getResources().getIdentifier("wrapper_icon_" + i, "id", context.getPackageName());

                // For a slot beyond the page's items, dataToShow.get throws and the catch sets the
                // slot to INVISIBLE rather than GONE, which keeps the empty slot's space so the
                // shown icons stay in their places.
                try {
                    General current = dataToShow.get(i - 1);
                    setIcon(context, icon, text, current, remoteView);

                    remoteView.setViewVisibility(wrapper, View.VISIBLE);
                    // The tap target is set on the whole wrapper, not only on the icon.
                    setItemClickEvents(context, wrapper, current, remoteView);
                } catch (IndexOutOfBoundsException e) {
                    // hides item, not a repeated item
                    remoteView.setViewVisibility(wrapper, View.INVISIBLE);
                }
            }

            // setup next button
            if (data.size() <= 6) {
                // The next button appears only when there is more than one page, that is, more
                // than six items.
                remoteView.setViewVisibility(R.id.next, View.GONE);
            } else {
                remoteView.setViewVisibility(R.id.next, View.VISIBLE);
            }

            Intent intent = new Intent(context, NotificationServiceHandler.class);
            intent.putExtra(Const.NOTIFICATION_NEXT, true);
            // FLAG_UPDATE_CURRENT with the fixed NEXT_CLICK code reuses one PendingIntent and
            // refreshes its extras on each post.
            PendingIntent pendingIntent = PendingIntent.getService(context, NEXT_CLICK, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            int next = context.getResources().getIdentifier("next", "id", context.getPackageName());
            remoteView.setOnClickPendingIntent(next, pendingIntent);

            // The same channel id goes to the builder and to setupNotificationChannel, which has
            // to create the channel on O and later for the notification to appear there.
            String notificationChannelId = "folders_channel";
            // build note
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                    .setContentText("")
                    .setContentTitle("")
                    .setContent(remoteView)
                    .setSmallIcon(R.drawable.ic_folder_notification)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setPriority(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? -2 : 1);

            // Below O the builder priority -2 applies; on O and later the value 1 is used both as
            // the builder priority and, through setupNotificationChannel, as the channel
            // importance.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // fire her off
            setupNotificationChannel(context, notificationChannelId, Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? -2 : 1, notificationManager);
            // When the notification service is missing, the post is skipped without notice.
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        } else {
            // With no items the switch is saved as off before cancelling, so refreshNotification
            // does nothing until the switch is saved as on again.
            Prefs.get(context).save(Const.NOTIFICATION_SWITCH, false);
            hideNotification(context);
        }
    }

    /**
     * Hides the notification when there's no items to be shown. Does nothing if the
     * notification service is not available.
     *
     * @param context
     * @return void
     */
    public static void hideNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Deletes a notification channel by id on O and later; it does nothing below O, where channels
     * don't exist, or when the service is missing.
     */
    public static void removeChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.deleteNotificationChannel(channelId);
            }
        }
    }

    /**
     * Creates the channel with lights and vibration off, do-not-disturb bypass requested and
     * public lock-screen visibility, using the priority argument as the channel importance.
     */
    @TargetApi(26)
    private static void setupNotificationChannel(Context context, String channelId, int priority, NotificationManager notificationManager) {
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // configure notification channel
            CharSequence name = context.getString(R.string.folder_channel_title);
            String description = context.getString(R.string.folder_channel_description);
            NotificationChannel channel = new NotificationChannel(channelId, name, priority);
            channel.setDescription(description);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Draws one slot according to the item type. APP shows the installed package's icon, or a
     * placeholder when the package is not found. CONTACT shows the photo as a circle, or else
     * initials on a circle, or a gray person icon when no initials come back. VOLUME_BUTLER shows
     * the icon from VolumeButlerUtils.getIcon. The text view is visible only for initials, and a
     * type matching no case leaves the slot as the layout defines it.
     */
    private static void setIcon(Context context, int icon, int text, General current, RemoteViews remoteViews) {
        switch (current.type) {
            case General.APP:
                remoteViews.setViewVisibility(text, View.INVISIBLE);
                try {
                    Drawable d = context.getPackageManager().getApplicationIcon(current.packageName);
                    remoteViews.setImageViewBitmap(icon, ImageUtils.drawableToBitmap(d));
                } catch (PackageManager.NameNotFoundException e) {
                    Drawable d = ContextCompat.getDrawable(context, R.drawable.vd_unknown);
                    remoteViews.setImageViewBitmap(icon, ImageUtils.drawableToBitmap(d));
                }
                break;
            case General.CONTACT:
                // try to load pic
                try {
                    // Any exception while parsing photoUri or loading the bitmap sends control to
                    // the initials branch below.
                    Uri contactUri = Uri.parse(current.photoUri);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), contactUri);
                    remoteViews.setImageViewBitmap(icon, ImageUtils.drawableToCircleBitmap(bitmap));
                    remoteViews.setViewVisibility(text, View.INVISIBLE);
                } catch (Exception e) {
                    // get circle and put letters
                    String letters = PeopleAdapter.getLetters(current.name);
                    if (TextUtils.isEmpty(letters)) {
                        remoteViews.setImageViewResource(icon, R.drawable.ic_person_gray_36dp);
                        remoteViews.setViewVisibility(text, View.INVISIBLE);
                    } else {
                        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_circle);
                        remoteViews.setImageViewBitmap(icon, ImageUtils.drawableToBitmap(d));
                        remoteViews.setTextViewText(text, letters);
                        remoteViews.setViewVisibility(text, View.VISIBLE);
                    }
                }
                break;
            case General.VOLUME_BUTLER:
                remoteViews.setViewVisibility(text, View.INVISIBLE);
                Drawable profileIcon = VolumeButlerUtils.getIcon(context, current.icon);
                remoteViews.setImageViewBitmap(icon, ImageUtils.drawableToBitmap(profileIcon));
                break;
        }
    }

    /**
     * Gives each item its own service PendingIntent that carries the item and its position. The
     * position is the request code because intents that differ only in extras would otherwise
     * share one PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras on each post.
     */
    private static void setItemClickEvents(Context context, int id, General current, RemoteViews remoteView) {
        Intent intent = new Intent(context, NotificationServiceHandler.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Const.ITEM, current);
        bundle.putInt(Const.NOTIFICATION_POSITION, current.position);
        intent.putExtras(bundle);
        PendingIntent pendingIntent =
                PendingIntent.getService(context, current.position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(id, pendingIntent);
    }

    /**
     * Reads the page's custom label from Prefs, with a string resource as the default; only pages
     * 1 to 5 have one, so page 6 or later gets an empty label.
     */
    private static void setLabelText(Context context, int currentPage, RemoteViews remoteViews) {
        String label = "";
        switch (currentPage) {
            case 1:
                label = Prefs.get(context).load(Const.PAGE_1_LABEL, context.getString(R.string.page1));
                break;
            case 2:
                label = Prefs.get(context).load(Const.PAGE_2_LABEL, context.getString(R.string.page2));
                break;
            case 3:
                label = Prefs.get(context).load(Const.PAGE_3_LABEL, context.getString(R.string.page3));
                break;
            case 4:
                label = Prefs.get(context).load(Const.PAGE_4_LABEL, context.getString(R.string.page4));
                break;
            case 5:
                label = Prefs.get(context).load(Const.PAGE_5_LABEL, context.getString(R.string.page5));
                break;
        }
        remoteViews.setTextViewText(R.id.folderLabel, label);
    }
}
