package com.cyvevo.android.util.util;

/**
 * Stand-in for the billing inventory: with no billing service it holds no purchase and no details.
 */
public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

}
