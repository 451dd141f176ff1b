/*
 * Shows contacts in a list with name, photo, optional phone number and a checkbox image, and
 * toggles a contact's selection on tap. A parallel list of flags, built from each contact's
 * isChecked in the constructor, is flipped together with the model flag in onItemClick. A tap that
 * would check a new contact is refused with a toast once the callback's count reaches the limit
 * from Utils.getThingsLimit. getCheckedItems turns the checked contacts into ContactInfoSimple
 * objects.
 */
package com.valvidex.notificationapps.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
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
import com.valvidex.notificationapps.model.Contact;
import com.valvidex.notificationapps.model.ContactInfoSimple;
import com.valvidex.notificationapps.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactPickerAdapter extends ArrayAdapter<Contact> implements AdapterView.OnItemClickListener {

  private ViewHolder holder = null;    
  /**
   * Static, so the latest constructor call sets it for every instance of this class.
   */
  private static boolean isAdFree = false;
  private ItemCheckedEvent callback;
  /**
   * Flags in constructor order, read and written by click position. They only match the rows while
   * the adapter's items are not added, removed or reordered.
   */
  private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
    
  public ContactPickerAdapter(Context context, int resource, ArrayList<Contact> contacts, ListView listView, ItemCheckedEvent callback) {
    super(context, resource, contacts);
    this.callback = callback;
    isAdFree = Utils.hasPurchased(context);
    listView.setOnItemClickListener(this);
    
    for (Contact contact : contacts) {
      itemChecked.add(contact.isChecked);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    
    // New rows get a holder stored on the tag, so recycled rows skip the view lookups.
    if (v == null) {     
      v = LayoutInflater.from(getContext()).inflate(R.layout.adapter_contact_picker, parent, false);
      
      holder = new ViewHolder();
      holder.v = v;
      holder.tv = v.findViewById(R.id.text);
      holder.tvPhone = v.findViewById(R.id.phone);
      holder.iv = v.findViewById(R.id.icon);
      holder.cb = v.findViewById(R.id.cb_onOff);

      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    Contact contact = getItem(position);
    
    if (contact != null) {
      holder.tv.setText(contact.name);
      
      Uri uri = contact.getContactPhotoUri(getContext());
      
      if (uri != null) {
        holder.iv.setImageURI(uri);
      }
      
      // Falls back to the default image when there is no uri, so a recycled row drops the previous
      // contact's photo, or when the photo did not load and the view is empty.
      if (uri == null || holder.iv.getDrawable() == null) {
        holder.iv.setImageResource(R.drawable.ic_contact_default);
      }
      
      // The phone line is hidden with GONE so the row collapses. It must be made VISIBLE again
      // explicitly, because a recycled row may still be hidden from a contact without a number.
      if (!TextUtils.isEmpty(contact.phone)) {
        holder.tvPhone.setVisibility(View.VISIBLE);
        holder.tvPhone.setText(contact.phone);
      } else {
        holder.tvPhone.setVisibility(View.GONE);
      }
      
      if (contact.isChecked) {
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
    TextView tvPhone;
    CircleImageView iv;
    ImageView cb;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    boolean showLimitMessage = true;
    
    if (callback != null) {
      boolean isChecked = itemChecked.get(position);
      
      // Unchecking is always allowed, but checking requires the callback's count to be below the
      // limit. At 5 checked with a limit of 5, a tap on an unchecked contact only shows the toast.
      if (isChecked || callback.getItemCheckedCount() < Utils.getThingsLimit(isAdFree)) {
        itemChecked.set(position, !isChecked);
        Contact contact = (Contact)adapter.getItemAtPosition(position);
        // Sets the model flag to the same new value just written into itemChecked, so both agree.
        contact.isChecked = isChecked ? false : true;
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
   * Copies each checked contact, in list order, into a new ContactInfoSimple through
   * setPersonItems.
   */
  public ArrayList<ContactInfoSimple> getCheckedItems() {
    ArrayList<ContactInfoSimple> contacts = new ArrayList<ContactInfoSimple>(getCount());
    
    for (int i = 0; i < getCount(); i++) {
      Contact contact = getItem(i);
      
      if (contact.isChecked) {
        ContactInfoSimple c = new ContactInfoSimple();
        c.setPersonItems(contact);
        contacts.add(c);
      }
    }
    
    return contacts;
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
