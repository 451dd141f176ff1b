/*
 * Binds one list row's icon and label views from its item view through ButterKnife, and gives the
 * layout resource that such a row is inflated from.
 */
package com.valvidex.notificationapps.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvidex.notificationapps.R;

/**
 * Holds one row with an icon and a name.
 */
public class AppsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.icon)
    public ImageView icon;

    @BindView(R.id.text)
    public TextView text;

    public AppsViewHolder(View itemView) {
        super(itemView);
        // Runs after super so the bindings look up icon and text inside itemView; without it both
        // fields stay null.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Being static, it can be read before any holder exists.
     */
    public static int layoutResId() {
        return R.layout.adapter_item;
    }

}
