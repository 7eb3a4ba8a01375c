/*
 * Static helpers for sizing game graphics: converting dp to pixels, finding the tallest enemy
 * bitmap, and loading an asset image and then scaling it. The two loaders share the same steps of
 * opening, decoding, closing and scaling. They differ only in how the new size is computed: one
 * uses a factor, the other a target height with the width kept in proportion. Both scale without
 * filtering.
 */
package com.cyvevo.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvevo.android.model.Enemy;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BitmapUtil {

    public static int dpToPixels(int dp, Resources res){
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3 dp
        // at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    public static int getMaxHeightEnemy(List<Enemy> enemies){
        int maxHeight = 0;
        for (Enemy enemy : enemies){
            if (enemy.getBitmap().getHeight() > maxHeight)
                maxHeight = enemy.getBitmap().getHeight();
        }
        // An empty list yields 0.
        return maxHeight;
    }

    /**
     * Loads an asset bitmap and scales both dimensions by the given factor.
     *
     * @param percent    scale factor applied to width and height
     * @return the scaled bitmap, or null if the asset could not be opened
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath, double percent) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            // Each side is rounded separately, so a 300x200 image at 0.5 becomes 150x100.
            int newHeight = (int) Math.round(bitmap.getHeight() * percent);
            int newWidth = (int) Math.round(bitmap.getWidth() * percent);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        } catch (IOException e) {
        }

        return bitmap;
    }

    public static Bitmap getBitmapFromAsset(Context context, String filePath, int newHeight) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
            // Multiplying before the integer division keeps precision: a 200x100 image asked for
            // height 50 gets width 50*200/100 = 100, with any fraction truncated.
            int newWidth = newHeight * bitmap.getWidth()/bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        } catch (IOException e) {
        }

        return bitmap;
    }
}
