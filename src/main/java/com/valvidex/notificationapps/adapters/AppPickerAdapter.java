/*
 * Shows installed apps in a list, each row with a name, an icon and a checkbox image, and toggles
 * an app's selection when its row is tapped. The constructor registers the adapter as the list's
 * click listener and copies each app's isChecked flag into a parallel list. onItemClick flips both
 * that list and the model flag, redraws and notifies the callback, or shows a toast when the limit
 * is reached.
 */
package com.valvidex.notificationapps.adapters;

import android.content.Context;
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
import com.valvidex.notificationapps.model.AppInfo;
import com.valvidex.notificationapps.model.AppInfoSimple;
import com.valvidex.notificationapps.utils.Utils;

import java.util.ArrayList;

public class AppPickerAdapter extends ArrayAdapter<AppInfo> implements AdapterView.OnItemClickListener {

  private ViewHolder holder = null;    
  /**
   * Static, so each construction overwrites it for every instance of this class. It chooses which
   * limit onItemClick applies.
   */
  private static boolean isAdFree = false;
  private ItemCheckedEvent callback;
  /**
   * One flag per app, in the order the constructor received them. It is indexed by click position,
   * so it assumes the adapter keeps that order and count.
   */
  private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
    
  public AppPickerAdapter(Context context, int resource, ArrayList<AppInfo> apps, ListView listView, ItemCheckedEvent callback) {
    super(context, resource, apps);
    this.callback = callback;
    isAdFree = Utils.hasPurchased(context);
    listView.setOnItemClickListener(this);
    
    for (AppInfo app : apps) {
      itemChecked.add(app.isChecked);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    
    // A null convertView means there is no row to recycle, so a new row is inflated and its child
    // views are cached in a holder on the tag. Recycled rows reuse that holder.
    if (v == null) {     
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

    AppInfo app = getItem(position);
    
    if (app != null) {
      holder.tv.setText(app.name);
      holder.iv.setImageDrawable(app.icon);
      
      if (app.isChecked) {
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
      
      // A checked app can always be unchecked, but checking one needs room under the limit. With a
      // limit of 3 and 3 checked, tapping an unchecked app changes nothing and shows the toast.
      if (isChecked || callback.getItemCheckedCount() < Utils.getThingsLimit(isAdFree)) {
        itemChecked.set(position, !isChecked);
        AppInfo appInfo = (AppInfo)adapter.getItemAtPosition(position);
        appInfo.isChecked = isChecked ? false : true;
        notifyDataSetChanged();
        callback.onItemCheckedEvent();
        
        showLimitMessage = false;
      }
    }   
    
    if (showLimitMessage) {
      Toast.makeText(getContext(), R.string.limitReached, Toast.LENGTH_SHORT).show();
    }
  }
  
  public ArrayList<AppInfoSimple> getCheckedItems() {
    ArrayList<AppInfoSimple> apps = new ArrayList<AppInfoSimple>(getCount());
    
    for (int i = 0; i < getCount(); i++) {
      AppInfo appInfo = getItem(i);
      
      // Reads the model flag, while getCheckedItemsCount reads itemChecked; only onItemClick keeps
      // the two in step.
      if (appInfo.isChecked) {
        apps.add(new AppInfoSimple(appInfo.name, appInfo.packageName));
      }
    }
    
    return apps;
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
