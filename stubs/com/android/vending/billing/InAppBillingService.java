// Stand-in for Google Play's billing service, which the Play Store app serves on a phone: unpaid unless tests fill paid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;

/**
 * Buying never adds to paid here, unlike Play, where a completed purchase becomes owned; the buy
 * screen succeeds only for SKUs already in paid.
 */
public class InAppBillingService extends Binder {
    public static final ArrayList<String> paid = new ArrayList<>();
    private final Context mContext;

    public InAppBillingService(Context context) {
        mContext = context;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        ArrayList<String> owned = new ArrayList<>();
        for (String sku : paid) owned.add("{\"productId\":\"" + sku + "\"}");
        Bundle result = new Bundle();
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
        if (code == 3) {
            int i = paid.indexOf(data.readString());
            Intent screen = new Intent().putExtra("RESPONSE_CODE", i < 0 ? 1 : 0).putExtra("INAPP_PURCHASE_DATA", i < 0 ? null : owned.get(i));
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (code == 1) reply.writeInt(0);
        else reply.writeBundle(result);
        return true;
    }
}
