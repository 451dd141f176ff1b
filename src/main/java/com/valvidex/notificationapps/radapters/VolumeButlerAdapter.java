/*
 * Lists items in the same sorted, fast-scrolling adapter, each with its name and an icon that
 * VolumeButlerUtils.getIcon builds from the item's icon field. Clicks are passed to the callback
 * with the holder's current position. Unlike the app list, loading the icon here changes no stored
 * data.
 */
package com.valvidex.notificationapps.radapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.valvidex.notificationapps.holders.VolumeButlerViewHolder;
import com.valvidex.notificationapps.interfaces.AdapterCallback;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.VolumeButlerUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class VolumeButlerAdapter extends BaseRecyclerAdapter<VolumeButlerViewHolder, General>
        implements FastScrollRecyclerView.SectionedAdapter {

    private AdapterCallback<General> mCallback;

    public VolumeButlerAdapter(List<General> items, AdapterCallback<General> callback) {
        super(General.class, items);
        mCallback = callback;
    }

    @Override
    public VolumeButlerViewHolder getViewHolder(View v) {
        return new VolumeButlerViewHolder(v);
    }

    /**
     * getContext() is non-null here because onCreateViewHolder sets it before any bind. Null is
     * passed because the row has no round image.
     */
    @Override
    public void bindHolder(final General item, final VolumeButlerViewHolder holder, final int position) {
        // Bind Text
        holder.text.setText(item.name);

        // Load Icon
        setIcon(getContext(), holder.icon, null, item);

        // OnClick
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onItemClicked(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int itemLayoutResId() {
        return VolumeButlerViewHolder.layoutResId();
    }

    /**
     * imageView must be non-null. The optional round view is only hidden.
     */
    public static void setIcon(Context context,
                               ImageView imageView,
                               CircleImageView circleImageView,
                               General item) {
        if (circleImageView != null) {
            circleImageView.setVisibility(View.GONE);
        }

        Drawable icon = VolumeButlerUtils.getIcon(context, item.icon);
        // Whatever getIcon returns is set as is, and a null result clears the view.
        imageView.setImageDrawable(icon);

        imageView.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        String name = getItemAtPosition(position).name;
        // Gives the first character for the fast-scroll bubble, or "" for an empty name.
        return name.length() > 0
                ? name.substring(0, Math.min(name.length(), 1)).trim()
                : "";
    }
}
