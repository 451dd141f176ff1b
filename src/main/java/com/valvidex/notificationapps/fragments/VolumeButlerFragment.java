/*
 * Shows a list of items read through VolumeButlerUtils when it reports VolumeButler installed, and
 * otherwise shows a download area that opens its Play Store page. In onActivityCreated it first
 * reads the list cached on the AppManager application object under General.VOLUME_BUTLER. Only
 * when that cache is empty does it start a background task, which queries the content resolver,
 * fills the RecyclerView and writes the result back to the cache. Row clicks pass through an inner
 * callback to the host activity's AdapterCallback, which onAttach stores. Detaching cancels any
 * running load.
 */
package com.valvidex.notificationapps.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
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
import com.valvidex.notificationapps.radapters.VolumeButlerAdapter;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import java.util.ArrayList;

public class VolumeButlerFragment extends Fragment {

    @BindView(R.id.recyclerView)
    FastScrollRecyclerView mRecyclerView;

    @BindView(R.id.progress)
    ProgressBar mProgress;

    @BindView(R.id.download)
    View mDownload;

    @BindView(R.id.downloadButton)
    AppCompatButton mDownloadButton;

    private AdapterCallback<General> mActivityCallback;

    private LoadVolumeButlerAsync mAsyncTask;

    /**
     * Each VolumeButlerAdapter gets this wrapper rather than the activity, so clicks reach
     * whichever host callback onAttach stored last.
     */
    private AdapterCallback<General> mCallback = new AdapterCallback<General>() {
        @Override
        public void onItemClicked(General item, int position) {
            mActivityCallback.onItemClicked(item, position);
        }
    };

    public static VolumeButlerFragment newInstance() {
        return new VolumeButlerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements AdapterCallback is kept; the unchecked cast means the host
        // must accept General items.
        if (context instanceof AdapterCallback) {
            mActivityCallback = (AdapterCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) interrupts the query and keeps onPostExecute from running, since that
        // method touches the views and getActivity() after the fragment has left.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_volume_butler, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (VolumeButlerUtils.isVolumeButlerInstalled(getContext())) {
            mDownload.setVisibility(View.INVISIBLE);

            ArrayList<General> items = ((AppManager) getActivity().getApplication()).getItems(General.VOLUME_BUTLER);

            // An empty cache starts a load. A non-empty cache is shown at once, for example when
            // the view is recreated, without querying again.
            if (items.isEmpty()) {
                mAsyncTask = new LoadVolumeButlerAsync();
                mAsyncTask.execute();
            } else {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                mRecyclerView.setAdapter(new VolumeButlerAdapter(items, mCallback));
                // No load runs on this path, so the progress bar is hidden right after the adapter
                // is set.
                mProgress.setVisibility(View.INVISIBLE);
            }
        } else {
            mDownload.setVisibility(View.VISIBLE);
            // The button and the whole download area both open the same store page, so a tap
            // anywhere on the prompt works.
            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VolumeButlerUtils.goToVolumeButlerPlayStore(getContext());
                }
            });
            mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VolumeButlerUtils.goToVolumeButlerPlayStore(getContext());
                }
            });
        }
    }

    private class LoadVolumeButlerAsync extends AsyncTask<Void, Void, ArrayList<General>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<General> doInBackground(Void... params) {
            // Runs off the main thread; the list it returns is handed to onPostExecute on the main
            // thread.
            return VolumeButlerUtils.getVolumeButlerItems(getActivity().getContentResolver());
        }

        @Override
        protected void onPostExecute(ArrayList<General> result) {
            super.onPostExecute(result);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(new VolumeButlerAdapter(result, mCallback));
            ((AppManager) getActivity().getApplication()).setItems(result, General.VOLUME_BUTLER);
            mProgress.setVisibility(View.INVISIBLE);
        }
    }
}
