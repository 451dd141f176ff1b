/*
 * Lists settings items with a name, an icon and a checkbox image, and toggles an item's selection
 * on tap within a limit. Each item's isChecked is copied in the constructor into a parallel flag
 * list, which onItemClick flips together with the model flag before redrawing and notifying the
 * callback. When checking would exceed the limit from Utils.getThingsLimit, a toast is shown
 * instead. getCheckedItems returns the checked items themselves.
 */
package com.valvidex.notificationapps.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.interfaces.ItemCheckedEvent;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.utils.Utils;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import java.util.ArrayList;

public class SettingsPickerAdapter extends ArrayAdapter<SettingsItem> implements AdapterView.OnItemClickListener {

  private ViewHolder holder = null;    
  /**
   * Static, so constructing any instance resets it for all instances.
   */
  private static boolean isAdFree = false;
  private ItemCheckedEvent callback;
  /**
   * Flags in constructor order, looked up by click position. They assume the adapter's item list
   * keeps its original order and size.
   */
  private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
    
  public SettingsPickerAdapter(Context context, int resource, ArrayList<SettingsItem> settings, ListView listView, ItemCheckedEvent callback) {
    super(context, resource, settings);
    this.callback = callback;
    isAdFree = Utils.hasPurchased(context);
    listView.setOnItemClickListener(this);
    
    for (SettingsItem setting : settings) {
      itemChecked.add(setting.isChecked);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    
    if (v == null) {     
      // Reuses the app picker row layout, which has the same text, icon and checkbox ids.
      v = LayoutInflater.from(getContext()).inflate(R.layout.adapter_app_picker, parent, false);
      
      holder = new ViewHolder();
      holder.v = v;
      holder.tv = v.findViewById(R.id.text);
      holder.iv = v.findViewById(R.id.icon);
      holder.cb = v.findViewById(R.id.cb_onOff);

      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    SettingsItem setting = getItem(position);
    
    if (setting != null) {
      holder.tv.setText(setting.name);
      
      // Items with a profile take their icon from VolumeButlerUtils by the profile's icon value.
      // The rest use their own drawable resource id, so every bind sets some icon.
      if (setting.profile != null) {
        Drawable icon = VolumeButlerUtils.getIcon(getContext(), setting.profile.profileIcon);
        holder.iv.setImageDrawable(icon);
      } else {
        holder.iv.setImageResource(setting.iconResId);
      }
      
      if (setting.isChecked) {
        holder.cb.setImageResource(R.drawable.ic_checkbox_on);
      } else {
        holder.cb.setImageResource(R.drawable.ic_checkbox_off);
      }            
    }

    return v;
  }
  
  static class ViewHolder {
    View v;
    TextView tv;
    ImageView iv;
    ImageView cb;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    boolean showLimitMessage = true;
    
    if (callback != null) {
      boolean isChecked = itemChecked.get(position);
      
      // An item that is already checked can always be unchecked. A new check needs the callback's
      // count to be below the limit, e.g. 2 checked under a limit of 3 allows one more.
      if (isChecked || callback.getItemCheckedCount() < Utils.getThingsLimit(isAdFree)) {
        itemChecked.set(position, !isChecked);
        SettingsItem setting = (SettingsItem)adapter.getItemAtPosition(position);
        setting.isChecked = isChecked ? false : true;
        notifyDataSetChanged();
        callback.onItemCheckedEvent();
        
        showLimitMessage = false;
      }
    }   
    
    if (showLimitMessage) {
      Toast.makeText(getContext(), R.string.limitReached, Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * Unlike the other pickers, this adds the same SettingsItem objects instead of copies, in list
   * order.
   */
  public ArrayList<SettingsItem> getCheckedItems() {
    ArrayList<SettingsItem> settings = new ArrayList<SettingsItem>(getCount());
    
    for (int i = 0; i < getCount(); i++) {
      SettingsItem item = getItem(i);
      
      // Reads the model flag, while getCheckedItemsCount counts itemChecked; onItemClick updates
      // both together.
      if (item.isChecked) {
        settings.add(item);
      }
    }
    
    return settings;
  }
  
  public int getCheckedItemsCount() {
    int count = 0;
    
    for (boolean checked : itemChecked) {
      if (checked) {
        count++;
      }
    }
    
    return count;
  }
}
