/*
 * Shows a sorted, fast-scrolling list of items that each name a package, with the item's name and
 * the icon the package manager reports for that package. Clicks go to the callback with the row's
 * current adapter position. When the package lookup fails, setIcon deletes the item from the
 * database, shows a placeholder drawable and refreshes the notification, so binding a row can
 * change stored data.
 */
package com.valvidex.notificationapps.radapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.valvidex.notificationapps.DBAdapter;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.holders.AppsViewHolder;
import com.valvidex.notificationapps.interfaces.AdapterCallback;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.Logger;
import com.valvidex.notificationapps.utils.NotificationUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AppsAdapter
        extends BaseRecyclerAdapter<AppsViewHolder, General>
        implements FastScrollRecyclerView.SectionedAdapter {

    private AdapterCallback<General> mCallback;

    public AppsAdapter(List<General> appInfos, AdapterCallback<General> callback) {
        super(General.class, appInfos);
        mCallback = callback;
    }

    @Override
    public AppsViewHolder getViewHolder(View v) {
        return new AppsViewHolder(v);
    }

    /**
     * getContext() is set in onCreateViewHolder, which runs before any bind, so it is non-null
     * here. Null is passed for the round image because this row has none. A new listener is
     * attached on each bind, so a reused holder reports its latest item.
     */
    @Override
    public void bindHolder(final General item, final AppsViewHolder holder, final int position) {
        // Bind Text
        holder.text.setText(item.name);

        // Load Icon
        setIcon(getContext(), holder.icon, null, item);

        // OnClick
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, which follows inserts and removals above it.
                mCallback.onItemClicked(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int itemLayoutResId() {
        return AppsViewHolder.layoutResId();
    }

    /**
     * The context and imageView must be non-null. The circleImageView is optional and only gets
     * hidden, so layouts that have both views show the square icon alone.
     */
    public static void setIcon(Context context,
                               ImageView imageView,
                               CircleImageView circleImageView,
                               General item) {
        if (circleImageView != null) {
            circleImageView.setVisibility(View.GONE);
        }

        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(item.packageName);
            imageView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            // App wasn't found..
            Logger.e("App Not Found " + e);
            // Delete Item
            DBAdapter db = new DBAdapter(context);
            // The database is opened, the row is deleted by id and then closed, all in that order,
            // so no connection is left open. The item is still in this adapter's list until the
            // caller removes it.
            db.open();
            db.deleteItem(item.id);
            db.close();

            // Set deleted picture
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vd_add);
            imageView.setImageDrawable(drawable);
            // Refresh Notification
            NotificationUtils.refreshNotification(context);
        }

        // Reached on both the found and not-found paths, so the icon view is always shown.
        imageView.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // Gives the first character for the fast-scroll bubble, for example "Maps" gives "M", and
        // an empty name gives "". The name must not be null.
        String appName = getItemAtPosition(position).name;
        return appName.length() > 0
                ? appName.substring(0, Math.min(appName.length(), 1)).trim()
                : "";
    }
}
