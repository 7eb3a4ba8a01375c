/*
 * Enemy sprite with a fixed bitmap and a changeable integer position, created through a fluent
 * Builder; position is 0 when the builder never sets it, and setPosition can move the enemy after
 * it is built.
 */
package com.cyvevo.android.model;

import android.graphics.Bitmap;

public class Enemy {

    private Bitmap bitmap;
    private int position;

    private Enemy(Builder builder) {
        bitmap = builder.bitmap;
        position = builder.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPosition() {
        return position;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private int position;

        public Builder bitmap(Bitmap val) {
            bitmap = val;
            return this;
        }

        public Builder position(int val) {
            position = val;
            return this;
        }

        /**
         * Each call creates a new Enemy from the builder's current values; the Bitmap reference is
         * shared, not copied.
         */
        public Enemy build() {
            return new Enemy(this);
        }
    }
}
