/*
 * Parses one purchase JSON string up front, so malformed input fails in the constructor; the
 * getters give "" or 0 for missing keys.
 */
package com.solrolix.terra.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState");
    }
}
