/*
 * Wraps Firebase Analytics with one method per app event; each method builds a fresh Bundle
 * holding a single parameter and logs it under a fixed event name. The events cover environment
 * preview and selection, purchase requests and commits, Facebook likes, score resets and posts,
 * sound status, game launch, a floating window, and views or clicks on license, feedback, share
 * and about. The only state is the injected FirebaseAnalytics instance, so the methods may be
 * called in any order.
 */
package com.cyvevo.android.managers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {

    private static final String TAG = AnalyticsManager.class.getSimpleName();
    /**
     * Supplied by the caller and used by every method; if it is null, construction succeeds but
     * the first logged event throws a NullPointerException.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsManager(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public void environmentPreviewed(String environmentName) {
        Bundle bundle = new Bundle();
        // Preview and selection use the same "product_name" key, so the two events differ only by
        // event name.
        bundle.putString("product_name", environmentName);
        firebaseAnalytics.logEvent("preview_environment", bundle);
    }

    public void environmentSelected(String selectedEnvironmentName) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", selectedEnvironmentName);
        firebaseAnalytics.logEvent("select_environment", bundle);
    }

    public void purchasedCommited(String purchaseItem) {
        Bundle bundle = new Bundle();
        // Purchase commits store the item under Firebase's predefined CHARACTER parameter rather
        // than a custom key; purchaseRequested uses the same key.
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, purchaseItem);
        firebaseAnalytics.logEvent("purchased", bundle);
    }

    public void likeInFacebookAnalytics(String item) {
        Bundle bundle = new Bundle();
        // The item is prefixed before logging, so an item "forest" is recorded as "fb-forest".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "fb-" + item);
        firebaseAnalytics.logEvent("like_in_facebook", bundle);
    }

    public void purchaseRequested(String purchaseItem) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, purchaseItem);
        firebaseAnalytics.logEvent("purchase-request", bundle);
    }

    public void resetScoreAnalytics(int score) {
        Bundle bundle = new Bundle();
        // The score is logged as an int under the standard SCORE parameter; resetScoreAnalytics
        // and scoreSaved differ only in event name.
        bundle.putInt(FirebaseAnalytics.Param.SCORE, score);
        firebaseAnalytics.logEvent("reset_score", bundle);
    }

    public void soundActivatedStatus(boolean soundEnabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("sound_enabled", soundEnabled);
        firebaseAnalytics.logEvent("sound_status", bundle);
    }

    public void scoreSaved(int score) {
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.SCORE, score);
        firebaseAnalytics.logEvent("post_score", bundle);
    }

    public void gameLaunched(boolean game_launched) {
        Bundle bundle = new Bundle();
        // The flag is logged exactly as passed, under a parameter named the same as the event.
        bundle.putBoolean("game_launched", game_launched);
        firebaseAnalytics.logEvent("game_launched", bundle);
    }

    public void floatingWindowShown(boolean shown) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shown", shown);
        firebaseAnalytics.logEvent("window_shown", bundle);
    }

    public void licenseViewed() {
        Bundle bundle = new Bundle();
        // This method and the feedback, share and about methods always log the constant true, so
        // their parameter carries nothing beyond the event itself.
        bundle.putBoolean("viewed", true);
        firebaseAnalytics.logEvent("license_viewed", bundle);
    }

    public void feedbackClicked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("click", true);
        firebaseAnalytics.logEvent("feedback_click", bundle);
    }

    public void shareClicked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("click", true);
        firebaseAnalytics.logEvent("share_click", bundle);
    }

    public void aboutViewed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("viewed", true);
        firebaseAnalytics.logEvent("about_viewed", bundle);
    }
}
