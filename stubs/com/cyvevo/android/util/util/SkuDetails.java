package com.cyvevo.android.util.util;

/**
 * Stand-in for an item's store details; the stand-in inventory hands none out.
 */
public class SkuDetails {

    private String price;

    public String getPrice() {
        return price;
    }

}
