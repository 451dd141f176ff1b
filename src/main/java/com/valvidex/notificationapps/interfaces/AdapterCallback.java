/*
 * Click callback that an adapter calls with the clicked item and its position.
 */
package com.valvidex.notificationapps.interfaces;

public interface AdapterCallback<ITEM> {
    void onItemClicked(ITEM item, int position);
}
