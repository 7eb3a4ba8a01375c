/*
 * Callback contract for the purchase flow: request buying an environment, report success for an
 * item or failure, and ask for a Facebook like given a URL and item.
 */
package com.cyvevo.android.listeners;

import com.cyvevo.android.model.EnvironmentPresentation;

public interface PurchaseEnvironmentsListener {
    void requestPurchase(EnvironmentPresentation environmentPresentation);
    void purchaseCompleted(String purchaseItem);
    void purchaseFailed();
    void requestLikeInFacebook(String url, String item);
}
