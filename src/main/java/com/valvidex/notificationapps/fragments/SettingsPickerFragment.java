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
import com.valvidex.notificationapps.adapters.SettingsPickerAdapter;
import com.valvidex.notificationapps.interfaces.ItemCheckedEvent;
import com.valvidex.notificationapps.interfaces.PickedItemsRequest;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.model.ProfilesObject;
import com.valvidex.notificationapps.model.SettingsItem;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.Utils;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists VolumeButler profiles as checkable settings and restores each one's checked state from the
 * "settings" preference.
 */
public class SettingsPickerFragment extends Fragment implements PickedItemsRequest {

    private View mRootView;
    private ListView mListView;

    private GetSettingsAsync mGetSettingsTask;

    private SettingsPickerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so mAdapter and its checked state outlive a
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_picker, container, false);

        mListView = mRootView.findViewById(R.id.listView);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new load starts each time the view is created, because the list is rebuilt on every
        // fresh view; a retained adapter's checks carry over.
        mGetSettingsTask = new GetSettingsAsync();
        mGetSettingsTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling only stops onPostExecute from running; getActivity() inside doInBackground
        // can still be null after detach. The progress dialog is closed here instead.
        if (mGetSettingsTask != null) {
            mGetSettingsTask.cancel(true);
            mGetSettingsTask.dialog.dismiss();
        }
    }

    /**
     * Builds one SettingsItem per profile off the main thread and applies stored checked states
     * before the adapter is built.
     */
    private class GetSettingsAsync extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private ArrayList<SettingsItem> settingsItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.loading));
            dialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute or onDestroyView dismisses
            // it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ProfilesObject> profiles = VolumeButlerUtils.getVolumeButlerProfiles(getActivity().getContentResolver());
            if (profiles != null) {
                for (ProfilesObject o : profiles) {
                    // Profile rows have no settingType; matching in getCheckedItemList relies on
                    // profile being set here.
                    SettingsItem item = new SettingsItem(o.profileName, 0, null, 0);
                    item.profile = o;
                    settingsItems.add(item);
                }
            }
            // An empty profile list comes back unchanged.
            settingsItems = getCheckedItemList(settingsItems);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The hosting activity must implement ItemCheckedEvent or this cast throws.
            mAdapter = new SettingsPickerAdapter(getActivity(), R.layout.adapter_app_picker, settingsItems, mListView, (ItemCheckedEvent) getActivity());
            mListView.setAdapter(mAdapter);
            dialog.dismiss();
        }
    }

    private ArrayList<SettingsItem> getStoredSettings() {
        String json = Prefs.get(getActivity()).load(Const.SETTINGS, "");
        // An empty stored string gives null from Gson, which getCheckedItemList treats as nothing
        // stored.
        return new Gson().fromJson(json, Utils.getSettingsType());
    }

    /**
     * Marks each displayed item with the checked state of its stored match, keeping display order.
     */
    private ArrayList<SettingsItem> getCheckedItemList(ArrayList<SettingsItem> allItems) {
        // After a rotation the retained adapter's unsaved checks are kept.
        ArrayList<SettingsItem> storedSettings = mAdapter != null ? mAdapter.getCheckedItems() : getStoredSettings();

        //if there is nothing to display or nothing stored, return allItems unchanged
        if(allItems == null || allItems.size() == 0 || storedSettings == null) return allItems;

        //we iterate trough all items to display
        //and we check all ones that are present on stored items
        ArrayList<SettingsItem> settingsItems = new ArrayList<>();

        //match items with stored

        for (int i = 0; i < allItems.size(); i++) {
            SettingsItem toCheck = allItems.get(i);
            // The loop consumes storedSettings, so each stored entry can match at most one
            // displayed item.
            Iterator<SettingsItem> iterator = storedSettings.iterator();
            while (iterator.hasNext()) {
                SettingsItem item = iterator.next();
                //VolumeButler profiles, which match stored profiles only
                if(toCheck.profile != null){
                    if (item.profile != null && toCheck.profile.profileID.equals(item.profile.profileID)) {
                        toCheck.isChecked = item.isChecked;
                        iterator.remove();
                        break;
                    }
                } else {
                    if (toCheck.settingType.equals(item.settingType)) {
                        toCheck.isChecked = item.isChecked;
                        iterator.remove();
                        break;
                    }
                }
            }
            // Every displayed item is kept, matched or not; unmatched items keep their default
            // checked state.
            settingsItems.add(allItems.get(i));
        }

        return settingsItems;
    }

    @Override
    public ArrayList<? extends BaseItem> onItemsRequested() {
        // Null until the background load has finished and built the adapter.
        return mAdapter != null ? mAdapter.getCheckedItems() : null;
    }

    @Override
    public int getItemsCheckedCount() {
        return mAdapter != null ? mAdapter.getCheckedItemsCount() : 0;
    }

}
