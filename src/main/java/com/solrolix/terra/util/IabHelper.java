/*
 * Talks to the Play billing service over a raw binder. startSetup binds and, once connected, reads
 * a status int for its listener. launchPurchaseFlow fetches a buy intent and starts it, and
 * handleActivityResult turns the returned screen result into a Purchase for the stored listener.
 * queryInventoryAsync collects owned purchases into an Inventory. Every request goes through call,
 * so the service must be connected before the others give anything but failure codes.
 */
package com.solrolix.terra.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;

public class IabHelper {
    final Context mContext;
    IBinder mService;
    ServiceConnection mServiceConn;
    /**
     * Set by launchPurchaseFlow; handleActivityResult ignores results carrying any other code.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding uses the application context rather than ctx itself, and dispose unbinds through
        // the same object.
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Must be stored before call, which transacts on mService.
                mService = service;
                // Kept if the call throws, so setup then reports a non-zero code; only 0 counts as
                // success.
                int response = 3;
                try {
                    response = call(1).readInt();
                } catch (Exception e) {
                }
                listener.onIabSetupFinished(new IabResult(response));
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The setup result arrives later through onServiceConnected, not from this call.
        mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            // Code 3 takes the SKU as its one string argument and replies with a Bundle holding
            // the pending buy intent.
            PendingIntent buyIntent = call(3, sku).readBundle().getParcelable("BUY_INTENT");
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (Exception e) {
            // Failures go through the normal result path: null data makes getIntExtra throw, so
            // the listener gets code 6 and no purchase.
            handleActivityResult(requestCode, Activity.RESULT_OK, null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results of other requests.
        if (requestCode != mRequestCode) return false;
        // Stays 1 when the screen did not return RESULT_OK, for example when the user backed out.
        int response = 1;
        Purchase purchase = null;
        try {
            // A missing RESPONSE_CODE defaults to 0, and then the purchase JSON must parse or the
            // code becomes 6.
            if (resultCode == Activity.RESULT_OK) response = data.getIntExtra("RESPONSE_CODE", 0);
            if (response == 0) purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
        } catch (Exception e) {
            response = 6;
        }
        mPurchaseListener.onIabPurchaseFinished(new IabResult(response), purchase);
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        // Handler binds to the calling thread's looper, so the listener runs on a later pass of
        // that thread, never before this method returns.
        new Handler().post(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                int response = 0;
                try {
                    Bundle owned = call(4).readBundle();
                    for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                        Purchase purchase = new Purchase(purchaseData);
                        // A repeated SKU replaces the earlier purchase.
                        inv.mPurchaseMap.put(purchase.getSku(), purchase);
                    }
                } catch (Exception e) {
                    // Purchases parsed before the failure stay in inv.
                    response = 6;
                }
                listener.onQueryInventoryFinished(new IabResult(response), inv);
            }
        });
    }

    public static String getResponseDesc(int code) {
        // For example, 6 gives "Error 6".
        return code == 0 ? "OK" : code == 1 ? "User canceled" : "Error " + code;
    }

    public void dispose() {
        // Needs startSetup first, since mServiceConn is created there.
        mContext.unbindService(mServiceConn);
    }

    /**
     * Arguments are written as strings in order, and flags 0 makes the transaction wait for the
     * reply. A null mService throws here, and each caller turns that into a failure code.
     */
    private Parcel call(int code, String... args) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        for (String arg : args) data.writeString(arg);
        mService.transact(code, data, reply, 0);
        return reply;
    }
}
