/*
 * Button that labels and performs the unlock action for one environment.
 * setEnvironmentPresentation picks the label from the environment type, and a click sends IAP
 * environments to a purchase request and LIKE_IN_FACEBOOK ones to a like request on the listener.
 * Because every constructor registers the click handler, the presentation and listener must be set
 * before the first click.
 */
package com.cyvevo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.cyvevo.android.R;
import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.listeners.PurchaseEnvironmentsListener;
import com.cyvevo.android.managers.PurchaseEnvironmentsLocalManager;
import com.cyvevo.android.model.EnvironmentPresentation;

public class UnlockEnvironmentButton extends Button implements View.OnClickListener {

    private static final String TAG = "UnlockEnvironmentButton";

    private EnvironmentPresentation environmentPresentation;
    private PurchaseEnvironmentsListener purchaseEnvironmentsListener;
    private Activity activity;
    private PurchaseEnvironmentsLocalManager purchaseEnvironmentsLocalManager;

    public UnlockEnvironmentButton(Context context) {
        super(context);
        initialize();
    }

    public UnlockEnvironmentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UnlockEnvironmentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the presentation and sets the label: FREE shows the free text, IAP its price or the
     * unlock text while no price is known, LIKE_IN_FACEBOOK its like text, and any other type the
     * unlock text.
     */
    public void setEnvironmentPresentation(EnvironmentPresentation environmentPresentation) {
        this.environmentPresentation = environmentPresentation;

        String text;
        switch (environmentPresentation.getEnvironmentType()) {
            case FREE:
                text = SteveApplication.getSteveApplication().getString(R.string.free);
                break;
            case IAP:
                if (environmentPresentation.getPrice() == null) {
                    text = SteveApplication.getSteveApplication().getString(R.string.unlock);
                } else {
                    text = environmentPresentation.getPrice();
                }
                break;
            case LIKE_IN_FACEBOOK:
                text = SteveApplication.getSteveApplication().getString(R.string.like_us_fb);
                break;
            default:
                text = SteveApplication.getSteveApplication().getString(R.string.unlock);
                break;
        }
        setText(text);
    }

    public void setPurchaseEnvironmentsListener(PurchaseEnvironmentsListener purchaseEnvironmentsListener) {
        this.purchaseEnvironmentsListener = purchaseEnvironmentsListener;
    }

    /**
     * Called from each constructor, so the button handles its own clicks however it is built,
     * including from XML.
     */
    private void initialize() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only IAP and LIKE_IN_FACEBOOK act; a click on a FREE or other type does nothing.
        switch(environmentPresentation.getEnvironmentType()) {
            case IAP:
                purchaseEnvironmentsListener.requestPurchase(environmentPresentation);
                break;
            case LIKE_IN_FACEBOOK:
                // Passes the environment id together with a fixed page address.
                purchaseEnvironmentsListener.requestLikeInFacebook(
                        environmentPresentation.getEnvironmentId(),
                        "https://facebook.com/examplepage");
                break;
        }
    }

    public void setPurchaseEnvironmentsLocalManager(PurchaseEnvironmentsLocalManager purchaseEnvironmentsLocalManager) {
        this.purchaseEnvironmentsLocalManager = purchaseEnvironmentsLocalManager;
    }
}
