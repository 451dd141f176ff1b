/*
 * Main screen with thirty icon slots, each saved in the database as a General item keyed by its
 * position and mirrored in mItemsMap. Slot views are found by name ("icon_N", "circle_icon_N",
 * "icon_text_N"). Without a purchase, slots above 7 show a purchase icon and start the purchase
 * flow. Slot state is drawn only after setPurchasedState delivers the purchase state, which also
 * enables label editing. The same happens again when the contacts permission is granted. Tapping a
 * slot opens PickActivity, and its result is inserted or updated in the database and redrawn.
 * Long-pressing a slot offers to delete it. Five page labels can be renamed inline and are stored
 * in Prefs. A toolbar switch shows or hides the notification.
 */
package com.valvidex.notificationapps.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvidex.notificationapps.DBAdapter;
import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.model.General;
import com.valvidex.notificationapps.radapters.AppsAdapter;
import com.valvidex.notificationapps.radapters.PeopleAdapter;
import com.valvidex.notificationapps.radapters.VolumeButlerAdapter;
import com.valvidex.notificationapps.utils.AnimUtils;
import com.valvidex.notificationapps.utils.Const;
import com.valvidex.notificationapps.utils.NotificationUtils;
import com.valvidex.notificationapps.utils.PermissionUtils;
import com.valvidex.notificationapps.utils.Prefs;
import com.valvidex.notificationapps.utils.SoftKeyboard;
import com.valvidex.notificationapps.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PrimaryActivity extends IABActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.page1)
    TextView mPage1;
    @BindView(R.id.page2)
    TextView mPage2;
    @BindView(R.id.page3)
    TextView mPage3;
    @BindView(R.id.page4)
    TextView mPage4;
    @BindView(R.id.page5)
    TextView mPage5;
    @BindView(R.id.rootView)
    View mRootView;
    @BindView(R.id.labelEditWrapper)
    View mLabelEditWrapper;
    @BindView(R.id.labelEditText)
    EditText mLabelEditText;
    @BindView(R.id.labelDone)
    ImageView mLabelDone;

    /**
     * Declared but not used in this class.
     */
    private SoftKeyboard mSoftKeyboard;

    private boolean mHasPurchased = false;

    /**
     * Cache of saved items keyed by slot position (1 to 30). Deletes and picks keep it in step
     * with the database.
     */
    private HashMap<Integer, General> mItemsMap = new HashMap<>();

    /**
     * Shared by all five labels. It copies the tapped label into the editor, puts the cursor at
     * the end, and stores the label's view id on the Done button so Done knows which label and
     * Prefs key to update.
     */
    private View.OnClickListener mPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLabelEditText.setText(((TextView) v).getText());
            mLabelEditText.setSelection(mLabelEditText.getText().length());
            mLabelDone.setTag(v.getId());
            fadeInEditWrapper();
            showKeyboard();
        }
    };

    @Override
    public void setPurchasedState(boolean hasPurchased) {
        // Saves the flag through Utils before drawing, so the slot rules in loadItems and
        // updateUIForItem use the new state.
        mHasPurchased = hasPurchased;
        Utils.setHasPurchased(this, mHasPurchased);

        loadItems();
        setupEditLabel();
    }

    @TargetApi(23)
    private void requestContactPermission() {
        // The request code is matched in onRequestPermissionsResult.
        requestPermissions(PermissionUtils.makeArray(Manifest.permission.READ_CONTACTS), PermissionUtils.PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionUtils.PERMISSION_REQUEST_CODE) {
            if (PermissionUtils.allPermissionsGrantedResultSummary(grantResults)) {
                // Redraws the slots after the permission is granted. A denial leaves the slots as
                // they were.
                loadItems();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // Each label falls back to its string resource when no value is saved under its key.
        mPage1.setText(Prefs.get(this).load(Const.PAGE_1_LABEL, getString(R.string.page1)));
        mPage2.setText(Prefs.get(this).load(Const.PAGE_2_LABEL, getString(R.string.page2)));
        mPage3.setText(Prefs.get(this).load(Const.PAGE_3_LABEL, getString(R.string.page3)));
        mPage4.setText(Prefs.get(this).load(Const.PAGE_4_LABEL, getString(R.string.page4)));
        mPage5.setText(Prefs.get(this).load(Const.PAGE_5_LABEL, getString(R.string.page5)));

        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            requestContactPermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_switch, menu);

        // We want to show a switch where it lets you turn notification on or off
        // as if were a menu option :).

        MenuItem menuItem = menu.findItem(R.id.switchItem);
        View view = MenuItemCompat.getActionView(menuItem);
        SwitchCompat switchCompat = view.findViewById(R.id.switchActionItem);
        // The switch state is kept under "NOTIFICATION_SWITCH" and defaults to off.
        switchCompat.setChecked(Prefs.get(this).load(Const.NOTIFICATION_SWITCH, false));

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.get(PrimaryActivity.this).save(Const.NOTIFICATION_SWITCH, isChecked);
                // Saves the new state first, then shows or hides the notification to match.
                if (isChecked) {
                    NotificationUtils.showNotification(PrimaryActivity.this);
                } else {
                    NotificationUtils.hideNotification(PrimaryActivity.this);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads all saved items, then goes through slots 1 to 30. Each slot is drawn from its item, or
     * shown as a purchase or "add" slot. Each slot is tagged with its number for the long-press
     * handlers. The map is added to, not cleared, so calling this again just overwrites the same
     * keys.
     */
    private void loadItems() {
        DBAdapter db = new DBAdapter(this);
        db.open();
        ArrayList<General> items = db.getItems();
        db.close();

        for (General item : items) {
            mItemsMap.put(item.position, item);
        }

        // The upper bound 31 means slots 1 to 30. A slot number with no matching view id makes
        // findViewById return null.
        for (int i = 1; i < 31; i++) {

            int resId = getResources().getIdentifier("icon_" + i, "id", getPackageName());
            int circleResId = getResources().getIdentifier("circle_icon_" + i, "id", getPackageName());

            ImageView icon = findViewById(resId);
            CircleImageView circleIcon = findViewById(circleResId);
            // The slot number stored as the tag lets one listener serve every slot. The long-press
            // handlers read it back as an int.
            icon.setTag(i);
            circleIcon.setTag(i);

            // if the hashmap already has an item at this position, lets handle it!
            if (mItemsMap.containsKey(i)) {
                // A saved item takes precedence over the purchase rule here, but updateUIForItem
                // still shows the purchase icon for unpurchased slots above 7.
                updateUIForItem(mItemsMap.get(i), i);
            }

            // Without a purchase, every slot above 7 is a purchase slot.

            else if (!mHasPurchased && i > 7) {
                circleIcon.setVisibility(View.INVISIBLE);
                icon.setImageResource(R.drawable.vd_purchase);
                icon.setVisibility(View.VISIBLE);
            }
            // if we are here then we are just a plain "add" position
            else {
                circleIcon.setVisibility(View.INVISIBLE);
                icon.setImageResource(R.drawable.vd_add);
                icon.setVisibility(View.VISIBLE);
            }

            icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showRemoveDialog((int) v.getTag());
                    return true;
                }
            });

            circleIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showRemoveDialog((int) v.getTag());
                    return true;
                }
            });
        }
    }


    /**
     * When confirmed, deletes the database row, removes the cached item, redraws the slot as
     * empty, and refreshes the notification so it no longer shows the item.
     */
    private void showRemoveDialog(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.delete_title);

        dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                DBAdapter db = new DBAdapter(PrimaryActivity.this);
                db.open();
                db.deleteItemByPosition(position);
                db.close();

                mItemsMap.remove(position);
                updateUIForItem(null, position); // reset the view to its empty state
                NotificationUtils.refreshNotification(PrimaryActivity.this);
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create().show();
    }

    /**
     * Updates the View UI for a given item
     *
     * @param item     : The item, @Nullable if setting a new/default state of the view
     * @param position : The slot position of the view
     */
    private void updateUIForItem(@Nullable General item, int position) {
        // Slot views are found by building their resource names from the position. For example,
        // position 12 gives icon_12, circle_icon_12 and icon_text_12.
        int resId = getResources().getIdentifier("icon_" + position, "id", getPackageName());
        int circleResId = getResources().getIdentifier("circle_icon_" + position, "id", getPackageName());
        int iconTextResId = getResources().getIdentifier("icon_text_" + position, "id", getPackageName());

        ImageView icon = findViewById(resId);
        CircleImageView circleIcon = findViewById(circleResId);
        TextView iconText = findViewById(iconTextResId);

        // The text view is hidden first. Only the people icon routine gets it and may show it
        // again.
        iconText.setVisibility(View.INVISIBLE);

        if (item != null) {
            if (!mHasPurchased && position > 7) {
                circleIcon.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.vd_purchase);
                icon.setVisibility(View.VISIBLE);
            } else {
                // Type 1 draws an app icon, 2 a person, 3 a VolumeButler item. Any other type
                // leaves the icon views as they were.
                switch (item.type) {
                    case General.APP:
                        AppsAdapter.setIcon(this, icon, circleIcon, item);
                        break;
                    case General.CONTACT:
                        PeopleAdapter.setIcon(icon, circleIcon, iconText, item);
                        break;
                    case General.VOLUME_BUTLER:
                        VolumeButlerAdapter.setIcon(this, icon, circleIcon, item);
                        break;
                }
            }
        }
        // no item at this position: show either a purchase or an "add" slot
        else {
            if (!mHasPurchased && position > 7) {
                circleIcon.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.vd_purchase);
                icon.setVisibility(View.VISIBLE);
            } else {
                circleIcon.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.vd_add);
                icon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gets the slot number from the clicked view's resource name. For example, "circle_icon_12"
     * becomes "icon_12", then "12", then 12. A view whose name does not end in a number makes
     * parseInt throw.
     */
    public void iconClick(View view) {
        String resourceName = getResources().getResourceEntryName(view.getId());
        if (resourceName.startsWith("circle_"))
            resourceName = resourceName.replace("circle_", "");
        int position = Integer.parseInt(resourceName.replace("icon_", ""));

        if (!mHasPurchased && position > 7) {
            requestPurchaseFlow();
        } else {
            // The position goes into the intent so that onActivityResult can put the picked item
            // back in the same slot.
            startActivityForResult(PickActivity.createIntent(this, position), 1234);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked. Any OK result carrying "PICKED" and "POSITION" is
        // saved.
        if (resultCode == RESULT_OK && data != null) {

            General item = data.getParcelableExtra(PickActivity.PICKED);
            int position = data.getIntExtra(PickActivity.POSITION, -1);

            // -1 is the default used when the result has no "POSITION" extra. Such results are
            // ignored.
            if (position != -1) {
                item.position = position;

                DBAdapter db = new DBAdapter(this);
                db.open();

                General oldItem = db.getItemByPosition(position);

                // One row per slot: a new slot is inserted, and an existing one is updated with
                // the old row id, so the new pick replaces it instead of adding a second row.
                if (oldItem == null) {
                    db.insertItem(item);
                } else {
                    item.id = oldItem.id;
                    db.updateItem(item);
                }

                db.close();
                mItemsMap.put(position, item);

                updateUIForItem(item, position);

                NotificationUtils.refreshNotification(PrimaryActivity.this);
            }
        }
    }

    private void setupEditLabel() {
        mPage1.setOnClickListener(mPageClickListener);
        mPage2.setOnClickListener(mPageClickListener);
        mPage3.setOnClickListener(mPageClickListener);
        mPage4.setOnClickListener(mPageClickListener);
        mPage5.setOnClickListener(mPageClickListener);

        mLabelDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mLabelEditText.getText().toString();

                // The tag is the id of the label view stored by mPageClickListener. Matching it on
                // the label ids picks the Prefs key and the view to update.
                switch ((int) v.getTag()) {
                    case R.id.page1:
                        // Clearing the text resets the label to its default string, both in the
                        // stored value and in the view.
                        if (TextUtils.isEmpty(text)) text = getString(R.string.page1);
                        Prefs.get(PrimaryActivity.this).save(Const.PAGE_1_LABEL, text);
                        mPage1.setText(text);
                        break;
                    case R.id.page2:
                        if (TextUtils.isEmpty(text)) text = getString(R.string.page2);
                        Prefs.get(PrimaryActivity.this).save(Const.PAGE_2_LABEL, text);
                        mPage2.setText(text);
                        break;
                    case R.id.page3:
                        if (TextUtils.isEmpty(text)) text = getString(R.string.page3);
                        Prefs.get(PrimaryActivity.this).save(Const.PAGE_3_LABEL, text);
                        mPage3.setText(text);
                        break;
                    case R.id.page4:
                        if (TextUtils.isEmpty(text)) text = getString(R.string.page4);
                        Prefs.get(PrimaryActivity.this).save(Const.PAGE_4_LABEL, text);
                        mPage4.setText(text);
                        break;
                    case R.id.page5:
                        if (TextUtils.isEmpty(text)) text = getString(R.string.page5);
                        Prefs.get(PrimaryActivity.this).save(Const.PAGE_5_LABEL, text);
                        mPage5.setText(text);
                        break;

                }

                // The keyboard is hidden before the editor fades out, so the keyboard does not
                // stay up after the editor closes.
                hideKeyboard();
                fadeOutEditWrapper();
            }
        });
    }

    private void fadeInEditWrapper() {
        AnimUtils.fadeIn(380, mLabelEditWrapper);
    }

    private void fadeOutEditWrapper() {
        AnimUtils.fadeOut(380, mLabelEditWrapper);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is dismissed explicitly, which hideKeyboard
        // does on Done.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // While the label editor is showing, Back closes it instead of leaving the screen.
        if (mLabelEditWrapper.getVisibility() == View.VISIBLE) {
            fadeOutEditWrapper();
        } else {
            super.onBackPressed();
        }
    }

}
