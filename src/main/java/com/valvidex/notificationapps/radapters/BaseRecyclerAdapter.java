/*
 * Generic RecyclerView adapter that keeps its items in a SortedList ordered case-insensitively by
 * name. Each SortedList change is forwarded to the matching RecyclerView notify call, so
 * subclasses and callers never notify the view themselves. Subclasses supply the layout id, the
 * holder factory and the binding. onCreateViewHolder inflates that layout and records the parent's
 * context, which getContext returns later. Items can be found by position or, with a linear scan,
 * by id, and update replaces an item in place by its id.
 */
package com.valvidex.notificationapps.radapters;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.utils.Logger;

import java.util.List;

public abstract class BaseRecyclerAdapter
        <HOLDER extends RecyclerView.ViewHolder, ITEM extends General>
        extends RecyclerView.Adapter<HOLDER> {

    protected Context mContext;
    /**
     * Positions in this list are the adapter positions, so every index used by the view maps
     * straight to an item here.
     */
    private SortedList<ITEM> mSortedItems;

    public BaseRecyclerAdapter(Class<ITEM> clazz, List<ITEM> items) {
        mSortedItems = new SortedList<>(clazz, new SortedList.Callback<ITEM>() {

            @Override
            public int compare(ITEM o1, ITEM o2) {
                return compareItems(o1, o2);
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(ITEM oldItem, ITEM newItem) {
                // Returning false means every updateItemAt reports onChanged, so the row is
                // rebound even when nothing visible changed.
                return false;
            }

            @Override
            public boolean areItemsTheSame(ITEM item1, ITEM item2) {
                // SortedList uses this to spot the same entry. Both must be non-null with equal id
                // and equal name, and name must not be null on item1.
                boolean same = false;
                // Compare Objects
                if (item1 != null
                        && item2 != null
                        && item1.id == item2.id
                        && item1.name.equals(item2.name)) {
                    same = true;
                }
                return same;
            }
        });

        // This runs before the adapter is attached to a RecyclerView, so the insert notification
        // reaches no view yet.
        mSortedItems.addAll(items);
    }

    /**
     * Null items or null names compare as equal (0). Otherwise, for example, "apple" against
     * "Banana" is negative, so "apple" sorts first despite the capital B.
     */
    public int compareItems(ITEM o1, ITEM o2) {
        if (o1 != null && o2 != null && o1.name != null && o2.name != null) {
            return o1.name.compareToIgnoreCase(o2.name);
        }
        return 0;
    }

    @Override
    public HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext stays null until the first holder is created.
        mContext = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayoutResId(), parent, false);
        return getViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HOLDER baseHolder, int position) {
        bindHolder(mSortedItems.get(position), baseHolder, position);
    }

    @Override
    public int getItemCount() {
        return mSortedItems.size();
    }

    public ITEM getItemAtPosition(int position) {
        return mSortedItems.get(position);
    }

    /////////////////////////////////////////////////////////
    // Public methods to work with list of items
    /////////////////////////////////////////////////////////

    public void add(ITEM item) {
        mSortedItems.add(item);
    }

    public void addAll(List<ITEM> items) {
        mSortedItems.addAll(items);
    }

    public void remove(int position) {
        // Removes by position. remove(ITEM) instead finds the item by name order and matches it
        // with areItemsTheSame.
        mSortedItems.removeItemAt(position);
    }

    public void remove(ITEM item) {
        mSortedItems.remove(item);
    }

    public void update(ITEM item) {
        // If the new name sorts elsewhere, updateItemAt moves the item, and SortedList reports the
        // change and the move. An unknown id only logs.
        int index = getPositionByItemId(item.id);
        if(index != -1) {
            mSortedItems.updateItemAt(index, item);
        }else {
            Logger.e("Failed to update item: " + item.name);
        }
    }

    public int getPositionByItemId(long id) {
        // This is a linear scan that returns the first match, or -1 when no item has the id.
        for (int i = 0; i < mSortedItems.size(); i++) {
            if(getItemAtPosition(i).id == id) {
                return i;
            }
        }

        return -1;
    }

    public void clear() {
        mSortedItems.clear();
        // SortedList.clear reports the removed range, and notifyDataSetChanged then has the view
        // rebind everything.
        notifyDataSetChanged();
    }

    /////////////////////////////////////////////////////////
    // Public methods to handle view resources and contexts
    /////////////////////////////////////////////////////////

    public Context getContext() {
        return mContext;
    }

    public abstract HOLDER getViewHolder(View v);

    public abstract void bindHolder(ITEM item, HOLDER holder, int position);

    public abstract int itemLayoutResId();
}
