/*
 * Holds a private bitmap and name with no constructor arguments or accessors exposing them.
 */
package com.cyvevo.android.model;

import android.graphics.Bitmap;

public class Ground {

    private Bitmap bitmap;
    private String name;
}
