/*
 * Lists launchable installed apps, each with a check box, pre-checks those saved earlier, and
 * answers requests for the checked set. The fragment is retained across configuration changes.
 * Each time its view is created a GetApplicationsAsync starts: it shows a blocking progress
 * dialog, builds the list off the main thread through getAllInstalledApplications, sorts it by
 * name and installs a new AppPickerAdapter. mAdapter is the shared state. It is null until the
 * first load ends, and while it exists its checked items take precedence over the stored
 * preferences.
 */
package com.valvidex.notificationapps.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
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
import com.valvidex.notificationapps.adapters.AppPickerAdapter;
import com.valvidex.notificationapps.interfaces.ItemCheckedEvent;
import com.valvidex.notificationapps.interfaces.PickedItemsRequest;
import com.valvidex.notificationapps.model.AppInfo;
import com.valvidex.notificationapps.model.AppInfoSimple;
import com.valvidex.notificationapps.model.BaseItem;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.NameComparator;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AppPickerFragment extends Fragment implements PickedItemsRequest
{
    private View mRootView;
    private AppPickerAdapter mAdapter;
    private GetApplicationsAsync mGetAppsTask;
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
        // A new load starts each time the view is created, so a retained instance reloads after
        // rotation, keeping the checks of its previous adapter.
        mGetAppsTask = new GetApplicationsAsync();
        mGetAppsTask.execute();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancels the load when the view goes away so onPostExecute does not touch a destroyed
        // list view, and closes its progress dialog, which onPostExecute then never dismisses.
        if(mGetAppsTask != null)
        {
            mGetAppsTask.cancel(true);
            mGetAppsTask.dialog.dismiss();
        }
    }

    /**
     * Runs on the background thread. It returns only packages that have a launch intent, each
     * marked checked when its package name is in the stored or adapter-held selection.
     */
    public ArrayList<AppInfo> getAllInstalledApplications(Context context)
    {
        // Flag 0 asks for plain ApplicationInfo entries without extra metadata.
        final List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);

        String storedThings = Prefs.get(getActivity()).load(Const.APPLICATIONS, "");
        // An empty stored string yields null from Gson, so the null check below covers the
        // never-saved case. After a rotation the retained adapter's unsaved checks are kept.
        ArrayList<AppInfoSimple> apps = mAdapter != null ? mAdapter.getCheckedItems()
                : new Gson().fromJson(storedThings, Utils.getAppType() );

        ArrayList<AppInfo> launchableApps = new ArrayList<>();

        // Example: 100 installed packages of which 60 have a launch intent yield 60 entries. A
        // saved selection of 3 package names checks at most 3 of them, and names matching no
        // launchable package are ignored.
        for (int i = 0; i < installedApps.size(); i++)
        {
            if (context.getPackageManager().getLaunchIntentForPackage(installedApps.get(i).packageName) != null)
            {
                ApplicationInfo info = installedApps.get(i);

                // Loading the label and icon goes to the package manager once per launchable app;
                // this slow work is why the scan runs in the background task.
                String appName = info.loadLabel(getActivity().getPackageManager()).toString();
                String packageName = info.packageName;
                Drawable icon = info.loadIcon(getActivity().getPackageManager());

                boolean isChecked = false;

                //Check if it was stored as checked
                if(apps != null)
                {
                    for (Iterator<AppInfoSimple> iterator = apps.iterator(); iterator.hasNext(); )
                    {
                        AppInfoSimple item = iterator.next();
                        // Matching is by package name alone; label and icon always come from the
                        // current scan.
                        if (packageName.equals(item.packageName))
                        {
                            isChecked = true;
                            iterator.remove(); //Prevent unnecessary iterations
                            break;
                        }
                    }
                }

                launchableApps.add(new AppInfo(appName, packageName, icon, isChecked));
            }
        }

        return launchableApps;
    }

    private class GetApplicationsAsync extends AsyncTask<Void, Void, ArrayList<AppInfo>>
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
            // Not cancelable, so the user cannot close it while loading; only onPostExecute or
            // onDestroyView dismiss it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... params)
        {
            return getAllInstalledApplications(getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> result)
        {
            super.onPostExecute(result);

            // Sorted on the main thread before the adapter is built, so the list shows apps by
            // name whatever order the package manager returned.
            Collections.sort(result, new NameComparator());

            // The host activity must implement ItemCheckedEvent or this cast throws; the adapter
            // uses it to report check changes.
            mAdapter = new AppPickerAdapter(getActivity(), R.layout.adapter_app_picker, result, mListView, (ItemCheckedEvent) getActivity());
            mListView.setAdapter(mAdapter);
            dialog.dismiss();
        }
    }

    @Override
    public ArrayList<? extends BaseItem> onItemsRequested()
    {
        return mAdapter != null ? mAdapter.getCheckedItems() : null;
    }

    @Override
    public int getItemsCheckedCount()
    {
        return mAdapter != null ? mAdapter.getCheckedItemsCount() : 0;
    }
}
