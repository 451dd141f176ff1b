/*
 * Tells a host that an item was checked and reports the checked count.
 */
package com.valvidex.notificationapps.interfaces;

public interface ItemCheckedEvent {
    void onItemCheckedEvent();
    int getItemCheckedCount();
}
