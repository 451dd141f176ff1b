/*
 * Shows a four-choice dialog for one slot position and reports the chosen option back to the host
 * activity. Callers go through show, which first dismisses any copy already under the class's
 * simple-name tag and then builds a fresh instance with newInstance, so the position travels in
 * the arguments bundle and survives recreation. onAttach takes the host as the OnItemPicked
 * listener. Each of the four buttons wired in onCreateDialog sends the stored position with its
 * own type constant and then dismisses the dialog.
 */
package com.valvidex.notificationapps.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.valvidex.notificationapps.R;

public class PickItemDialog extends DialogFragment
{
    /**
     * Argument key under which newInstance stores the position that every click reports back.
     */
    private static final String POSITION = "position";

    /**
     * Type codes passed as the second argument of onItemPickRequest, one per button.
     */
    public static final int APPS = 1;
    public static final int PEOPLE = 2;
    public static final int VOLUME_BUTLER = 3;
    public static final int REMOVE = 4;

    private OnItemPicked mCallback;

    public static PickItemDialog newInstance(int pNumber)
    {
        PickItemDialog fragment = new PickItemDialog();

        Bundle args = new Bundle();
        args.putInt(POSITION, pNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Any dialog already shown under the same tag is dismissed first, so repeated calls never
     * stack two copies.
     */
    public static void show(FragmentManager fm, int number)
    {
        if (fm.findFragmentByTag(PickItemDialog.class.getSimpleName()) != null)
        {
            remove(fm);
        }

        // DialogFragment.show throws IllegalStateException once the fragment manager has saved its
        // state; the exception is only logged and no dialog appears.
        try
        {
            PickItemDialog dialog = newInstance(number);
            dialog.show(fm, PickItemDialog.class.getSimpleName());
        }
        catch (IllegalStateException e)
        {
            Log.e("RatingDialog", "Dialog Down, Dialog Down! " + e);
        }
    }

    public static void remove(FragmentManager fm)
    {
        // A missing tag gives null, which fails the instanceof test, so removing when nothing is
        // shown does nothing; dismissAllowingStateLoss also works after state is saved.
        Fragment fragment = fm.findFragmentByTag(PickItemDialog.class.getSimpleName());
        if ((fragment instanceof PickItemDialog))
        {
            ((PickItemDialog) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host context must implement OnItemPicked, otherwise this cast throws
        // ClassCastException on attach.
        mCallback = (OnItemPicked) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View rootView =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pick_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_pick_title);
        builder.setCancelable(true);
        builder.setView(rootView);
        Dialog dialog = builder.create();

        // Each listener reads the position from the arguments at click time, so it reports the
        // value given to newInstance even after the dialog is recreated.
        rootView.findViewById(R.id.apps).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onItemPickRequest(getArguments().getInt(POSITION), APPS);
                dismiss();
            }
        });

        rootView.findViewById(R.id.people).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onItemPickRequest(getArguments().getInt(POSITION), PEOPLE);
                dismiss();
            }
        });

        rootView.findViewById(R.id.volumeButler).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onItemPickRequest(getArguments().getInt(POSITION), VOLUME_BUTLER);
                dismiss();
            }
        });

        rootView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCallback.onItemPickRequest(getArguments().getInt(POSITION), REMOVE);
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Implemented by the host activity; position is the value passed to show and type is APPS,
     * PEOPLE, VOLUME_BUTLER or REMOVE.
     */
    public interface OnItemPicked
    {
        void onItemPickRequest(int position, int type);
    }
}
