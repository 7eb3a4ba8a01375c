/*
 * Bridges in-app billing through IabHelper and the local purchase repository. purchase starts the
 * billing flow for a single item. updatePurchaseInventoy asynchronously queries every id in
 * Constants.ENVIRONMENT_IDS and either handles the answer in this class or passes it to a
 * caller-supplied listener. When this class handles it, onQueryInventoryFinished collects each
 * environment's price and ownership flag and writes both lists to the shared repository.
 */
package com.cyvevo.android.managers;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.cyvevo.android.injectors.RepositoriesInjectior;
import com.cyvevo.android.util.Constants;
import com.cyvevo.android.util.util.IabHelper;
import com.cyvevo.android.util.util.IabResult;
import com.cyvevo.android.util.util.Inventory;

import java.util.ArrayList;
import java.util.List;

public class PurchaseEnvironmentsOnlineManager implements IabHelper.QueryInventoryFinishedListener {

    private static final String TAG = "PurchaseEnvironmen...";
    private IabHelper mHelper;

    public PurchaseEnvironmentsOnlineManager(IabHelper mHelper) {
        this.mHelper = mHelper;
    }

    public void purchase(Activity activity, String item, IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener) {
        // 10001 is the request code the billing result comes back under, and the empty string is
        // the developer payload.
        mHelper.launchPurchaseFlow(activity, item, 10001, onIabPurchaseFinishedListener, "");
    }


    public void updatePurchaseInventoy() {
        // The ids are copied into a new list so the helper gets its own list rather than the
        // constant; the true flag also requests SKU details, which the price lookup below reads.
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.addAll(Constants.ENVIRONMENT_IDS);
        mHelper.queryInventoryAsync(true, additionalSkuList, this);
    }

    /**
     * Same query, but results go only to the given listener, so onQueryInventoryFinished here does
     * not run and the repository is not updated by this class.
     */
    public void updatePurchaseInventoy(IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener) {
        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.addAll(Constants.ENVIRONMENT_IDS);
        mHelper.queryInventoryAsync(true, additionalSkuList, queryInventoryFinishedListener);
    }


    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {

        // On failure nothing is written, so previously stored prices and purchase states stay in
        // place.
        if (result.isFailure()) return;

        Log.e(TAG, result.getMessage());

        List<Pair<String, String>> itemsList = new ArrayList<>();
        List<Pair<String, Boolean>> purchasedItems = new ArrayList<>();

        // Prices and ownership flags are gathered into two parallel lists of (environment id,
        // value) pairs.
        for (String sEnvironment : Constants.ENVIRONMENT_IDS) {
            try {
                // The price is added first, so a NullPointerException in the price lookup skips
                // that environment in both lists; one in hasPurchase leaves a price entry without
                // a matching ownership entry.
                itemsList.add(new Pair<>(sEnvironment, inv.getSkuDetails(sEnvironment).getPrice()));
                purchasedItems.add(new Pair<>(sEnvironment, inv.hasPurchase(sEnvironment)));
            } catch (NullPointerException e) {
                Log.e(TAG, "Null object " + sEnvironment);
            }
        }


       // Both lists are saved even when environments were skipped, so a partial or empty list can
       // be written.
       RepositoriesInjectior.getSharedPreferencesPurchaseEnvironmentsRepository().saveAvailableItemsForPurchase(itemsList);
       RepositoriesInjectior.getSharedPreferencesPurchaseEnvironmentsRepository().savePurchasedItemsState(purchasedItems);
    }

}
