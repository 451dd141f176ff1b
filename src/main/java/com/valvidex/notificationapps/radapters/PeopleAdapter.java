/*
 * Shows contacts in a sorted, fast-scrolling list with the name, an optional phone line and a
 * round avatar. setIcon sets the photo from the item's photo URI, or else the default person
 * drawable. If the round view still has no drawable after that, it shows up to two capitalised
 * letters of the name over a circle background. Clicks go to the callback with the holder's
 * current position.
 */
package com.valvidex.notificationapps.radapters;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.holders.PeopleViewHolder;
import com.valvidex.notificationapps.interfaces.AdapterCallback;
import com.valvidex.notificationapps.model.General;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

public class PeopleAdapter extends BaseRecyclerAdapter<PeopleViewHolder, General>
        implements FastScrollRecyclerView.SectionedAdapter {

    private AdapterCallback<General> mCallback;

    public PeopleAdapter(List<General> contacts, AdapterCallback<General> callback) {
        super(General.class, contacts);
        mCallback = callback;
    }

    @Override
    public PeopleViewHolder getViewHolder(View v) {
        return new PeopleViewHolder(v);
    }

    @Override
    public void bindHolder(final General item, final PeopleViewHolder holder, final int position) {
        // Bind Text
        holder.text.setText(item.name);

        // Bind Phone Number
        if (TextUtils.isEmpty(item.phone)) {
            // Both branches set visibility because holders are reused, so a row without a phone
            // must hide the number left over from an earlier row.
            holder.phone.setVisibility(View.GONE);
        } else {
            holder.phone.setText(item.phone);
            holder.phone.setVisibility(View.VISIBLE);
        }

        // Set Icon
        setIcon(null, holder.icon, holder.iconText, item);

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
        return PeopleViewHolder.layoutResId();
    }

    /**
     * circleImageView and iconText must be non-null. imageView is optional and only hidden, and
     * bindHolder passes null for it.
     */
    public static void setIcon(ImageView imageView,
                               CircleImageView circleImageView,
                               TextView iconText,
                               General item) {
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        // Image
        if (item.photoUri != null) {
            Uri photo = Uri.parse(item.photoUri);
            if (photo != null) {
                // If the URI can't be opened, ImageView is left without a drawable, and the check
                // below handles that case.
                circleImageView.setImageURI(photo);
            }
        } else {
            circleImageView.setImageResource(R.drawable.ic_person_gray_36dp);
        }

        // Fall back to the contact's first letters when no image was set
        iconText.setVisibility(View.INVISIBLE);
        // Only the photo path can leave this null, because the default resource sets a drawable.
        if (circleImageView.getDrawable() == null) {
            // For example, "maria" becomes "ma" and then "Ma", and "X" stays "X".
            String letters = getLetters(item.name);
            // The letters are empty only when the name is empty or starts with whitespace, for
            // example " " gives "".
            if (TextUtils.isEmpty(letters)) {
                circleImageView.setImageResource(R.drawable.ic_person_gray_36dp);
            } else {
                iconText.setText(letters);
                iconText.setVisibility(View.VISIBLE);
                circleImageView.setImageResource(R.drawable.ic_circle);
            }
        }
        // Runs on every path, so the avatar is shown whether it holds a photo, the default person
        // or the circle behind the letters.
        circleImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes at most the first two characters, trims them, lowercases them with the default locale,
     * then upper-cases the first. The name must not be null.
     */
    public static String getLetters(String name) {
        // Extract 2 letter from contact
        String letters = name.substring(0, Math.min(name.length(), 2)).trim();
        // Capitalize this just in case
        return capitalize(letters.toLowerCase(Locale.getDefault()));
    }

    private static String capitalize(String str) {
        // Only the first character is changed, and an empty string is returned unchanged.
        return str.length() > 0
                ? Character.toUpperCase(str.charAt(0)) + str.substring(1)
                : str;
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
