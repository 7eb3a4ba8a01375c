/*
 * Reads which environment is currently selected from shared preferences under the key
 * CURRENT_ENVIRONMENT_KEY, defaulting to "steve". It can also load that environment's full
 * presentation through an EnvironmentPresentationFetcher.
 */
package com.cyvevo.android.fetchers;

import android.content.SharedPreferences;

import com.cyvevo.android.model.EnvironmentPresentation;

public class CurrentEnvironmentFetcher  {

    private SharedPreferences sharedPreferences;
    private EnvironmentPresentationFetcher environmentPresentationFetcher;

    public CurrentEnvironmentFetcher(
            SharedPreferences sharedPreferences,
            EnvironmentPresentationFetcher environmentPresentationFetcher
    ) {
        this.sharedPreferences = sharedPreferences;
        this.environmentPresentationFetcher = environmentPresentationFetcher;
    }

    public EnvironmentPresentation fetchCurrentEnvironmentPresentation() {

        // Loads the presentation in full, with weakLoad false, so the background, animation and
        // ground are included. This needs a non-null presentation fetcher.
        return environmentPresentationFetcher.fetchEnvironmentPresentation(
                getCurrentEnvironmentId(), false);

    }

    public String getCurrentEnvironmentId() {

        // When nothing has been saved yet, the default "steve" is returned, so callers always get
        // a non-null id.
        return sharedPreferences.getString(
                "CURRENT_ENVIRONMENT_KEY",
                "steve"
        );

    }

}
