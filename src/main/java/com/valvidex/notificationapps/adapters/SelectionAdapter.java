/*
 * Fills a grid with cells that each show an icon and an optional label for an app, a contact, a
 * locked item or a settings item. The icon source depends on the item's runtime type, and whether
 * labels show comes from a saved preference. Taps only matter for locked items: depending on
 * isLocked, they go to the shop event's onShopClick or onAddClick.
 */
package com.valvidex.notificationapps.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.interfaces.ShopEvent;
import com.valvidex.notificationapps.model.AppInfo;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.Contact;
import com.valvidex.notificationapps.model.LockedItem;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import java.util.ArrayList;

public class SelectionAdapter extends ArrayAdapter<BaseItem> implements AdapterView.OnItemClickListener {

  private ViewHolder holder = null;  
  private ShopEvent shopEvent;
  private boolean showText = true;
  
  /**
   * The resource id goes only to ArrayAdapter; getView inflates its own a_item_alt layout.
   */
  public SelectionAdapter(Context context, int textViewResourceId, ArrayList<BaseItem> items, GridView gridView, ShopEvent shopEvent) {
    super(context, textViewResourceId, items);
    gridView.setOnItemClickListener(this);
    this.shopEvent = shopEvent;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    
    if (v == null) {     
      v = LayoutInflater.from(getContext()).inflate(R.layout.a_item_alt, parent, false);
      // The preference is read only when a cell is inflated and kept in a field. Its last value is
      // then applied to every cell, recycled ones included.
      showText = Prefs.get(getContext()).load(Const.SHOW_TEXT_KEY, true);
      
      holder = new ViewHolder();
      holder.v = v;
      holder.icon = v.findViewById(R.id.icon);
      holder.text = v.findViewById(R.id.text);

      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    BaseItem item = getItem(position);
    
    if (item instanceof AppInfo) {
      holder.icon.setImageDrawable(((AppInfo)item).icon);
    } else if (item instanceof Contact) {
      // setImageURI runs even for a null uri. Checking for an empty drawable afterwards covers
      // both a missing photo and one that failed to load.
      Uri uri = ((Contact)item).getContactPhotoUri(getContext());
      holder.icon.setImageURI(uri);
      
      if (holder.icon.getDrawable() == null) {
        holder.icon.setImageResource(R.drawable.ic_contact_default);
      }
    } else if (item instanceof LockedItem) {
      LockedItem lockedItem = (LockedItem)item;
      holder.icon.setImageResource(lockedItem.iconResId);
    } else if (item instanceof SettingsItem) {
      // A settings item gets an icon only when the volume app is installed and the item has a
      // profile. Otherwise the icon view is not touched.
      if (VolumeButlerUtils.isVolumeButlerInstalled(getContext())) {
        SettingsItem settingsItem = (SettingsItem)item;

        if (settingsItem.profile != null) {
          Drawable icon = VolumeButlerUtils.getIcon(getContext(), settingsItem.profile.profileIcon);
          holder.icon.setImageDrawable(icon);
        }
      }
    }
    
    holder.text.setText(item.name);
    // Set on every bind, since a recycled cell may carry either visibility.
    holder.text.setVisibility(showText ? View.VISIBLE : View.GONE);

    return v;
  }
  
  static class ViewHolder {
    View v;
    TextView text;
    ImageView icon;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    BaseItem item = (BaseItem)adapter.getItemAtPosition(position);
    
    // App, contact and settings cells ignore taps. A locked item opens the shop while locked and
    // triggers add once unlocked.
    if (item instanceof LockedItem) {
      LockedItem lockedItem = (LockedItem)item;
      
      if (lockedItem.isLocked) {
        if (shopEvent != null) {
          shopEvent.onShopClick();
        }
      } else {
        if (shopEvent != null) {
          shopEvent.onAddClick();
        }
      }
    }
  }
}
