/*
 * Builds EnvironmentPresentation objects, which hold the display data for an environment: name,
 * id, type, protagonist image and, when fully loaded, background, ground and a looping run
 * animation. Ids map to an asset folder, a display name and an EnvironmentType constant. Null or
 * unknown ids fall back to "steve". A weak load fetches only the protagonist's first running frame
 * and leaves the heavy images null. The async method weak-loads a list of ids on a new thread,
 * fills in price and purchase state from PurchaseEnvironmentsLocalManager, and hands the list to a
 * listener.
 */
package com.cyvevo.android.fetchers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.managers.PurchaseEnvironmentsLocalManager;
import com.cyvevo.android.model.EnvironmentPresentation;
import com.cyvevo.android.util.BitmapUtil;
import com.cyvevo.android.util.Constants;
import com.cyvevo.android.util.EnvironmentType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EnvironmentPresentationFetcher {

    /**
     * Milliseconds each running frame is shown, so one pass of the four frames takes 400 ms.
     */
    private static final int ANIMATION_DURATION = 100;
    private Context context;

    public EnvironmentPresentationFetcher(Context context) {
        this.context = context;
    }

    /**
     * weakLoad is carried through the "steve" fallback, so a failed lookup keeps the caller's
     * choice of full or light load.
     */
    public EnvironmentPresentation fetchEnvironmentPresentation(String environmentId, boolean weakLoad) {

        // Handled before the switch, because switching on a null String throws
        // NullPointerException.
        if (environmentId == null) {
            return fetchEnvironmentPresentation("steve", weakLoad);
        }

        String folderName;
        String name;
        EnvironmentType environmentType;

        switch(environmentId) {

            case "steve":
                folderName = "steve";
                name = "Steve";
                environmentType = Constants.STEVE_ENVIRONMENT_TYPE;
                break;

            case "angrycat":
                folderName = "angrycat";
                name = "Angry Cat";
                environmentType = Constants.ANGRY_CAT_ENVIRONMENT_TYPE;
                break;

            case "alex":
                folderName = "alex";
                name = "Alex";
                environmentType = Constants.ALEX_ENVIRONMENT_TYPE;
                break;

            case "duncan":
                folderName = "duncan";
                name = "Duncan";
                environmentType = Constants.DUNCAN_ENVIRONMENT_TYPE;
                break;

            case "aros":
                folderName = "aros";
                name = "Aros";
                environmentType = Constants.AROS_ENVIRONMENT_TYPE;
                break;

            case "batggy":
                folderName = "batggy";
                name = "Batggy";
                environmentType = Constants.BATGGY_ENVIRONMENT_TYPE;
                break;

            case "dylen":
                folderName = "dylen";
                name = "Dylen";
                environmentType = Constants.DYLEN_ENVIRONMENT_TYPE;
                break;

            case "emi":
                folderName = "emi";
                name = "Emi";
                environmentType = Constants.EMI_ENVIRONMENT_TYPE;
                break;

            case "frostclaw":
                folderName = "frostclaw";
                name = "Frostclaw";
                environmentType = Constants.FROSTCLAW_ENVIRONMENT_TYPE;
                break;

            case "laye":
                folderName = "laye";
                name = "Laye";
                environmentType = Constants.LAYE_ENVIRONMENT_TYPE;
                break;

            case "nocturne":
                folderName = "nocturne";
                name = "Nocturne";
                environmentType = Constants.NOCTURNE_ENVIRONMENT_TYPE;
                break;

            case "sam":
                folderName = "sam";
                name = "Sam";
                environmentType = Constants.SAM_ENVIRONMENT_TYPE;
                break;

            case "trump":
                folderName = "trump";
                name = "Trump";
                environmentType = Constants.TRUMP_ENVIRONMENT_TYPE;
                break;

            case "verydog":
                folderName = "verydog";
                name = "VeryDog";
                environmentType = Constants.VERYDOG_ENVIRONMENT_TYPE;
                break;

            case "zero":
                folderName = "zero";
                name = "Zero";
                environmentType = Constants.ZERO_ENVIRONMENT_TYPE;
                break;

            case "zvi":
                folderName = "zvi";
                name = "Zvi";
                environmentType = Constants.ZVI_ENVIRONMENT_TYPE;
                break;

            // Unknown ids fall back to "steve". As "steve" is a listed case, the recursion ends
            // after one step.
            default:
                return fetchEnvironmentPresentation("steve", weakLoad);

        }

        // The folder path ends with "/" because the helpers append plain file names to it.
        return fetchEnvironmentPresentation("environments/" + folderName + "/", name, environmentId, environmentType, weakLoad);

    }

    /**
     * Results arrive on the worker thread started here, not on the UI thread, so a listener that
     * touches views must post back to the main thread. The ids are processed in list order, and
     * the result list keeps that order.
     */
    public void fetchEnvironmentsPresentationsAsync(
            final List<String> environmentIds,
            final EnvironmentPresentationFetcherListener environmentPresentationFetcherListener,
            final PurchaseEnvironmentsLocalManager purchaseEnvironmentsLocalManager
    ) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                List<EnvironmentPresentation> environmentPresentations = new ArrayList<>();

                for (String environmentId : environmentIds) {

                    // Weak load: only the protagonist bitmap is decoded, which keeps a long list
                    // cheaper to build.
                    EnvironmentPresentation environmentPresentation =
                            fetchEnvironmentPresentation(environmentId, true);

                    // Purchased environments get an empty price string. Others take the price the
                    // manager reports for that id.
                    environmentPresentation.setPrice(
                            (purchaseEnvironmentsLocalManager.isPurchased(environmentId))
                                    ? ""
                                    : purchaseEnvironmentsLocalManager.getPrice(environmentId)
                    );

                    environmentPresentation.setPurchased(
                            purchaseEnvironmentsLocalManager.isPurchased(environmentId));

                    environmentPresentations.add(environmentPresentation);

                }

                // Called once, after all ids are processed. An empty id list produces an empty
                // result.
                environmentPresentationFetcherListener.environmentsFetched(environmentPresentations);

            }
        }).start();

    }

    /**
     * For each image, weakLoad picks between loading it and leaving it null. The protagonist and
     * the metadata are always set.
     */
    private EnvironmentPresentation fetchEnvironmentPresentation(
            String path,
            String name,
            String environmentId,
            EnvironmentType environmentType,
            boolean weakLoad
    ) {

        return new EnvironmentPresentation.Builder().
                name(name).
                background((weakLoad) ? null : getBackground(path)).
                protagonistAnimation((weakLoad) ? null : getProtagonistAnimation(path)).
                protagonist(getProtagonist(path)).
                environmentType(environmentType).
                environmentId(environmentId).
                ground((!weakLoad) ? getGround(path) : null).
                build();

    }

    private Bitmap getGround(String path) {
        return getBitmap(path + "ground.png");
    }

    /**
     * The first running frame serves as the still protagonist picture in lists.
     */
    private Bitmap getProtagonist(String path) {

        return getBitmap(path + "running1.png");

    }

    /**
     * Builds an anonymous AnimationDrawable subclass whose initializer adds the four running
     * frames in order, each shown for ANIMATION_DURATION.
     */
    private AnimationDrawable getProtagonistAnimation(final String path) {

        return new AnimationDrawable() {{
            addFrameToProtagonistAnimation("running1.png");
            addFrameToProtagonistAnimation("running2.png");
            addFrameToProtagonistAnimation("running3.png");
            addFrameToProtagonistAnimation("running4.png");
            // false makes the animation loop instead of stopping on the last frame.
            setOneShot(false);
        }

            // Declared inside the anonymous class so that the initializer can call it. It wraps
            // each scaled bitmap in a BitmapDrawable built with the app resources.
            private void addFrameToProtagonistAnimation(String assetName) {

                addFrame(
                        new BitmapDrawable(context.getResources(), getBitmap(path + assetName)),
                        ANIMATION_DURATION
                );

            }

        };

    }

    /**
     * Applies the app-wide scale factor to both width and height.
     */
    private Bitmap getBitmap(String file) {
        return getBitmapFromAsset(context, file, SteveApplication.getScaleFactor());
    }

    /**
     * The presentation background is given the full 200 dp height. This differs from
     * EnvironmentFetcher, which subtracts the ground height.
     */
    private Bitmap getBackground(String path) {
        return getBitmapWithDefinedHeigth(
                path + "background.png",
                BitmapUtil.dpToPixels(
                        200,
                        context.getResources()
                )
        );
    }

    /**
     * Loads the asset against a target pixel height through BitmapUtil instead of the scale
     * factor.
     */
    private Bitmap getBitmapWithDefinedHeigth(String file, int height) {
        return BitmapUtil.getBitmapFromAsset(context, file, height);
    }

    /**
     * Opens and decodes the asset, closes the stream, then resizes both sides by scaleFactor with
     * Math.round. If opening the asset throws IOException, null is returned.
     */
    public Bitmap getBitmapFromAsset(Context context, String filePath, double scaleFactor) {

        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;

        try {

            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

            int newHeight = (int) Math.round(bitmap.getHeight() * scaleFactor);
            int newWidth = (int) Math.round(bitmap.getWidth() * scaleFactor);
            // Passing false turns off bilinear filtering, so pixels are scaled without smoothing.
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        } catch (IOException e) {

        }

        return bitmap;

    }

}
