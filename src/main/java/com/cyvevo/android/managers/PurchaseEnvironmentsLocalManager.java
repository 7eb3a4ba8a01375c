/*
 * Thin facade over the shared-preferences purchase repository: it saves and reads an environment's
 * purchase state and reads its stored price, looking the repository up through
 * RepositoriesInjectior on each call.
 */
package com.cyvevo.android.managers;

import android.app.Activity;

import com.cyvevo.android.injectors.RepositoriesInjectior;

public class PurchaseEnvironmentsLocalManager {

    private Activity activity;
    public void savePurchaseState(String environment, boolean requiresPurchase) {
        // A lookup is made per call, but the injector returns one cached instance, so all three
        // methods act on the same store.
        RepositoriesInjectior.getSharedPreferencesPurchaseEnvironmentsRepository().savePurchaseState(environment, requiresPurchase);
    }

    public boolean isPurchased(String environment) {
        return RepositoriesInjectior.getSharedPreferencesPurchaseEnvironmentsRepository().isPurchased(environment);
    }

    public String getPrice(String environment) {
        return RepositoriesInjectior.getSharedPreferencesPurchaseEnvironmentsRepository().getPrice(environment);
    }

}
