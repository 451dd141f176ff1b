/*
 * Holds the views of one people row: a circular icon, text drawn over the icon, a main text and a
 * phone line, all bound by ButterKnife from the row view. Adapters get the row layout from
 * layoutResId, so the inflated layout matches these bindings.
 */
package com.valvidex.notificationapps.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvidex.notificationapps.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PeopleViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.icon)
    public CircleImageView icon;

    @BindView(R.id.iconText)
    public TextView iconText;

    @BindView(R.id.text)
    public TextView text;

    @BindView(R.id.phone)
    public TextView phone;

    public PeopleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public static int layoutResId() {
        return R.layout.adapter_people;
    }

}
