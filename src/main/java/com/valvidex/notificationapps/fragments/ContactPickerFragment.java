/*
 * Lists every contact with a check box, pre-checks those saved earlier, and answers requests for
 * the checked set. The fragment is retained across configuration changes. Each time its view is
 * created GetPeopleAsync runs under a blocking progress dialog: it converts the General records
 * from ContactUtils into Contact items, marks stored selections, sorts by name and installs a new
 * ContactPickerAdapter. While mAdapter exists, its checked items override the stored preferences.
 */
package com.valvidex.notificationapps.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.adapters.ContactPickerAdapter;
import com.valvidex.notificationapps.interfaces.ItemCheckedEvent;
import com.valvidex.notificationapps.interfaces.PickedItemsRequest;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.Contact;
import com.valvidex.notificationapps.model.ContactInfoSimple;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.ContactUtils;
import com.valvidex.notificationapps.utils.NameComparator;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ContactPickerFragment extends Fragment implements PickedItemsRequest
{
    private View mRootView;
    private ContactPickerAdapter mAdapter;
    private GetPeopleAsync mGetPeopleTask;
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so mAdapter, when the activity is recreated; only the view is
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_picker, container, false);
        // mListView is replaced on every view creation, so onPostExecute fills whichever list view
        // is current.
        mListView = mRootView.findViewById(R.id.listView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Starts a new load on every view creation, including after rotation on the retained
        // instance.
        mGetPeopleTask = new GetPeopleAsync();
        mGetPeopleTask.execute();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels the load on view teardown so onPostExecute does not touch a destroyed list view,
        // and closes its progress dialog, which onPostExecute then never dismisses.
        if(mGetPeopleTask != null)
        {
            mGetPeopleTask.cancel(true);
            mGetPeopleTask.dialog.dismiss();
        }
    }

    private class GetPeopleAsync extends AsyncTask<Void, Void, ArrayList<Contact>>
    {
        /**
         * Set in onPreExecute, which execute runs before returning, so onDestroyView finds it
         * non-null once a task has been started.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.loading));
            dialog.setIndeterminate(true);
            // Not cancelable, so only onPostExecute or onDestroyView close it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... params)
        {
            // Each General becomes a Contact with its numeric id turned into a string, and stored
            // ids are compared with equals against that string form.
            ArrayList<Contact> allContacts = new ArrayList<>();
            for (General general : new ContactUtils(getActivity()).getAllContacts())
            {
                Contact contact = new Contact();
                contact.id = String.valueOf(general.id);
                contact.name = general.name;
                contact.phone = general.phone;
                contact.contactId = general.contactId;
                allContacts.add(contact);
            }

            String storedThings = Prefs.get(getActivity()).load(Const.CONTACTS, "");
            // Gson returns null for an empty string, which the check below handles. After a
            // rotation the retained adapter's unsaved checks are kept.
            ArrayList<ContactInfoSimple> contacts = mAdapter != null ? mAdapter.getCheckedItems()
                    : new Gson().fromJson(storedThings, Utils.getContactType() );

            ArrayList<Contact> checkableContacts = new ArrayList<>();

            // Every contact is kept; only the checked flag differs. Example: 200 contacts and a
            // saved selection of 5 ids give 200 items with at most 5 checked.
            for (int i = 0; i < allContacts.size(); i++)
            {
                Contact contact = allContacts.get(i);

                //Check if it was stored as checked
                if(contacts != null)
                {
                    for (Iterator<ContactInfoSimple> iterator = contacts.iterator(); iterator.hasNext(); )
                    {
                        ContactInfoSimple item = iterator.next();
                        // Matching uses the id alone; name and phone always come fresh from
                        // ContactUtils.
                        if (contact.id.equals(item.id))
                        {
                            contact.isChecked = true;
                            iterator.remove(); //Prevent unnecessary iterations
                            break;
                        }
                    }
                }

                checkableContacts.add(contact);
            }

            return checkableContacts;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result)
        {
            super.onPostExecute(result);

            // Sorted on the main thread before the adapter is built, so the list shows contacts by
            // name.
            Collections.sort(result, new NameComparator());

            // The host activity must implement ItemCheckedEvent or this cast throws; the adapter
            // uses it to report check changes.
            mAdapter = new ContactPickerAdapter(getActivity(), R.layout.adapter_contact_picker, result, mListView, (ItemCheckedEvent) getActivity());
            mListView.setAdapter(mAdapter);
            dialog.dismiss();
        }
    }

    @Override
    public ArrayList<? extends BaseItem> onItemsRequested()
    {
        // Returns null before the first load completes, so callers can tell "not loaded yet" from
        // an empty selection.
        return mAdapter != null ? mAdapter.getCheckedItems() : null;
    }

    @Override
    public int getItemsCheckedCount()
    {
        // Reports 0 until the first load has produced an adapter.
        return mAdapter != null ? mAdapter.getCheckedItemsCount() : 0;
    }
}
