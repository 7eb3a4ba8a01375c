/*
 * Drives the floating game the way a user would. The launcher is opened before each test, and the
 * game's service and surface are created through AppHost after Play is pressed. Tests that check
 * pixels or sounds pause the game loop and then call updateSurfaceView once per frame, so every
 * frame is stepped in order. Pixels are sampled at fixed points, chiefly the hero's point at one
 * tenth of the width plus 15 and 20 px above the bottom. Sounds are checked through the shadow of
 * the service's SoundPool. The launcher and the game share one set of preferences, which the sound
 * and high-score tests depend on.
 */
package com.cyvevo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.cyvevo.android.AppHost;
import com.cyvevo.android.R;
import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.fetchers.EnvironmentFetcher;
import com.cyvevo.android.model.Enemy;
import com.cyvevo.android.model.Environment;
import com.cyvevo.android.util.BitmapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The floating game as the launcher starts it: the service's overlay, its game view and the game
 * loop. Where a test draws the frames itself, it stops the loop first.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * game stays null until a test obtains the game view, so stopGameLoop only pauses a loop that
     * may have started.
     */
    private MainActivity launcher;
    private SharedPreferences preferences;
    private GameSurfaceView game;

    @Before
    public void openLauncher() throws Exception {
        // Cleared before the launcher opens, so the launcher and the service read a fresh
        // preferences object and a fresh purchase repository.
        AppHost.resetStaticCaches();
        launcher = Robolectric.setupActivity(MainActivity.class);
        preferences = SteveApplication.getSharedPreferences();
    }

    @After
    public void stopGameLoop() {
        if (game != null) {
            // Without this, a loop thread started by a test could keep drawing into the next test.
            game.gameSurfaceOnPause();
        }
    }

    /**
     * The Play click queues the service intent, and createStartedService builds the service from
     * that intent. Without the click there is no started service to build.
     */
    private SurfaceViewService play() {
        launcher.findViewById(R.id.play).performClick();
        return AppHost.createStartedService(launcher.getApplication());
    }

    private Bitmap playOnSurface(SurfaceViewService service) {
        game = AppHost.gameSurface(service);
        return AppHost.createSurface(game);
    }

    private int colour(String asset) throws Exception {
        return AppHost.assetColour(launcher, "steve/" + asset);
    }

    /**
     * Steps up to 2000 frames, stopping as soon as the hit sound has played. The assertion fails
     * if no hit happens within that many frames.
     */
    private void runUntilHit(ShadowSoundPool sounds) {
        for (int frame = 0; frame < 2000 && !sounds.wasResourcePlayed(R.raw.hit); frame++) {
            game.updateSurfaceView();
        }
        assertTrue(sounds.wasResourcePlayed(R.raw.hit));
    }

    /**
     * Copies a 200 × 40 block from the top-right corner, starting 5 px down, into a row-major
     * array with a stride of 200.
     */
    private static int[] scoreArea(Bitmap frame) {
        int[] pixels = new int[200 * 40];
        frame.getPixels(pixels, 0, 200, frame.getWidth() - 200, 5, 200, 40);
        return pixels;
    }

    @Test
    public void launcherOffersPlayCharactersAndAbout() {
        launcher.findViewById(R.id.play).performClick();
        assertEquals(SurfaceViewService.class.getName(),
                shadowOf(launcher.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(AppHost.analyticsLogged("game_launched Bundle[{game_launched=true}]"));

        launcher.findViewById(R.id.characters).performClick();
        assertEquals(EnvironmentsStoreActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameLoopDrawsTheSceneAndCountsTheScore() throws Exception {
        SurfaceViewService service = play();
        // The overlay is 200 dp tall whatever the screen size.
        assertEquals(BitmapUtil.dpToPixels(200, launcher.getResources()), AppHost.gameSurface(service).getHeight());
        final Bitmap frame = playOnSurface(service);
        int background = colour("background.png");
        // The running loop is allowed to draw on its own until the background colour shows; only
        // then is it paused, so the later pixels come from a real frame.
        assertTrue(AppHost.idleUntil(() -> frame.getPixel(5, 60) == background));
        game.gameSurfaceOnPause();

        int height = frame.getHeight();
        assertEquals(colour("ground.png"), frame.getPixel(5, height - 3));
        int hero = frame.getPixel(game.getWidth() / 10 + 15, height - 20);
        // Any of the four running frames is accepted, since the number of frames drawn before the
        // pause varies.
        assertTrue(Arrays.asList(colour("running1.png"), colour("running2.png"), colour("running3.png"),
                colour("running4.png")).contains(hero));
        int[] score = scoreArea(frame);
        // Some opaque black pixel must be drawn in the score area.
        assertTrue(Arrays.stream(score).anyMatch(pixel -> pixel == 0xFF000000));

        // After 250 ms and one more frame the score area must differ, so the number drawn has
        // changed.
        Thread.sleep(250);
        game.updateSurfaceView();
        assertFalse(Arrays.equals(score, scoreArea(frame)));
    }

    @Test
    public void frameAfterTheSurfaceIsDestroyedIsSkipped() {
        playOnSurface(play());
        game.gameSurfaceOnPause();
        // After this, the shadow's holder hands out no canvas. The test passes only if the next
        // frame is skipped without throwing.
        AppHost.destroySurface(game);
        game.updateSurfaceView();
    }

    @Test
    public void touchMakesTheHeroJumpWithTheJumpSound() throws Exception {
        SurfaceViewService service = play();
        Bitmap frame = playOnSurface(service);
        game.gameSurfaceOnPause();
        int x = game.getWidth() / 10 + 15;
        // 62 px above the bottom lies over a standing hero's head, so the background shows there
        // until he jumps.
        int aboveHero = game.getHeight() - 62;
        game.updateSurfaceView();
        assertEquals(colour("background.png"), frame.getPixel(x, aboveHero));

        // A tap anywhere in the game area starts the jump. Eight frames later the jumping image
        // covers the probe point, and the jump sound has played.
        AppHost.touch(AppHost.overlay(service), MotionEvent.ACTION_DOWN, 160, 100);
        for (int i = 0; i < 8; i++) {
            game.updateSurfaceView();
        }
        assertEquals(colour("jumping.png"), frame.getPixel(x, aboveHero));
        assertTrue(AppHost.sounds(service).wasResourcePlayed(R.raw.jump));
    }

    @Test
    public void enemyMetOnTheGroundEndsTheRunAndRetryRestarts() throws Exception {
        SurfaceViewService service = play();
        Bitmap frame = playOnSurface(service);
        game.gameSurfaceOnPause();
        ShadowSoundPool sounds = AppHost.sounds(service);
        int centreX = game.getWidth() / 2;
        int centreY = game.getHeight() / 2;
        // The retry image is drawn over the centre, so a point 25 px above the centre shows its
        // first pixel while the run is over.
        int aboveWord = centreY - 25;
        int retry = BitmapFactory.decodeResource(launcher.getResources(), R.drawable.retry).getPixel(0, 0);

        game.updateSurfaceView();
        // Leaves time for the score to rise above zero, so the saved high score can be checked as
        // positive.
        Thread.sleep(200);
        runUntilHit(sounds);
        // One more frame after the hit, so the end screen with retry and the defeated hero is
        // drawn.
        game.updateSurfaceView();
        int score = preferences.getInt(SurfaceViewService.HIGH_SCORE_PREFERENCES, 0);
        assertTrue(score > 0);
        assertTrue(AppHost.analyticsLogged("post_score Bundle[{score=" + score + "}]"));
        assertEquals(retry, frame.getPixel(centreX, aboveWord));
        assertEquals(colour("defeated.png"), frame.getPixel(game.getWidth() / 10 + 15, game.getHeight() - 20));

        // Raised above anything the second run can reach, so the unchanged value shows that a
        // lower score does not overwrite the record.
        preferences.edit().putInt(SurfaceViewService.HIGH_SCORE_PREFERENCES, 99999).apply();
        // Tapping the centre hits retry. The next frame must no longer show the retry image.
        AppHost.touch(AppHost.overlay(service), MotionEvent.ACTION_DOWN, centreX, centreY);
        game.updateSurfaceView();
        assertNotEquals(retry, frame.getPixel(centreX, aboveWord));

        // Clears the first run's hit, so runUntilHit waits for a new one.
        sounds.clearPlayed();
        runUntilHit(sounds);
        assertEquals(99999, preferences.getInt(SurfaceViewService.HIGH_SCORE_PREFERENCES, 0));
    }

    @Test
    public void trayDragsSnapsClosesToAPausedStripAndReopens() throws Exception {
        SurfaceViewService service = play();
        final Bitmap frame = playOnSurface(service);
        View overlay = AppHost.overlay(service);
        // The window's layout params are read live, since the tray moves by changing their x, y
        // and height. The extended height is kept for the reopening check.
        final WindowManager.LayoutParams window = (WindowManager.LayoutParams) overlay.getLayoutParams();
        final int extended = window.height;

        AppHost.touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag from (100, 100) to (60, 130) moves the window by the finger's offset, so x
        // becomes -40 and y becomes 30.
        AppHost.touch(overlay, MotionEvent.ACTION_MOVE, 60, 130);
        assertEquals(-40, window.x);
        assertEquals(30, window.y);
        AppHost.touch(overlay, MotionEvent.ACTION_UP, 60, 130);
        // On release the tray is animated back to the left edge, within 2 px. The animation runs
        // on the main looper, so the test keeps idling it.
        assertTrue(AppHost.idleUntil(() -> Math.abs(window.x) < 2));

        overlay.findViewById(R.id.ivClose).performClick();
        final int condensed = BitmapUtil.dpToPixels(40, launcher.getResources());
        assertTrue(AppHost.idleUntil(() -> window.height == condensed));
        // When closed, the tray is condensed to 40 dp tall and moved left by the content's width
        // plus 5 px. So with content 300 px wide, x settles near -305.
        assertTrue(Math.abs(window.x + overlay.findViewById(R.id.contenedor).getWidth() + 5) < 2);
        assertTrue(AppHost.analyticsLogged("window_shown Bundle[{shown=false}]"));
        final Bitmap closed = frame.copy(frame.getConfig(), false);
        Thread.sleep(250);
        // A copy taken once the tray has closed still matches 250 ms later, so no frame is drawn
        // while it is closed.
        assertTrue(closed.sameAs(frame));

        AppHost.touch(overlay, MotionEvent.ACTION_DOWN, 0, 130);
        AppHost.touch(overlay, MotionEvent.ACTION_MOVE, 200, 130);
        AppHost.touch(overlay, MotionEvent.ACTION_UP, 200, 130);
        // Dragging the strip 200 px to the right reopens it: the height returns to the extended
        // value and frames change again, and then it snaps back to the edge.
        assertTrue(AppHost.idleUntil(() -> window.height == extended && !closed.sameAs(frame)));
        assertTrue(AppHost.idleUntil(() -> Math.abs(window.x) < 2));
    }

    @Test
    public void stoppingTheServiceMidSnapEndsTheAnimation() throws Exception {
        SurfaceViewService service = play();
        playOnSurface(service);
        View overlay = AppHost.overlay(service);
        AppHost.touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        AppHost.touch(overlay, MotionEvent.ACTION_MOVE, 60, 130);
        AppHost.touch(overlay, MotionEvent.ACTION_UP, 60, 130);
        // The service is destroyed while the snap animation is still running. After 200 ms and an
        // idle, the overlay must be gone from the window manager.
        service.onDestroy();
        Thread.sleep(200);
        AppHost.idleMainLooper();
        assertEquals(null, AppHost.overlay(service));
    }

    /** Before Lollipop the tray follows the top task: away from a home screen it hides. */
    @Test
    public void trayHidesOnceAwayFromTheHomeScreenAndComesBackClosedOnce() throws Exception {
        SurfaceViewService service = play();
        playOnSurface(service);
        final WindowManager.LayoutParams window = (WindowManager.LayoutParams) AppHost.overlay(service).getLayoutParams();
        final int condensed = BitmapUtil.dpToPixels(40, launcher.getResources());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field that outlives this test, so it is restored in finally even
        // when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            // With another package on top, one check condenses the tray. Five more checks must not
            // log another closing.
            topTask(service, "com.example.other");
            poll(1);
            assertTrue(AppHost.idleUntil(() -> window.height == condensed));
            final int hidden = window.x;
            int closings = settledClosings();
            poll(5);
            assertEquals(closings, settledClosings());

            // With this app's package on top, the tray moves back right of its hidden x but stays
            // condensed. Repeated checks again add no closing event.
            topTask(service, service.getPackageName());
            poll(1);
            assertTrue(AppHost.idleUntil(() -> window.x > hidden && window.height == condensed));
            closings = settledClosings();
            poll(5);
            assertEquals(closings, settledClosings());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** How often the tray has condensed, once the animation's last steps have run. */
    private static int settledClosings() throws Exception {
        // The pause and the idle let the animation's pending steps post and run before the events
        // are counted.
        Thread.sleep(100);
        AppHost.idleMainLooper();
        return AppHost.analyticsCount("window_shown Bundle[{shown=false}]");
    }

    private static void topTask(SurfaceViewService service, String packageName) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = top.baseActivity = new ComponentName(packageName, packageName + ".Main");
        // The task list holds the given package's task followed by an empty task entry.
        shadowOf(service.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(top, new ActivityManager.RunningTaskInfo()));
    }

    /** Lets the service's 100 ms launcher check run the given number of times. */
    private static void poll(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // idleFor advances the main looper's clock by 100 ms, so a check posted with that
            // delay runs. The sleep and the second idle pick up whatever other threads post in the
            // meantime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            AppHost.idleMainLooper();
        }
    }

    @Test
    public void soundTurnedOffInTheLauncherSilencesTheRunningGame() throws Exception {
        CheckBox sound = (CheckBox) launcher.findViewById(R.id.sound);
        // A fresh launcher shows sound on, because nothing is stored yet.
        assertTrue(sound.isChecked());
        SurfaceViewService service = play();

        // The click toggles the box, and the change handler stores false.
        sound.performClick();
        assertFalse(preferences.getBoolean(SurfaceViewService.SOUNDS_PREFERENCES, true));
        assertTrue(AppHost.analyticsLogged("sound_status Bundle[{sound_enabled=false}]"));
        AppHost.touch(AppHost.overlay(service), MotionEvent.ACTION_DOWN, 160, 100);
        // The running game reads the preference at the time of the jump, so the jump sound is not
        // played.
        assertFalse(AppHost.sounds(service).wasResourcePlayed(R.raw.jump));
        // A newly opened launcher reads the stored false.
        assertFalse(((CheckBox) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.sound)).isChecked());
    }

    @Test
    public void resetHighScoreInTheLauncherReachesTheRunningGame() throws Exception {
        // A stored record of 5000 is not beaten by two frames 200 ms apart, so the record sound
        // must not play yet.
        preferences.edit().putInt(SurfaceViewService.HIGH_SCORE_PREFERENCES, 5000).apply();
        SurfaceViewService service = play();
        playOnSurface(service);
        game.gameSurfaceOnPause();
        ShadowSoundPool sounds = AppHost.sounds(service);
        game.updateSurfaceView();
        Thread.sleep(200);
        game.updateSurfaceView();
        assertFalse(sounds.wasResourcePlayed(R.raw.score_reached));

        launcher.findViewById(R.id.reset_high_score).performClick();
        assertEquals(0, preferences.getInt(SurfaceViewService.HIGH_SCORE_PREFERENCES, -1));
        // The event carries the record that the reset discarded.
        assertTrue(AppHost.analyticsLogged("reset_score Bundle[{score=5000}]"));
        game.updateSurfaceView();
        // With the record now 0, the next frame's score beats it and the record sound plays.
        assertTrue(sounds.wasResourcePlayed(R.raw.score_reached));
    }

    // The rules the jobs rest on.

    @Test
    public void collisionNeedsSolidPixelsToMeetNotJustBoxes() {
        // Two 10 × 10 bitmaps: the hero is solid in columns 0–4, and the enemy is solid only in
        // columns 5–9 of its own bitmap.
        Bitmap hero = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap enemy = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 10; y++) {
                hero.setPixel(x, y, Color.RED);
                enemy.setPixel(x + 5, y, Color.GREEN);
            }
        }
        Rect heroBox = new Rect(0, 0, 10, 10);
        // The enemy placed at x 3 puts its solid columns at 8–12. The boxes overlap, but no solid
        // pixels meet, so there is no collision. The last four arguments here match the two boxes'
        // left and top.
        assertFalse(GameSurfaceView.isCollisionDetected(hero, enemy, heroBox, new Rect(3, 0, 13, 10), 0, 0, 3, 0));
        // The enemy placed at x -2 puts its solid columns at 3–7. These meet the hero's columns
        // 3–4, so a collision is found.
        assertTrue(GameSurfaceView.isCollisionDetected(hero, enemy, heroBox, new Rect(-2, 0, 8, 10), 0, 0, -2, 0));
    }

    @Test
    public void heroDrawnClearAboveTheTallestEnemySurvivesTheJump() throws Exception {
        SurfaceViewService service = play();
        game = AppHost.gameSurface(service);
        Environment steve = new EnvironmentFetcher(launcher).createEnvironment("steve");
        Enemy tallest = steve.getEnemies().get(0);
        for (Enemy enemy : steve.getEnemies()) {
            if (enemy.getBitmap().getHeight() > tallest.getBitmap().getHeight()) {
                tallest = enemy;
            }
        }
        // The game is given steve's environment with only the tallest enemy, so every enemy met is
        // the hardest one to clear.
        game.setEnvironment(new Environment.Builder().protagonist(steve.getProtagonist()).ground(steve.getGround())
                .background(steve.getBackground()).enemies(Collections.singletonList(tallest)).build());
        Bitmap frame = AppHost.createSurface(game);
        game.gameSurfaceOnPause();
        // The hero's right edge is taken from the jumping image's width, since that is the image
        // in use while he clears the enemy.
        int heroRight = game.getWidth() / 10 + steve.getProtagonist().getJumpingBitmap().getWidth();
        int enemyColour = tallest.getBitmap().getPixel(0, 0);

        // At 4 px a frame, an enemy 41 to 44 px ahead passes under the hero at the top of his jump.
        int ahead = Integer.MAX_VALUE;
        for (int i = 0; i < 1000 && ahead > 44; i++) {
            game.updateSurfaceView();
            // Scanning from the right edge leftwards, the last match is the enemy pixel nearest
            // the hero. ahead is that pixel's distance from the hero's right edge.
            for (int x = frame.getWidth() - 1; x >= heroRight; x--) {
                if (frame.getPixel(x, frame.getHeight() - 20) == enemyColour) {
                    ahead = x - heroRight;
                }
            }
        }
        // The jump is started once the enemy is 44 px or less ahead. The 34 frames that follow
        // must pass without the hit sound.
        AppHost.touch(AppHost.overlay(service), MotionEvent.ACTION_DOWN, 160, 100);
        for (int i = 0; i < 34; i++) {
            game.updateSurfaceView();
        }
        assertFalse(AppHost.sounds(service).wasResourcePlayed(R.raw.hit));
    }

    @Test
    public void newRecordPlaysTheScoreSoundOnceARun() throws Exception {
        SurfaceViewService service = play();
        playOnSurface(service);
        game.gameSurfaceOnPause();
        // Frames are drawn 250 ms apart, so the score rises on each one and beats the record,
        // which starts at 0 after the cache reset. Even so, the record sound must play only once.
        for (int i = 0; i < 3; i++) {
            game.updateSurfaceView();
            Thread.sleep(250);
        }
        assertEquals(1, AppHost.sounds(service).getResourcePlaybacks(R.raw.score_reached).size());
    }

}
