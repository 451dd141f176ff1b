/*
 * Keeps one in-memory list of General items per type (apps, contacts, volume butler) and hands
 * them back only while they are fresh. setItems swaps in a new list and stamps the current time
 * under Const.LAST_FETCH in Prefs. getItems compares that stamp with now and returns an empty list
 * when it is stale. One stamp is shared by all three types, so storing any one list also refreshes
 * the others.
 */
package com.valvidex.notificationapps;

import android.app.Application;

import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AppManager extends Application {

    private ArrayList<General> mApps = new ArrayList<>();
    private ArrayList<General> mContacts = new ArrayList<>();
    private ArrayList<General> mVolumeButler = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setItems(ArrayList<General> items, int type) {
        // A null list is ignored entirely: neither the stored list nor the time stamp changes.
        if (items != null) {
            switch (type) {
                case General.APP: mApps = items; break;
                case General.CONTACT: mContacts = items; break;
                case General.VOLUME_BUTLER: mVolumeButler = items; break;
            }
            Prefs.get(getApplicationContext()).save(Const.LAST_FETCH,
                    new Date().getTime());
        }
    }

    public ArrayList<General> getItems(int type) {
        GregorianCalendar cal = new GregorianCalendar();
        long last = Prefs.get(getApplicationContext()).load(Const.LAST_FETCH,
                cal.getTimeInMillis());
        GregorianCalendar lastCal = new GregorianCalendar();
        lastCal.setTimeInMillis(last);
        // When no stamp has been saved, load falls back to the current time, so both calendars
        // hold the same instant and nothing cached is returned.
        if (cal.equals(lastCal)) {
            return new ArrayList<>();
        }
        // cached lists are only reused within the same day of month and hour
        if (lastCal.get(Calendar.DAY_OF_MONTH) != cal.get(Calendar.DAY_OF_MONTH) ||
                lastCal.get(Calendar.HOUR_OF_DAY) != cal.get(Calendar.HOUR_OF_DAY)) {
            // Example: stored at 14:59 and read at 15:00 the same day gives different hours, so an
            // empty list comes back. Stored at 15:05 and read at 15:55 returns the cached list.
            return new ArrayList<>();
        } else {
            switch (type) {
                case General.APP: return mApps;
                case General.CONTACT: return mContacts;
                case General.VOLUME_BUTLER: return mVolumeButler;
                // A type value other than the three known constants always gets a fresh empty
                // list.
                default: return new ArrayList<>();
            }
        }
    }
}
