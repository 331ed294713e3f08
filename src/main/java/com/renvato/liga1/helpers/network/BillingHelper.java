/*
 * Wraps InAppBillingService calls and hands each result to a listener through a main-looper
 * Handler, so listeners run after the calling method has returned. Store calls run at once on the
 * caller's thread; only delivery is deferred. Inventory queries and purchase flows share the
 * asyncOperation slot: startAsync claims it and the posted runnable frees it, so a second such
 * call before the main looper runs throws AsyncInProgressException. Each outcome is wrapped by
 * result() into an ApiError.
 */
package com.renvato.liga1.helpers.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.renvato.liga1.helpers.Logger;

/**
 * Asks the store's in-app billing service; every listener is called later on the main thread,
 * and only one inventory query or purchase flow runs at a time.
 */
public class BillingHelper {
    public interface SetupFinishedListener {
        void onSetupFinished(ApiError result);
    }

    public interface InventoryFinishedListener {
        void onQueryInventoryFinished(ApiError result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ApiError result, Purchase purchase);
    }

    public static class AsyncInProgressException extends Exception {
        AsyncInProgressException(String operation) {
            super(operation + " is in progress");
        }
    }

    /**
     * Bound to the main looper, so listeners run on the main thread even when the caller is on
     * another one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    /**
     * Name of the pending inventory query or purchase flow; null when none is pending.
     */
    private String asyncOperation;

    /**
     * The key verifies signed purchases; the store here signs none.
     */
    public BillingHelper(Context context, String key) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        // The support check runs here, synchronously; the listener only gets its answer once the
        // main looper runs the post.
        final int response = InAppBillingService.isBillingSupported();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result(response, "Setup"));
            }
        });
    }

    public void queryInventoryAsync(final InventoryFinishedListener listener) throws AsyncInProgressException {
        // Throws before any store call if another query or purchase is still pending.
        startAsync("Inventory query");
        // Purchases are read now; the query is then always reported with RESULT_OK.
        final Inventory inventory = new Inventory(InAppBillingService.getPurchases());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Freed before the listener runs, so the listener may start the next query or
                // purchase itself.
                asyncOperation = null;
                listener.onQueryInventoryFinished(result(InAppBillingService.RESULT_OK, "Inventory query"), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final PurchaseFinishedListener listener) throws AsyncInProgressException {
        startAsync("Purchase flow");
        // The response code of buy decides both the message and whether a Purchase is passed on.
        final int response = InAppBillingService.buy(sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncOperation = null;
                // A Purchase for the sku only when response equals RESULT_OK, otherwise null.
                listener.onPurchaseFinished(result(response, "Purchase of " + sku),
                        response == InAppBillingService.RESULT_OK ? new Purchase(sku) : null);
            }
        });
    }

    /**
     * The store keeps no developer payload.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String payload) throws AsyncInProgressException {
        // Same flow as the four-argument form; payload goes nowhere.
        launchPurchaseFlow(activity, sku, requestCode, listener);
    }

    /**
     * The purchase flow ends through its listener, never through an activity result, so no result
     * is handled here.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void startAsync(String operation) throws AsyncInProgressException {
        // The message names the pending operation, e.g. "Inventory query is in progress".
        if (asyncOperation != null) throw new AsyncInProgressException(asyncOperation);
        asyncOperation = operation;
    }

    private ApiError result(int response, String operation) {
        // Example: RESULT_OK for "Setup" gives "Setup succeeded", any other code "Setup failed";
        // ApiError itself judges success by response == 0.
        ApiError result = new ApiError(response, operation + (response == InAppBillingService.RESULT_OK ? " succeeded" : " failed"));
        // Logged only after enableDebugLogging(true).
        if (debug) Logger.logTagged("BillingHelper", result.toString());
        return result;
    }
}
