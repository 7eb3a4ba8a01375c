/*
 * Keeps purchase data in one SharedPreferences file. A price is stored under the bare environment
 * id and a purchased flag under the id prefixed with "purchased-", so the two never share a key.
 */
package com.cyvevo.android.repositories;

import android.content.SharedPreferences;
import android.util.Pair;

import java.util.List;

public class SharedPreferencesPurchaseEnvironmentsRepository implements PurchaseEnvironmentsRepository {

    private SharedPreferences sharedPreferences;

    public SharedPreferencesPurchaseEnvironmentsRepository(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void saveAvailableItemsForPurchase(List<Pair<String, String>> availableItems) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // All prices go into one editor and are written by a single apply, so the batch is
        // committed together; a duplicate id keeps the last price in the list.
        for (Pair<String, String> pair : availableItems) {
            editor.putString(pair.first, pair.second);
        }

        editor.apply();
    }

    @Override
    public void savePurchaseState(String environmentId, boolean bought) {
        sharedPreferences.edit().putBoolean("purchased-" + environmentId, bought).apply();
    }

    @Override
    public String getPrice(String environmentId) {
        // Returns null when no price has been saved for this id.
        return sharedPreferences.getString(environmentId, null);
    }

    @Override
    public boolean isPurchased(String environmentId) {
        // Defaults to false, so an id that was never saved counts as not purchased.
        return sharedPreferences.getBoolean("purchased-" + environmentId, false);
    }

    @Override
    public void savePurchasedItemsState(List<Pair<String, Boolean>> purchasedItems) {
        for (Pair<String, Boolean> pair : purchasedItems) {
            // Each pair goes through savePurchaseState, so every flag is written by its own editor
            // and apply.
            savePurchaseState(pair.first, pair.second);
        }
    }
}
