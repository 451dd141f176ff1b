/*
 * Shows all contacts in a fast-scroll list and forwards item clicks to the host activity. Items
 * come from the application-wide cache in AppManager under General.CONTACT. When that cache is
 * empty, LoadPeopleAsync reads the contacts through ContactUtils off the main thread, shows them
 * and stores them back in the cache for later instances. Clicks pass through mCallback to the
 * mActivityCallback set in onAttach.
 */
package com.valvidex.notificationapps.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.valvidex.notificationapps.radapters.PeopleAdapter;
import com.valvidex.notificationapps.utils.ContactUtils;

import java.util.ArrayList;

public class PeopleFragment extends Fragment
{
    private AdapterCallback<General> mActivityCallback;
    private LoadPeopleAsync mAsyncTask;

    @BindView(R.id.progress) ProgressBar mProgress;
    @BindView(R.id.recyclerView) FastScrollRecyclerView mRecyclerView;

    public static PeopleFragment newInstance()
    {
        return new PeopleFragment();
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_people, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ArrayList<General> items = ((AppManager)getActivity().getApplication()).getItems(General.CONTACT);

        // An empty cached list triggers a fresh contact read; a non-empty one is shown at once.
        if(items.isEmpty())
        {
            mAsyncTask = new LoadPeopleAsync();
            mAsyncTask.execute();
        }
        else
        {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new PeopleAdapter(items, mCallback));
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads mActivityCallback only at click time, so every adapter reaches whichever activity is
     * attached when the click happens.
     */
    private AdapterCallback<General> mCallback = new AdapterCallback<General>() {
        @Override
        public void onItemClicked(General item, int position)
        {
            mActivityCallback.onItemClicked(item, position);
        }
    };

    private class LoadPeopleAsync extends AsyncTask<Void, Void, ArrayList<General>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<General> doInBackground(Void... params)
        {
            // The General records from ContactUtils are shown as they are, with no conversion or
            // filtering.
            return new ContactUtils(getActivity()).getAllContacts();
        }

        @Override
        protected void onPostExecute(ArrayList<General> result)
        {
            super.onPostExecute(result);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

            mRecyclerView.setAdapter(new PeopleAdapter(result, mCallback));
            ((AppManager)getActivity().getApplication()).setItems(result, General.CONTACT);
            mProgress.setVisibility(View.INVISIBLE);
        }
    }
}
