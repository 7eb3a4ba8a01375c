/*
 * Builds a playable Environment for an environment id by loading bitmaps from the app's assets
 * under environments/<id>/. A known id maps to its folder, and null or unknown ids fall back to
 * "steve". The loader then reads the ground, protagonist frames, six enemies, a shared coin and a
 * background sized to fit above the ground. Most bitmaps are scaled by
 * SteveApplication.getScaleFactor, so the Application must already be created.
 */
package com.cyvevo.android.fetchers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.model.Enemy;
import com.cyvevo.android.model.Environment;
import com.cyvevo.android.model.Protagonist;
import com.cyvevo.android.util.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EnvironmentFetcher {

    private Context context;

    public EnvironmentFetcher(Context context) {
        this.context = context;
    }

    /**
     * Each known id maps to a folder of the same name. Recursing with "steve" covers both null and
     * unknown ids, and since "steve" is a listed case the recursion stops after one step.
     */
    public Environment createEnvironment(String environmentId) {

        // Checked before the switch, because switching on a null String throws
        // NullPointerException.
        if (environmentId == null) {
            return createEnvironment("steve");
        }

        String folderName;

        switch(environmentId) {

            case "steve":
                folderName = "steve";
                break;

            case "angrycat":
                folderName = "angrycat";
                break;

            case "alex":
                folderName = "alex";
                break;

            case "duncan":
                folderName = "duncan";
                break;

            case "aros":
                folderName = "aros";
                break;

            case "batggy":
                folderName = "batggy";
                break;

            case "dylen":
                folderName = "dylen";
                break;

            case "emi":
                folderName = "emi";
                break;

            case "frostclaw":
                folderName = "frostclaw";
                break;

            case "laye":
                folderName = "laye";
                break;

            case "nocturne":
                folderName = "nocturne";
                break;
            
            case "sam":
                folderName = "sam";
                break;
                
            case "trump":
                folderName = "trump";
                break;

            case "verydog":
                folderName = "verydog";
                break;
            
            case "zero":
                folderName = "zero";
                break;
                
            case "zvi":
                folderName = "zvi";
                break;

            // Any id not listed above loads the "steve" assets instead of failing.
            default:
                return createEnvironment("steve");

        }

        return createEnvironmentFromPath("environments/" + folderName + "/");

    }

    private Environment createEnvironmentFromPath(String path) {

        // The ground is loaded first because its scaled height decides the background height.
        Bitmap ground = getGround(path);

        return new Environment.Builder().
                protagonist(getProtagonist(path)).
                ground(ground).
                coin(getCoin()).
                background(getBackground(path, ground.getHeight())).
                enemies(getEnemies(path)).
                build();
    }

    /**
     * Always six enemies, loaded from enemy1.png to enemy6.png in the folder, in that order.
     */
    private List<Enemy> getEnemies(String path) {
        return new ArrayList<Enemy>() {{
            add(new Enemy.Builder().bitmap(getBitmap(path + "enemy1.png")).build());
            add(new Enemy.Builder().bitmap(getBitmap(path + "enemy2.png")).build());
            add(new Enemy.Builder().bitmap(getBitmap(path + "enemy3.png")).build());
            add(new Enemy.Builder().bitmap(getBitmap(path + "enemy4.png")).build());
            add(new Enemy.Builder().bitmap(getBitmap(path + "enemy5.png")).build());
            add(new Enemy.Builder().bitmap(getBitmap(path + "enemy6.png")).build());
        }};
    }

    private Bitmap getGround(String path) {
        return getBitmap(path + "ground.png");
    }

    /**
     * The background height is the pixel size of 200 dp minus the ground height, so the two
     * together fill 200 dp. For example, 400 px minus an 80 px ground leaves a 320 px background.
     */
    private Bitmap getBackground(String path, int gruoudHeight) {
        return getBitmapWithDefinedHeigth(
                path + "background.png",
                BitmapUtil.dpToPixels(200, context.getResources()) - gruoudHeight
        );
    }

    @NonNull
    private Protagonist getProtagonist(String path) {
        return new Protagonist.Builder().
                jumpingBitmap(getJumpingAsset(path)).
                runningBitmaps(getRunningAssets(path)).
                defeatedBitmap(getDefeatedAsset(path)).
                build();
    }

    private Bitmap getDefeatedAsset(String path) {
        return getBitmap(path + "defeated.png");
    }

    /**
     * Four running frames in order, running1 to running4.
     */
    private List<Bitmap> getRunningAssets(String path) {

        return new ArrayList<Bitmap>() {{
            add(getBitmap(path + "running1.png"));
            add(getBitmap(path + "running2.png"));
            add(getBitmap(path + "running3.png"));
            add(getBitmap(path + "running4.png"));
        }};

    }

    private Bitmap getJumpingAsset(String path) {
        return getBitmap(path + "jumping.png");
    }

    /**
     * Applies the app-wide scale factor to both width and height.
     */
    private Bitmap getBitmap(String file) {
        return getBitmapFromAsset(context, file, SteveApplication.getScaleFactor());
    }

    /**
     * Used for the background, which is loaded against a target pixel height by BitmapUtil instead
     * of the scale factor.
     */
    private Bitmap getBitmapWithDefinedHeigth(String file, int height) {
        return BitmapUtil.getBitmapFromAsset(context, file, height);
    }

    /**
     * Opens and decodes the asset, closes the stream, then resizes it by scaleFactor. If opening
     * the asset throws IOException, null is returned.
     */
    public Bitmap getBitmapFromAsset(Context context, String filePath, double scaleFactor) {

        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;

        try {

            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

            // Each side is rounded separately. For example, a 33 x 50 image at factor 1.5 becomes
            // 50 x 75, since 49.5 rounds up. Passing false to createScaledBitmap turns off
            // bilinear filtering.
            int newHeight = (int) Math.round(bitmap.getHeight() * scaleFactor);
            int newWidth = (int) Math.round(bitmap.getWidth() * scaleFactor);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        } catch (IOException e) {

        }

        return bitmap;

    }

    /**
     * The coin is shared by all environments, so it is read from the environments root, not a
     * per-id folder.
     */
    public Bitmap getCoin() {
        return getBitmap("environments/coin.png");
    }

}
