package com.cyvevo.android.util.util;

/**
 * Stand-in for a completed purchase; the billing stand-in makes none, only a test's own call does.
 */
public class Purchase {

    private String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

}
