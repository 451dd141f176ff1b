/*
 * Checks that PickItemDialog reports each of its four choices to the activity hosting it through
 * the OnItemPicked callback. Host is a bare AppCompatActivity that records each callback as
 * "position:type". The test shows the dialog four times for slot 12, clicks a different choice
 * each time and then compares the recorded order.
 */
package com.valvidex.notificationapps.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valvidex.notificationapps.R;
import com.valvidex.notificationapps.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PickItemDialogTest {

    public static class Host extends AppCompatActivity implements PickItemDialog.OnItemPicked {
        final List<String> picks = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate because AppCompat widgets need an AppCompat
            // theme from the start.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onItemPickRequest(int position, int type) {
            picks.add(position + ":" + type);
        }
    }

    @Test
    public void reportsEachChoiceWithItsPositionToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        for (int choice : new int[]{R.id.apps, R.id.people, R.id.volumeButler, R.id.remove}) {
            // A fresh dialog is shown each round, so getLatestDialog returns this round's dialog
            // and not one closed earlier.
            PickItemDialog.show(host.getSupportFragmentManager(), 12);
            TestDevice.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(choice).performClick();
            TestDevice.idle();
            // Each choice closes the dialog as it reports the pick.
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("12:" + PickItemDialog.APPS, "12:" + PickItemDialog.PEOPLE,
                "12:" + PickItemDialog.VOLUME_BUTLER, "12:" + PickItemDialog.REMOVE), host.picks);
    }
}
