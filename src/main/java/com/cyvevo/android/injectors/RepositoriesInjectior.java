/*
 * Lazily creates one purchase-environments repository backed by the application's shared
 * preferences, caches it in a static field, and returns that same instance on every later call.
 */
package com.cyvevo.android.injectors;

import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.repositories.PurchaseEnvironmentsRepository;
import com.cyvevo.android.repositories.SharedPreferencesPurchaseEnvironmentsRepository;

public class RepositoriesInjectior {

    private static PurchaseEnvironmentsRepository sharedPreferencesPurchaseEnvironmentsRepository;

    public static PurchaseEnvironmentsRepository getSharedPreferencesPurchaseEnvironmentsRepository() {
        // The repository is built on the first call only, from whatever
        // SteveApplication.getSharedPreferences returns at that moment; later calls skip
        // construction and reuse the cached object.
        if (sharedPreferencesPurchaseEnvironmentsRepository == null) {
            sharedPreferencesPurchaseEnvironmentsRepository = new SharedPreferencesPurchaseEnvironmentsRepository(SteveApplication.getSharedPreferences());
        }
        return sharedPreferencesPurchaseEnvironmentsRepository;
    }
}
