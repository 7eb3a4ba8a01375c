/*
 * Persists the id of the currently chosen environment in shared preferences and resolves it back
 * into a full EnvironmentPresentation through the injected fetcher. saveCurrentEnvironment must
 * have run at least once for a stored id to exist; until then the fetcher receives null as the id.
 */
package com.cyvevo.android.managers;

import android.content.SharedPreferences;

import com.cyvevo.android.fetchers.EnvironmentPresentationFetcher;
import com.cyvevo.android.model.EnvironmentPresentation;

public class CurrentEnvironmentManager {

    private static final String CURRENT_ENVIRONMENT_KEY = "CURRENT_ENVIRONMENT_KEY";

    private SharedPreferences sharedPreferences;
    private EnvironmentPresentationFetcher environmentPresentationFetcher;

    public CurrentEnvironmentManager(SharedPreferences sharedPreferences, EnvironmentPresentationFetcher environmentPresentationFetcher) {
        this.sharedPreferences = sharedPreferences;
        this.environmentPresentationFetcher = environmentPresentationFetcher;
    }

    public void saveCurrentEnvironment(String currentEnvironmentId) {
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new id at
        // once, so an immediately following fetch sees it.
        sharedPreferences.edit().putString(CURRENT_ENVIRONMENT_KEY, currentEnvironmentId).apply();
    }

    public EnvironmentPresentation fetchCurrentEnvironmentPresentation() {
        return environmentPresentationFetcher.fetchEnvironmentPresentation(getCurrentEnvironmentId(), false);
    }

    private String getCurrentEnvironmentId() {
        // Returns null when no environment has been saved yet.
        return sharedPreferences.getString(CURRENT_ENVIRONMENT_KEY, null);
    }

}
