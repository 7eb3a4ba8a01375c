/*
 * Describes an environment for display and purchase: name, id, type, background, ground and
 * protagonist images, a protagonist animation, a price text and whether it was bought. Instances
 * come only from the Builder. Only price and purchased can change afterwards, through their
 * setters, so an existing object can be updated in place without rebuilding it.
 */
package com.cyvevo.android.model;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;

import com.cyvevo.android.util.EnvironmentType;

public class EnvironmentPresentation {

    private String name;

    private Bitmap background;
    private Bitmap ground;
    private Bitmap protagonist;
    private AnimationDrawable protagonistAnimation;
    /**
     * Unlike Environment's Double, the price is held as a string and stored exactly as supplied,
     * with no parsing or formatting.
     */
    private String price;
    private String environmentId;
    private boolean purchased;
    private EnvironmentType environmentType;


    private EnvironmentPresentation(Builder builder) {
        name = builder.name;
        background = builder.background;
        ground = builder.ground;
        protagonist = builder.protagonist;
        protagonistAnimation = builder.protagonistAnimation;
        // The price goes through setPrice rather than a direct assignment; both store the value
        // unchanged.
        setPrice(builder.price);
        environmentId = builder.environmentId;
        // The builder's hasBeenPurchased becomes the purchased flag and is false when never set.
        purchased = builder.hasBeenPurchased;
        environmentType = builder.environmentType;
    }

    /**
     * No validation: a null or empty string is stored as given.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public EnvironmentType getEnvironmentType() {
        return environmentType;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBackground() {
        return background;
    }

    public Bitmap getGround() {
        return ground;
    }

    public Bitmap getProtagonist() {
        return protagonist;
    }

    public AnimationDrawable getProtagonistAnimation() {
        return protagonistAnimation;
    }

    public String getPrice() {
        return price;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * Changes only this object; nothing here persists the new state.
     */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Fields left unset stay null, or false for hasBeenPurchased, and build performs no checks, so
     * any getter may return null.
     */
    public static final class Builder {
        private String name;
        private Bitmap background;
        private Bitmap ground;
        private Bitmap protagonist;
        private AnimationDrawable protagonistAnimation;
        private String price;
        private String environmentId;
        private boolean hasBeenPurchased;
        private EnvironmentType environmentType;

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder background(Bitmap val) {
            background = val;
            return this;
        }

        public Builder ground(Bitmap val) {
            ground = val;
            return this;
        }

        public Builder protagonist(Bitmap val) {
            protagonist = val;
            return this;
        }

        public Builder protagonistAnimation(AnimationDrawable val) {
            protagonistAnimation = val;
            return this;
        }

        public Builder price(String val) {
            price = val;
            return this;
        }

        public Builder environmentId(String val) {
            environmentId = val;
            return this;
        }

        public Builder hasBeenPurchased(boolean val) {
            hasBeenPurchased = val;
            return this;
        }

        public Builder environmentType(EnvironmentType val) {
            environmentType = val;
            return this;
        }

        public EnvironmentPresentation build() {
            return new EnvironmentPresentation(this);
        }
    }
}
