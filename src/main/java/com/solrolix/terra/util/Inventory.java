/*
 * Holds owned purchases keyed by SKU, filled directly by IabHelper's inventory query; getPurchase
 * gives null for unowned SKUs.
 */
package com.solrolix.terra.util;

import java.util.HashMap;

public class Inventory {
    final HashMap<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
