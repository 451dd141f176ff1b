/*
 * Lets a host ask a picker for its checked items and how many there are.
 */
package com.valvidex.notificationapps.interfaces;

import com.valvidex.notificationapps.model.BaseItem;

import java.util.ArrayList;

public interface PickedItemsRequest {
    ArrayList<? extends BaseItem> onItemsRequested();
    int getItemsCheckedCount();
}
