/*
 * Keeps app-wide state in static fields: the running Application instance and a lazily created
 * default SharedPreferences. It also has helpers for the screen display and a bitmap scale factor.
 * The static getters depend on onCreate having stored the instance, so they must not be called
 * before the Application is created.
 */
package com.cyvevo.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.cyvevo.android.util.BitmapUtil;

public class SteveApplication extends Application {

    private static SharedPreferences sharedPreferences;
    private static SteveApplication steveApplication;

    public static SteveApplication getSteveApplication() {
        return steveApplication;
    }

    /**
     * Creates the default preferences once, on first call, using the stored Application as
     * context, and returns the same object after that.
     */
    public static SharedPreferences getSharedPreferences() {

        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getSteveApplication());
        }

        return sharedPreferences;

    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Stores the instance so that the static getters can reach a Context without one being
        // passed in.
        steveApplication = this;

    }

    public static Display getScreenDimensions(Context context) {

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();

    }

    public static double getScaleFactor() {
        // Works out to the pixel size of 200 dp divided by 200. For example, if dpToPixels returns
        // 400, the factor is 400 * 2.0 / 400 = 2.0, so asset bitmaps are drawn at twice their
        // size.
        return (BitmapUtil.dpToPixels(200, getSteveApplication().getResources()) * 2.0) / 400.0;
    }

}
