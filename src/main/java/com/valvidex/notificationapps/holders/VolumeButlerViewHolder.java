package com.valvidex.notificationapps.holders;

import android.view.View;

/**
 * Holds one Volume Butler profile row, laid out like an app row.
 */
public class VolumeButlerViewHolder extends AppsViewHolder {

    public VolumeButlerViewHolder(View itemView) {
        super(itemView);
    }

}
