/*
 * Holds one playable environment's assets and state: ground, background and coin bitmaps, the
 * enemy list, the protagonist, a price and a purchase flag, assembled only through the nested
 * Builder. The constructor copies each builder field once, and there are no setters, so the fields
 * cannot be reassigned after build. Builder fields never set stay null, or false for
 * hasBeenPurchased.
 */
package com.cyvevo.android.model;

import android.graphics.Bitmap;

import java.util.List;

public class Environment {

    private Bitmap ground;
    private Bitmap background;
    private Bitmap coin;
    private List<Enemy> enemies;
    private Protagonist protagonist;
    /**
     * Boxed Double, so a price that was never set is null rather than 0.0, and unboxing it without
     * a check throws.
     */
    private Double price;
    private boolean hasBeenPurchased;

    private Environment(Builder builder) {
        ground = builder.ground;
        background = builder.background;
        coin = builder.coin;
        // The list is stored by reference, so later changes to the caller's list show through
        // getEnemies.
        enemies = builder.enemies;
        protagonist = builder.protagonist;
        price = builder.price;
        hasBeenPurchased = builder.hasBeenPurchased;
    }

    public Bitmap getGround() {
        return ground;
    }

    public Bitmap getBackground() {
        return background;
    }

    public List<Enemy> getEnemies() {
        return enemies;
    }

    public Protagonist getProtagonist() {
        return protagonist;
    }

    public Double getPrice() {
        return price;
    }

    public boolean isHasBeenPurchased() {
        return hasBeenPurchased;
    }

    public Bitmap getCoin() {
        return coin;
    }

    public static final class Builder {
        private Bitmap ground;
        private Bitmap background;
        private List<Enemy> enemies;
        private Protagonist protagonist;
        private Double price;
        private boolean hasBeenPurchased;
        private Bitmap coin;


        public Builder ground(Bitmap val) {
            ground = val;
            return this;
        }

        public Builder background(Bitmap val) {
            background = val;
            return this;
        }

        public Builder coin(Bitmap val) {
            coin = val;
            return this;
        }

        public Builder enemies(List<Enemy> val) {
            enemies = val;
            return this;
        }


        public Builder protagonist(Protagonist val) {
            protagonist = val;
            return this;
        }

        public Builder price(Double val) {
            price = val;
            return this;
        }

        public Builder hasBeenPurchased(boolean val) {
            hasBeenPurchased = val;
            return this;
        }

        /**
         * build may be called repeatedly; every result shares the builder's bitmaps, list and
         * protagonist.
         */
        public Environment build() {
            return new Environment(this);
        }
    }
}
