/*
 * Shows launchable installed apps in a fast-scroll list and forwards item clicks to the host
 * activity. Items come from the application-wide cache in AppManager under General.APP. When that
 * cache is empty, LoadAppsAsync scans the package manager off the main thread, shows the result
 * and stores it back in the cache, so later instances skip the scan. Clicks pass through
 * mCallback, which relays to the mActivityCallback set in onAttach.
 */
package com.valvidex.notificationapps.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.valvidex.notificationapps.AppManager;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.interfaces.AdapterCallback;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.radapters.AppsAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends Fragment
{
    private AdapterCallback<General> mActivityCallback;
    private LoadAppsAsync mAsyncTask;

    @BindView(R.id.progress) ProgressBar mProgress;
    @BindView(R.id.recyclerView) FastScrollRecyclerView mRecyclerView;

    public static AppsFragment newInstance()
    {
        return new AppsFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast is made only when the host implements AdapterCallback; the General type
        // argument cannot be checked at runtime.
        if (context instanceof AdapterCallback)
        {
            mActivityCallback = (AdapterCallback<General>) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cancelling on detach stops the load from reaching a fragment without an activity;
        // clearing the field lets a later onActivityCreated start a new one.
        if (mAsyncTask != null)
        {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // An empty cached list triggers a fresh scan; a non-empty one is shown at once with no
        // background work.
        ArrayList<General> items = ((AppManager)getActivity().getApplication()).getItems(General.APP);

        if(items.isEmpty())
        {
            mAsyncTask = new LoadAppsAsync();
            mAsyncTask.execute();
        }
        else
        {
            // Same layout manager and adapter setup as onPostExecute, taken straight from the
            // cache.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new AppsAdapter(items, mCallback));
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from doInBackground. It builds plain General items holding only name, package name
     * and type APP, with no icon or checked flag.
     */
    public ArrayList<General> getAllInstalledApplications(Context context)
    {
        final List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);
        ArrayList<General> launchableApps = new ArrayList<>();

        for (int i = 0; i < installedApps.size(); i++)
        {
            if (context.getPackageManager().getLaunchIntentForPackage(installedApps.get(i).packageName) != null)
            {
                ApplicationInfo info = installedApps.get(i);

                String appName = info.loadLabel(getActivity().getPackageManager()).toString();
                String packageName = info.packageName;

                General item = new General();
                item.name = appName;
                item.packageName = packageName;
                item.type = General.APP;

                launchableApps.add(item);
            }
        }

        return launchableApps;
    }

    /**
     * Created with the fragment and reads mActivityCallback only at click time, so adapters built
     * before or after attach reach whichever activity is attached when the click happens.
     */
    private AdapterCallback<General> mCallback = new AdapterCallback<General>() {
        @Override
        public void onItemClicked(General item, int position)
        {
            mActivityCallback.onItemClicked(item, position);
        }
    };

    private class LoadAppsAsync extends AsyncTask<Void, Void, ArrayList<General>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the progress bar is
            // visible for the whole scan.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<General> doInBackground(Void... params)
        {
            return getAllInstalledApplications(getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<General> result)
        {
            super.onPostExecute(result);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new AppsAdapter(result, mCallback));
            ((AppManager)getActivity().getApplication()).setItems(result, General.APP);
            mProgress.setVisibility(View.INVISIBLE);

        }
    }
}
