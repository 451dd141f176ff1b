/*
 * Abstract activity that binds to Google Play's in-app billing service to find out whether the
 * "unlockfeatures" product is owned and to start buying it. onCreate binds the service. Once it
 * connects, QueryPurchases calls getPurchases on a background thread and passes the outcome to
 * setPurchasedState. requestPurchaseFlow fetches a buy intent in the background and launches it
 * with request code 1001, and onActivityResult turns the answer into a purchased state. Subclasses
 * implement setPurchasedState to react; failed checks report false.
 */
package com.valvidex.notificationapps.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.valvidex.notificationapps.utils.Utils;

import java.util.ArrayList;

public abstract class IABActivity extends BaseActivity {

    private static final String SKU = "unlockfeatures";

    /**
     * Null until the connection callback fires and again after a disconnect. A purchase request
     * made while it is null throws inside doInBackground; that exception is caught and logged, so
     * no flow starts.
     */
    private IInAppBillingService mService; // in app billing service so that we
    // can interact with google play

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            new QueryPurchases().execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The package is set explicitly because the billing service is bound through an explicit
        // intent to the Play Store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        try {
            // A binding failure is only logged; mService then stays null and no purchase query
            // runs.
            bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        } catch (Exception e) {
            Utils.e("could not bind to Play Services");
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unbinds only once a service has been received; any exception is logged so
            // super.onDestroy still runs.
            if (mService != null) {
                unbindService(mServiceConn);
            }
        } catch (Exception e) {
            Utils.logAd("iab dispose exception");
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code passed to startIntentSenderForResult in LaunchPurchaseFlow.
        if (requestCode == 1001) {
            // RESULT_OK marks the product purchased without reading the returned data. Result
            // codes other than OK and CANCELED leave the state unchanged.
            if (resultCode == RESULT_OK) {
                Utils.logAd("Result for ads are RESULT_OK");
                setPurchasedState(true);
            } else if (resultCode == RESULT_CANCELED) {
                Utils.logAd("Result for ads are RESULT_CANCELED");
                setPurchasedState(false);
            }
        }
    }

    public abstract void setPurchasedState(boolean purchased);

    // ************** Async Tasks ************* //

    public void requestPurchaseFlow() {
        new LaunchPurchaseFlow().execute();
    }

    private class LaunchPurchaseFlow extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Bundle buyIntent = null;
            try {
                // Billing API version 3, product type "inapp", no developer payload.
                buyIntent = mService.getBuyIntent(3, getPackageName(), SKU, "inapp", null);
            } catch (Exception e) {
                Utils.logAd("getSkuDetails failed: " + e);
            }
            return buyIntent;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            if (result != null) {
                // A missing BUY_INTENT entry is logged as a likely existing purchase rather than
                // treated as an error.
                PendingIntent pendingIntent = result.getParcelable("BUY_INTENT");

                try {
                    if (pendingIntent != null) {
                        // Launches Play's purchase screen with request code 1001, an empty fill-in
                        // intent and no flags.
                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
                                new Intent(), 0, 0, 0);
                    } else {
                        Utils.logAd("User probably already purchased the product.");
                    }
                } catch (IntentSender.SendIntentException e) {
                    Utils.logAd("sendIntentException for LaunchPurchaseFlow: " + e);
                }
            }
        }
    }

    private class QueryPurchases extends AsyncTask<Void, Void, Bundle> {
        private Bundle querySkus;

        public QueryPurchases() {
            querySkus = new Bundle();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("unlockfeatures");
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            Bundle skuDetails = null;
            try {
                // Asks for the app's owned "inapp" products with no continuation token.
                skuDetails = mService.getPurchases(3,
                        getPackageName(), "inapp", null);
            } catch (Exception e) {
                Utils.logAd("getSkuDetails failed: " + e);
            }
            return skuDetails;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            if (result != null) {
                // A response code of 0 is the billing API's success code; any other code is
                // treated as not purchased.
                int response = result.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus = result
                            .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    // A missing ownership list counts the same as a list without the SKU: not
                    // purchased.
                    if (ownedSkus == null || !ownedSkus.contains(SKU)) {
                        setPurchasedState(false);
                        Utils.logAd("User DOES NOT HAVE premium access");
                    } else {
                        setPurchasedState(true);
                        Utils.logAd("User purchased premium access");
                    }
                } else {
                    setPurchasedState(false);
                }
            } else {
                setPurchasedState(false);
            }
        }
    }
}
