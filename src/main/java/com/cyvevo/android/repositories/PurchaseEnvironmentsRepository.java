/*
 * Storage contract keyed by environment id: price strings of items available for purchase, and a
 * purchased flag saved one at a time or in bulk.
 */
package com.cyvevo.android.repositories;

import android.util.Pair;

import java.util.List;

public interface PurchaseEnvironmentsRepository {

    void saveAvailableItemsForPurchase(List<Pair<String, String>> availableItems);

    void savePurchaseState(String environmentId, boolean bought);

    String getPrice(String environmentId);

    boolean isPurchased(String environmentId);

    void savePurchasedItemsState(List<Pair<String, Boolean>> purchasedItems);
}
