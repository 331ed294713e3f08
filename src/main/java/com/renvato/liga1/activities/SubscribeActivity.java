/*
 * Sells an in-app subscription that removes ads. onCreate starts BillingHelper setup, which
 * finishes asynchronously, and wires three buttons: subscribe launches the purchase flow for
 * subscriptionSku, restore queries the inventory for an existing purchase, and skip just closes
 * the screen. A successful purchase of that sku, or an inventory holding it, marks the user
 * ads-free in PreferenceStore, sends the local broadcast "intent_bought_subscription" and
 * finishes; a failure shows an alert. Once setup succeeds, a receiver for the billing
 * PURCHASES_UPDATED broadcast runs the same inventory query through onConnectivityChanged.
 * Activity results are offered to the helper before the default handling.
 */
package com.renvato.liga1.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.data.PreferenceStore;
import com.renvato.liga1.helpers.network.ApiError;
import com.renvato.liga1.helpers.network.BillingHelper;
import com.renvato.liga1.helpers.network.ConnectivityReceiver;
import com.renvato.liga1.helpers.network.Inventory;
import com.renvato.liga1.helpers.network.Purchase;
import com.zz.football.league.bra.R;

import java.util.ArrayList;

public class SubscribeActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    Button subscribeButton, restoreButton, skipButton;
    private PreferenceStore settings = PreferenceStore.getInstance();
    /**
     * The product id used both to launch the purchase and to find the purchase in the inventory.
     */
    public static String subscriptionSku = "subscribe";
    BillingHelper billingHelper;
    ConnectivityReceiver billingReceiver;
    // Listener that's called when a purchase flow finishes
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(ApiError apiError, Purchase purchase) {
            if (billingHelper == null) return;
            if (apiError.isFailure()) {
                showAlert(R.string.purchased_failed);
            } else if (purchase.getSku().equals(subscriptionSku)) {
                showAlert(R.string.purchased_success);

                settings.setAdsFree(true);

                // Sent on the application-wide LocalBroadcastManager, so listeners elsewhere in
                // the app learn of the purchase.
                Intent purchaseIntent = new Intent("intent_bought_subscription");
                LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(purchaseIntent);

                finish();
            }
        }
    };
    /**
     * Displays an alert dialog with an OK button.
     */
    void showAlert(int message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        // The OK button has no listener, so tapping it only dismisses the dialog.
        dialog.setNeutralButton("OK", null);
        dialog.create().show();
    }

    protected void setupBilling() {
        // The licence key is read from string resources.
        billingHelper = new BillingHelper(this, getString(R.string.licence_key));

        // debug logging off
        billingHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(ApiError result) {
                if (result.isSuccess()) {
                    // Checked again inside the callback because setup finishes asynchronously.
                    if (billingHelper == null) return;

                    // The receiver is registered only after a successful setup, so
                    // onConnectivityChanged runs on a helper that has finished setting up.
                    billingReceiver = new ConnectivityReceiver(SubscribeActivity.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

                    registerReceiver(billingReceiver, filter);

                }
            }
        });
    }


    /**
     * Serves both the restore button and the PURCHASES_UPDATED re-query; a failed query and an
     * inventory without the sku both show the resign-up prompt.
     */
    BillingHelper.InventoryFinishedListener inventoryListener = new BillingHelper.InventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(ApiError apiError, Inventory inventory) {

            if (billingHelper == null) return;
            if (apiError.isFailure()) {
                showAlert(R.string.subscription_resignup_prompt);
            } else {
                if (inventory.getPurchase(subscriptionSku) != null) {
                    showAlert(R.string.subscription_update_prompt);
                    settings.setAdsFree(true);

                    Intent purchaseIntent = new Intent("intent_bought_subscription");
                    LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(purchaseIntent);

                    finish();
                } else
                    showAlert(R.string.subscription_resignup_prompt);
            }
        }
    };

    @Override
    public void onConnectivityChanged() {
        try {
            // An AsyncInProgressException means another billing operation is still running; this
            // query is then dropped without notice.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.AsyncInProgressException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Only results the helper did not consume reach the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        setupBilling();
        subscribeButton = (Button) findViewById(R.id.subscribe_button);
        restoreButton = (Button) findViewById(R.id.restore);
        skipButton = (Button) findViewById(R.id.skip);

        //restore subscription
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A query that is already running makes this tap only log the exception.
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.AsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> skuList = new ArrayList<String>();
                if (!TextUtils.isEmpty(subscriptionSku)) {
                    skuList.add(subscriptionSku);
                }
                try {
                    billingHelper.launchPurchaseFlow(SubscribeActivity.this, subscriptionSku, 10001, purchaseListener
                    );
                } catch (BillingHelper.AsyncInProgressException exception) {
                    exception.printStackTrace();
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping leaves the ads-free setting unchanged.
                finish();
            }
        });

    }

}
