/*
 * Two click callbacks, one for adding and one for opening the shop.
 */
package com.valvidex.notificationapps.interfaces;

public interface ShopEvent {
    void onAddClick();
    void onShopClick();
}
