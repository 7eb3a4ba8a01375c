/*
 * Runs a small game in a floating system window from a foreground service. onCreate inflates a
 * layout holding a GameSurfaceView, adds it as a top-left anchored overlay, loads three sounds and
 * starts a 100 ms poller that hides the tray or brings it back depending on isOverLauncher.
 * Touches on the window both drag it and drive the game, and on release the window snaps open or
 * closed. Every snap is a TrayAnimationTimerTask whose Timer thread posts frames to a main-thread
 * Handler; each frame moves the window part of the way and, at the ends, condenses or extends its
 * height and pauses or resumes the game. GameListener callbacks play sounds and keep the high
 * score in default SharedPreferences, while trayPosition, movingTray and rootObservableLayout are
 * shared by the poller, the touch code and the animation.
 */
package com.cyvevo.android.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvevo.android.GameListener;
import com.cyvevo.android.R;
import com.cyvevo.android.SteveApplication;
import com.cyvevo.android.fetchers.EnvironmentFetcher;
import com.cyvevo.android.managers.AnalyticsManager;
import com.cyvevo.android.model.Environment;
import com.cyvevo.android.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the close button's click listener, the game's GameListener and the default
 * preferences' change listener, all registered in onCreate and initializeView.
 */
public class SurfaceViewService extends Service implements View.OnClickListener,
        GameListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = SurfaceViewService.class.getName();
    /**
     * Indexes into soundIds; NUM_SOUNDS must stay one above the largest index or the array built
     * in initializeView is too small.
     */
    private static final int JUMP_SOUND_INDEX = 0;
    private static final int HIT_SOUND_INDEX = 1;
    private static final int SCORE_REACHED_SOUND_INDEX = 2;

    private static final int NUM_SOUNDS = 3;

    /**
     * Keys in the default SharedPreferences: the high score is stored as an int, the sound flag as
     * a boolean that defaults to true.
     */
    public static final String HIGH_SCORE_PREFERENCES = "HIGH_SCORE_PREFERENCES";
    public static final String SOUNDS_PREFERENCES = "SOUNDS_PREFERENCES";

    private RelativeLayout rvContenedor;
    private GameSurfaceView gameSurface;
    private SoundPool soundPool;
    private int[] soundIds;
    private WindowManager windowManager;
    /**
     * Params of the overlay window; x and y are its offset from the top-left corner, changed in
     * place by dragging and by each animation frame, then applied with updateViewLayout.
     */
    private WindowManager.LayoutParams rootObservableLayout;
    /**
     * True while a round runs; decides whether a touch makes the player jump or is forwarded to
     * the game as a tap.
     */
    private boolean playing;

    private RelativeLayout contenedor;
    private ImageView ivOpener;
    private ImageView ivCloseGame;
    private boolean soundActivated;
    private SharedPreferences sharedPreferences;

    /**
     * Delay in milliseconds between animation frames, used as the Timer period.
     */
    private static final long ANIMATION_FRAME_RATE = 30;
    private Handler mAnimationHandler;

    private static final String CURRENT_ENVIRONMENT_ID = "CURRENT_ENVIRONMENT_ID";

    /**
     * A java.util.Timer cannot schedule again once cancelled, so every new snap cancels this one
     * and replaces it with a fresh Timer.
     */
    private Timer mTrayAnimationTimer;
    private TrayAnimationTimerTask mTrayTimerTask;
    private int mStartDragX;
    private int mPrevDragX;
    private int mPrevDragY;

    /**
     * Resting places of the tray: OPEN at x 0, CLOSE shifted left by the content width plus 5 px,
     * HIDE shifted further by the opener's width as well.
     */
    enum TrayPosition {
        CLOSE,
        OPEN,
        HIDE
    }

    private TrayPosition trayPosition;
    /**
     * Window heights in pixels, from 200 dp and 40 dp; the window is condensed at a CLOSE or HIDE
     * rest and extended while a snap runs.
     */
    private int rootHeightExtended;

    private int rootHeightCondensed;

    private MediaPlayer mediaPlayer;
    private AnalyticsManager analyticsManager;

    private Handler checkOverlayWindowHandler;
    private Runnable checkOverlayWindowRunnable;
    private WindowManager.LayoutParams rvContenedorParams;

    /**
     * Set by any touch on the tray and cleared only when a snap reaches its destination; the
     * poller leaves the tray alone while it is true.
     */
    private boolean movingTray;

    /**
     * Class names of home-screen activities, filled once in onCreate.
     */
    private List<String> launchers;

    public SurfaceViewService() {
        // The tray starts as OPEN, so the first poll away from a launcher hides it.
        trayPosition = TrayPosition.OPEN;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification = new Notification();
        // Running in the foreground raises the process priority, so the overlay is less likely to
        // be killed while the app is in the background.
        startForeground(99, notification);

        // Created on the main thread, so frames posted to it from the Timer thread touch the
        // window on the main thread.
        mAnimationHandler = new Handler();
        mTrayAnimationTimer = new Timer();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        EnvironmentFetcher environmentFetcher = new EnvironmentFetcher(getBaseContext());
        // Environment id saved under this key in the app-wide preferences, or null when none is
        // saved.
        String environmentId = SteveApplication.getSharedPreferences().getString("CURRENT_ENVIRONMENT_KEY", null);
        Environment environment = environmentFetcher.createEnvironment(environmentId);
        initializeView(environment);
        startGame();

        // Must be filled before the first poll reads it through isLauncherActivity; that poll runs
        // 100 ms later on this same thread, so the order holds.
        launchers = getLaunchers();

        // Periodically hide the tray when not over a launcher and bring it back otherwise
        checkOverlayWindowHandler = new Handler();
        checkOverlayWindowRunnable = new Runnable() {
            @Override
            public void run() {
                    // While the user drags or a snap runs, the poller only reschedules itself.
                    if (!movingTray){
                        if (isOverLauncher()){
                            // Coming back over a launcher only restores a hidden tray, and only to
                            // the closed position. An open or closed tray is left where it is, as a
                            // hidden one is while away from a launcher.
                            if (trayPosition.equals(TrayPosition.HIDE)){
                                showGame();
                            }
                        }else if (!trayPosition.equals(TrayPosition.HIDE)){
                            // Away from a launcher, any visible tray, open or closed, is hidden.
                            hiddenGame();
                        }
                    }
                    // Reposts itself every 100 ms until onDestroy removes the callback.
                    checkOverlayWindowHandler.postDelayed(this, 100);
            }
        };
        checkOverlayWindowHandler.postDelayed(checkOverlayWindowRunnable, 100);
    }

    private void startGame() {
        playing = true;
    }

    private void initializeView(Environment environment) {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Inflated without a parent because it becomes the root of its own window.
        rvContenedor = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.surface_view_layout, null);
        rvContenedor.setOnTouchListener(new TrayTouchListener());
        gameSurface = (GameSurfaceView) rvContenedor.findViewById(R.id.gameSurface);
        gameSurface.setEnvironment(environment);
        gameSurface.setHighScore(getHighScore());
        gameSurface.setGameListener(this);


        ivCloseGame = (ImageView) rvContenedor.findViewById(R.id.ivClose);
        ivCloseGame.setOnClickListener(this);
        ivOpener = (ImageView) rvContenedor.findViewById(R.id.opener2);
        contenedor = (RelativeLayout) rvContenedor.findViewById(R.id.contenedor);

        rootHeightExtended = BitmapUtil.dpToPixels(200, getResources());
        rootHeightCondensed = BitmapUtil.dpToPixels(40, getResources());


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getScreenWidth(), rootHeightExtended);
        contenedor.setLayoutParams(layoutParams);

        // the layout of the floating window
        rootObservableLayout = new WindowManager.LayoutParams(
                getScreenWidth() + 100,
                rootHeightExtended,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The window is 100 px wider than the screen and 200 dp tall; FLAG_LAYOUT_NO_LIMITS lets x
        // go negative so the tray can slide past the left edge, and FLAG_NOT_FOCUSABLE leaves key
        // input to the app below.
        rootObservableLayout.gravity = Gravity.LEFT | Gravity.TOP; // make the origin (0, 0) at top left
        windowManager.addView(rvContenedor, rootObservableLayout);

        soundIds = new int[NUM_SOUNDS];
        // Up to 10 simultaneous streams on the music stream; the three ids are stored by the index
        // constants so playSound can look them up.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundIds[JUMP_SOUND_INDEX] = soundPool.load(this, R.raw.jump, 1);
        soundIds[HIT_SOUND_INDEX] = soundPool.load(this, R.raw.hit, 1);
        soundIds[SCORE_REACHED_SOUND_INDEX] = soundPool.load(this, R.raw.score_reached, 1);
        soundActivated = sharedPreferences.getBoolean(SOUNDS_PREFERENCES, true);

        analyticsManager = new AnalyticsManager(FirebaseAnalytics.getInstance(this));
    }

    private long getHighScore() {
        // Loads the default preferences if the field is not set yet; the stored int is widened to
        // long for the game surface.
        if(sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return sharedPreferences.getInt(HIGH_SCORE_PREFERENCES, 0);
    }

    public void hiddenGame() {

        trayPosition = TrayPosition.HIDE;
        mTrayTimerTask = new TrayAnimationTimerTask(trayPosition);
        // Stops any snap in progress before this one starts, with no initial delay.
        mTrayAnimationTimer.cancel();
        mTrayAnimationTimer = new Timer();
        mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_RATE);

    }

    /**
     * Moves to the closed position and records it, so the poller restores a hidden tray once.
     */
    public void showGame(){
        trayPosition = TrayPosition.CLOSE;
        mTrayTimerTask = new TrayAnimationTimerTask(TrayPosition.CLOSE);
        mTrayAnimationTimer.cancel();
        mTrayAnimationTimer = new Timer();
        mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_RATE);
    }

    /**
     * Width in pixels of the default display.
     */
    private int getScreenWidth() {
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void onClick(View v) {
        // Retry starts a new round; close snaps the tray to CLOSE, replacing any running animation
        // as hiddenGame does.
        if (v.getId()==R.id.ivRetry){
            startGame();
        }else if (v.getId() == R.id.ivClose){
            trayPosition = TrayPosition.CLOSE;
            mTrayTimerTask = new TrayAnimationTimerTask(trayPosition);
            mTrayAnimationTimer.cancel();
            mTrayAnimationTimer = new Timer();
            mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_RATE);
        }
    }


    /**
     * The overlay is not tied to any activity, so it must be removed here. The poller and any tray
     * animation are also stopped, otherwise they would keep posting against a removed view, and
     * the sounds are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rvContenedor != null) {
            // Runs only when the overlay was inflated; the game is paused before its window is
            // removed.
            gameSurface.gameSurfaceOnPause();
            windowManager.removeView(rvContenedor);
        }

        checkOverlayWindowHandler.removeCallbacks(checkOverlayWindowRunnable);
        mTrayAnimationTimer.cancel();
        mAnimationHandler.removeCallbacksAndMessages(null);
        soundPool.release();
    }

    @Override
    public void onPlayerDead(int score) {
        // Clearing playing sends further touches to onScreenTouched instead of jump.
        playing = false;
        saveScore(score);
        playSound(HIT_SOUND_INDEX);
    }

    private void saveScore(int score) {
        // Every score is logged; the stored high score changes only when strictly exceeded: with
        // 40 stored, a score of 40 leaves it and 41 writes 41.
        analyticsManager.scoreSaved(score);
        if(sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        int highScore = sharedPreferences.getInt(HIGH_SCORE_PREFERENCES, 0);
        if(highScore < score) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(HIGH_SCORE_PREFERENCES, score);
            // apply writes to disk in the background, while the new value is readable in memory at
            // once.
            editor.apply();
        }
    }

    @Override
    public void onGameStarted() {
        playing = true;
    }

    @Override
    public void onHighScoreReached() {
        playSound(SCORE_REACHED_SOUND_INDEX);
    }

    @Override
    public void onJumped() {
        playSound(JUMP_SOUND_INDEX);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener also fires for the high score key when saveScore writes it; only the sound
        // key is acted on.
        if(key.equals(SOUNDS_PREFERENCES)) {
            soundActivated = sharedPreferences.getBoolean(SOUNDS_PREFERENCES, true);
        }
    }

    /**
     * Each down, move, up and cancel event is used twice, once to drag the window and once to feed
     * the game, so a drag while playing also makes the player jump; returning true keeps the rest
     * of the gesture coming here.
     */
    private class TrayTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int eventAction = event.getActionMasked();
            boolean dragAction = false;
            switch (eventAction) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragTray(eventAction, (int)event.getRawX(), (int)event.getRawY());
                    if(playing) {
                        gameSurface.jump();
                    } else {
                        // Taps are forwarded in coordinates local to the touched view.
                        gameSurface.onScreenTouched((int) event.getX(), (int) event.getY());
                    }
                    dragAction = true;
                    break;
            }

            return dragAction;
        }

    }

    private void dragTray(int eventAction, int x, int y) {
        // Set on every event, so the poller pauses from the first touch until the snap reaches its
        // destination.
        movingTray = true;
        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                // Stops a running snap so the window follows the finger instead.
                if(mTrayTimerTask != null) {
                    mTrayTimerTask.cancel();
                    mTrayAnimationTimer.cancel();
                }

                mStartDragX = x;
                mPrevDragX = x;
                mPrevDragY = y;
                break;

            // Snaps OPEN when the window sits left by less than half its width: at a width of 1180
            // px, x -500 gives 500 < 590 and OPEN, x -700 gives CLOSE; any x of 0 or more counts
            // as OPEN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The animation will take care of snapping the tray to one side
                // of the screen.
                trayPosition = rootObservableLayout.x * -1 < rvContenedor.getWidth() / 2 ?
                        TrayPosition.OPEN : TrayPosition.CLOSE;

                mTrayTimerTask = new TrayAnimationTimerTask(trayPosition);
                mTrayAnimationTimer.cancel();
                mTrayAnimationTimer = new Timer();
                mTrayAnimationTimer.schedule(mTrayTimerTask, 0, ANIMATION_FRAME_RATE);
                break;

            case MotionEvent.ACTION_MOVE:

                // Raw screen coordinates do not shift as the window moves under the finger; the
                // float deltas are narrowed back to int by the compound assignment.
                float dx = x - mPrevDragX;
                float dy = y - mPrevDragY;

                rootObservableLayout.x += dx;
                rootObservableLayout.y += dy;

                mPrevDragX = x;
                mPrevDragY = y;

                windowManager.updateViewLayout(rvContenedor, rootObservableLayout);
                break;
        }
    }

    /**
     * Plays at full volume on both channels, priority 1, no loop and normal rate; silent while
     * sound is off.
     */
    public void playSound(int soundIndex) {
        if (soundActivated) {
            soundPool.play(soundIds[soundIndex], 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * One snap toward a destination fixed when the task is built, run every ANIMATION_FRAME_RATE
     * ms until it arrives.
     */
    private class TrayAnimationTimerTask extends TimerTask {

        int mDestX;
        int mDestY;

        public TrayAnimationTimerTask(TrayPosition trayPosition) {

            // With content 1080 px and opener 60 px wide, CLOSE gives -1085 and HIDE gives -1145;
            // widths are read here, so they are 0 before the views are laid out.
            switch (trayPosition){
                case CLOSE:
                    mDestX = -contenedor.getWidth() - 5;
                    break;
                case OPEN:
                    mDestX = 0;
                    break;
                case HIDE:
                    mDestX = -contenedor.getWidth() - 5  - ivOpener.getWidth() ;
                    break;
            }

            // Calculate the Y position where it will come to rest.
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Clamps the current y to the screen: with a screen 1920 px high and a window 525 px
            // high, y -30 becomes 0 and y 1700 becomes 1395.
            mDestY = Math.max(0, rootObservableLayout.y);
            mDestY = Math.min(mDestY, screenHeight - rvContenedor.getHeight());
        }

        @Override
        public void run() {
            // run executes on the Timer thread, so each frame is posted to the main-thread handler
            // that may update the window.
            mAnimationHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Move a third of the remaining distance towards destination.
                    rootObservableLayout.x = (rootObservableLayout.x - mDestX) * 2/3 + mDestX;
                    // Integer steps: from x 0 toward -1085 the frames give -362, then -603, and so
                    // on; a remaining distance of 1 truncates to 0, so the destination is reached
                    // exactly.
                    rootObservableLayout.y = (rootObservableLayout.y - mDestY) * 2/3 + mDestY;

                    windowManager.updateViewLayout(rvContenedor, rootObservableLayout);

                    // Read once from the view after the window was added, then reused to change
                    // the window height.
                    if(rvContenedorParams == null){
                        rvContenedorParams = (WindowManager.LayoutParams) rvContenedor.getLayoutParams();

                    }
                    // Dont animate less than 2px
                    if (Math.abs(rootObservableLayout.x - mDestX) < 2
                            && Math.abs(rootObservableLayout.y - mDestY) < 2) {

                        // Arrival, within 2 px on both axes, stops both the task and its Timer.
                        TrayAnimationTimerTask.this.cancel();
                        mTrayAnimationTimer.cancel();

                        // A negative destination means CLOSE or HIDE: the window shrinks to the
                        // condensed height and the game is paused.
                        if(mDestX != 0 && mDestX < 0){
                            rvContenedorParams.height = rootHeightCondensed;
                            rvContenedor.setLayoutParams(rvContenedorParams);
                            windowManager.updateViewLayout(rvContenedor, rootObservableLayout);
                            gameSurface.gameSurfaceOnPause();

                            analyticsManager.floatingWindowShown(false);
                        }

                        // Ends the moving state so the poller acts again.
                        movingTray = false;

                    } else if(rvContenedorParams.height <= rootHeightCondensed) {
                        rvContenedorParams.height = rootHeightExtended;
                        rvContenedor.setLayoutParams(rvContenedorParams);
                        windowManager.updateViewLayout(rvContenedor, rootObservableLayout);
                        gameSurface.gameSurfaceOnResume();
                        analyticsManager.floatingWindowShown(true);
                    }
                 }
            });
        }
    }

    public boolean isOverLauncher(){
        boolean result = true;
        // Below Lollipop, with more than one running task, the result is whether the top task's
        // activity is from this package or its base activity is a home activity; otherwise the
        // default true stays.
        ActivityManager mngr = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE));
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
            if(taskList.size() > 1) {
                result = taskList.get(0).topActivity.getPackageName().equals(this.getPackageName()) || isLauncherActivity(taskList.get(0).baseActivity.getClassName());
            }
        }

        return result;
    }

    /**
     * Package names of all processes at foreground importance, without duplicates.
     */
    private String[] getActivePackages() {
        final Set<String> activePackages = new HashSet<String>();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }

    public boolean isLauncherActivity(String activityName) {

        // Compares full activity class names, matching the base activity's class name in
        // isOverLauncher.
        return launchers.contains(activityName);
    }

    /**
     * Resolves every activity answering a MAIN intent with the DEFAULT and HOME categories and
     * keeps their class names, not package names.
     */
    public List<String> getLaunchers() {
        final PackageManager pm = getPackageManager();
        List<String> activities = new ArrayList<String>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
        for(ResolveInfo app : appList){
            activities.add(app.activityInfo.name);
        }
        return activities;
    }
}
