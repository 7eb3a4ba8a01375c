package com.cyvevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyvevo.android.injectors.RepositoriesInjectior;
import com.cyvevo.android.ui.GameSurfaceView;
import com.cyvevo.android.ui.SurfaceViewService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The host's part that a device does by itself, for the tests and the example: creating the
 * service that startService asked for, laying out its overlay, creating the game view's surface
 * and delivering touches. Also clears the app's static caches, which outlive one Robolectric test.
 */
public class AppHost {

    public static void resetStaticCaches() throws Exception {
        setStatic(SteveApplication.class, "sharedPreferences", null);
        setStatic(RepositoriesInjectior.class, "sharedPreferencesPurchaseEnvironmentsRepository", null);
    }

    public static SurfaceViewService createStartedService(Application application) {
        SurfaceViewService service = Robolectric.buildService(SurfaceViewService.class,
                shadowOf(application).getNextStartedService()).create().get();
        idleMainLooper();
        return service;
    }

    public static View overlay(SurfaceViewService service) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.gameSurface) != null) {
                return view;
            }
        }
        return null;
    }

    public static GameSurfaceView gameSurface(SurfaceViewService service) {
        return (GameSurfaceView) overlay(service).findViewById(R.id.gameSurface);
    }

    /** Creates the laid-out view's surface, which starts the game; returns the frame it draws into. */
    public static Bitmap createSurface(GameSurfaceView gameSurface) {
        gameSurface.surfaceCreated(gameSurface.getHolder());
        return ((BitmapSurfaceViewShadow) Shadow.extract(gameSurface)).getFrame();
    }

    /** Destroys the view's surface, as a device does when the overlay's window goes. */
    public static void destroySurface(GameSurfaceView gameSurface) {
        ((BitmapSurfaceViewShadow) Shadow.extract(gameSurface)).destroySurface();
        gameSurface.surfaceDestroyed(gameSurface.getHolder());
    }

    public static ShadowSoundPool sounds(SurfaceViewService service) throws Exception {
        Field soundPool = SurfaceViewService.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        return shadowOf((SoundPool) soundPool.get(service));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper, where timers and other threads post, until the condition holds. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour of an environment asset's first pixel; each placeholder is one colour. */
    public static int assetColour(Context context, String asset) throws Exception {
        try (InputStream in = context.getAssets().open("environments/" + asset)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    public static int analyticsCount(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(event)) {
                count++;
            }
        }
        return count;
    }

    public static boolean analyticsLogged(String event) {
        return analyticsCount(event) > 0;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

}
