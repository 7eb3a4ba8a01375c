/*
 * Groups a named character's jumping, defeated and running images, created through the nested
 * Builder. There are no setters, so the fields cannot be reassigned after build. The running
 * images are a list held by reference, so whoever passed it to the builder can still change its
 * contents.
 */
package com.cyvevo.android.model;

import android.graphics.Bitmap;

import java.util.List;

public class Protagonist {

    private String name;
    private Bitmap jumpingBitmap;
    private Bitmap defeatedBitmap;
    /**
     * Null if the builder never set it; getRunningBitmaps returns this same list, not a copy.
     */
    private List<Bitmap> runningBitmaps;

    private Protagonist(Builder builder) {
        name = builder.name;
        jumpingBitmap = builder.jumpingBitmap;
        defeatedBitmap = builder.defeatedBitmap;
        runningBitmaps = builder.runningBitmaps;
    }

    public String getName() {
        return name;
    }

    public Bitmap getJumpingBitmap() {
        return jumpingBitmap;
    }

    public Bitmap getDefeatedBitmap() {
        return defeatedBitmap;
    }

    public List<Bitmap> getRunningBitmaps() {
        return runningBitmaps;
    }

    public static final class Builder {
        private String name;
        private Bitmap jumpingBitmap;
        private Bitmap defeatedBitmap;
        private List<Bitmap> runningBitmaps;

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder jumpingBitmap(Bitmap val) {
            jumpingBitmap = val;
            return this;
        }

        public Builder defeatedBitmap(Bitmap val) {
            defeatedBitmap = val;
            return this;
        }

        public Builder runningBitmaps(List<Bitmap> val) {
            runningBitmaps = val;
            return this;
        }

        /**
         * Each call creates a new Protagonist from the builder's current values. Changing the
         * builder afterwards does not affect objects already built, but they share the same
         * bitmaps and running list.
         */
        public Protagonist build() {
            return new Protagonist(this);
        }
    }
}
