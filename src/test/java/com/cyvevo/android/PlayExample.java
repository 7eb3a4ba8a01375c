package com.cyvevo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.cyvevo.android.ui.GameSurfaceView;
import com.cyvevo.android.ui.MainActivity;
import com.cyvevo.android.ui.SurfaceViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The README's start command, with Robolectric as the host (the test command leaves it out):
 *
 *     mvn -B -q test -Dtest=PlayExample
 *
 * Opens the launcher, presses Play, plays the floating game for a few seconds with one touch to
 * jump, and writes the launcher screen and the last game frame as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {

    @Test
    public void play() throws Exception {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        View screen = launcher.getWindow().getDecorView();
        Bitmap launcherScreen = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(launcherScreen));

        launcher.findViewById(R.id.play).performClick();
        SurfaceViewService service = AppHost.createStartedService(launcher.getApplication());
        GameSurfaceView game = AppHost.gameSurface(service);
        Bitmap frame = AppHost.createSurface(game);
        Thread.sleep(1000);
        AppHost.touch(AppHost.overlay(service), MotionEvent.ACTION_DOWN, game.getWidth() / 2, game.getHeight() / 2);
        Thread.sleep(2000);
        game.gameSurfaceOnPause();

        Field score = GameSurfaceView.class.getDeclaredField("currentScore");
        score.setAccessible(true);
        System.out.println("Launcher screen: " + save(launcherScreen, "launcher.png"));
        System.out.println("Last game frame: " + save(frame, "game-frame.png"));
        System.out.println("Score reached: " + score.get(game));
    }

    private static String save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

}
