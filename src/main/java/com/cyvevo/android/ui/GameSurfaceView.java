/*
 * Runs and draws a side-scrolling runner game on this surface view. surfaceCreated starts a
 * GameThread with this view, and each frame goes through updateSurfaceView, which locks the canvas
 * and has onDraw paint background, ground, protagonist, enemies and score back to front. Each
 * layer moves itself while drawing, but only while gameRunning is true. drawEnemy detects
 * collisions with a bounding-box test followed by a per-pixel test, and a hit stops the game and
 * tells the GameListener. setEnvironment must be called before the surface is created, because
 * setup reads the enemy and protagonist bitmaps. Speed, enemy gap and font size are derived from
 * the view width, and the speed rises as the score grows.
 */
package com.cyvevo.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.cyvevo.android.GameListener;
import com.cyvevo.android.GameThread;
import com.cyvevo.android.GameView;
import com.cyvevo.android.R;
import com.cyvevo.android.model.Enemy;
import com.cyvevo.android.model.Environment;
import com.cyvevo.android.util.BitmapUtil;

import java.util.Random;

public class GameSurfaceView extends GLSurfaceView implements GameView, SurfaceHolder.Callback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Heights in pixels above the running position, one entry per jump frame, rising to a peak and
     * falling back. recalculateJumpArray scales them into jumpPositions, and their count of 34
     * also sets the enemy gap.
     */
    private final static int INITIAL_JUMP_POSITIONS[] = {15, 29, 43, 56, 67, 78, 88, 98, 106,
            115, 122, 127, 132, 136, 140, 143, 144, 144, 143, 140, 136, 132, 127, 122, 115,
            106, 98, 88, 78, 67, 56, 43, 29, 15};
    /**
     * Rewritten from the speed by recalculateMinSpaceBetweenCactus, so it changes during play
     * despite its constant-style name.
     */
    private static int MIN_SPACE_BETWEEN_CACTUS = 100;
    /**
     * Pixels per frame that enemies and ground move left. It is set from the width by
     * recalculateSpeed and raised by one every 120 points.
     */
    private static int INITIAL_SPEED = 10;
    private final static int BACKGROUND_SPEED = 2;
    private static final int DEFAULT_FONT_SIZE = 25;
    private static int NUM_SIMULTANEOUS_ENEMIES = 2;
    /**
     * Animation counter from 0 to 16 that selects the running frame.
     */
    private int tick = 0;
    private static int[] jumpPositions = new int[INITIAL_JUMP_POSITIONS.length];
    /**
     * Index into jumpPositions for the current jump frame.
     */
    private int jumpPosition;
    private float groundPosition = 0;
    private Enemy[] activeEnemies = new Enemy[NUM_SIMULTANEOUS_ENEMIES];
    private Environment environment;
    private boolean jumping;
    private GameThread gameThread = null;
    private int canvasWidth;
    private int canvasHeight;
    private int currentScore = 0;
    private int backgroundPosition = 0;
    private GameListener gameListener;
    private SurfaceHolder surfaceHolder;
    private boolean gameRunning;
    private Bitmap retryBitmap;
    private boolean defeated;
    /**
     * Start of the current run in milliseconds; the score is the time elapsed since then.
     * differenceTime keeps the elapsed time across a pause.
     */
    private long time;
    private long differenceTime;
    private float fontSize = DEFAULT_FONT_SIZE;
    private long highScore;
    /**
     * Set once the listener has heard of a new high score, so that notice fires at most once per
     * run.
     */
    private boolean highScoreAchievedFirstTime;
    /**
     * Score at which the speed was last raised.
     */
    private long lastScore = 0;
    private Typeface typeface;
    private static final String TAG = "GameSurface";
    private Random random;

    public GameSurfaceView(Context context) {
        super(context);
        init();
    }

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        SurfaceHolder holder = getHolder();
        random = new Random();
        holder.addCallback(this);
    }

    public void setHighScore(long highScore) {
        this.highScore = highScore;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas size is recorded first, because every draw step and the enemy spawn positions
        // depend on it.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        drawBackground(canvas);
        drawGround(canvas);
        drawDino(canvas);
        drawEnemy(canvas);
        drawScore(canvas);
        if(!gameRunning) {
            drawRetry(canvas);
        }
    }

    private void drawScore(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface);
        long current = getCurrentScore(gameRunning);

        // Every 120 points, that is every 12 seconds, the speed gains one pixel per frame and the
        // gap is recomputed. lastScore stops repeats, because the score holds each value for 100
        // ms across several frames. Example at width 720: speed goes from 10 to 11, and the gap
        // from 340 to 374.
        if(current > 0 && current % 120 == 0 && lastScore != current) {
            lastScore = current;
            INITIAL_SPEED++;
            recalculateMinSpaceBetweenCactus();
        }

        // Passing the high score notifies the listener once; after that highScore just follows the
        // score.
        if(current > highScore) {
            if(!highScoreAchievedFirstTime) {
                gameListener.onHighScoreReached();
                highScoreAchievedFirstTime = true;
            }
            highScore = current;
        }
        int currentS = getCurrentScore(gameRunning);
        // Produces text such as "HI 00342 00120", right-aligned ten pixels from the right edge at
        // baseline 40.
        float measured = paint.measureText("HI " + String.format("%05d", highScore) + " " + String.format("%05d", currentS));
        canvas.drawText("HI " + String.format("%05d", highScore) + " " + String.format("%05d", currentS), canvas.getWidth() - measured - 10, 40, paint);
    }

    private int getCurrentScore(boolean gameRunning) {
        // The score advances only while running and keeps its last value once stopped. The first
        // call sets the start time. Score is elapsed ms / 100, so 2.5 s gives 25.
        if(gameRunning) {
            if(time == 0) {
                time = System.currentTimeMillis();
            }
            currentScore = (int)(System.currentTimeMillis() - time) / 100;
        }
        return currentScore;
    }

    private void drawDino(Canvas canvas) {
        Bitmap current = getCurrentProtagonistBitmap(gameRunning);
        // Every pose shares one baseline: canvas height minus the height of the last running
        // bitmap minus a 10 px margin. While jumping it is lifted by the jump offset, which
        // advances only while the game runs.
        if (jumping) {
            canvas.drawBitmap(current, canvasWidth / 10, canvasHeight - environment.getProtagonist().getRunningBitmaps().get(environment.getProtagonist().getRunningBitmaps().size()-1).getHeight() - 10 - getJumpingPosition(gameRunning), null);
        } else {
            canvas.drawBitmap(current, canvasWidth / 10, canvasHeight - environment.getProtagonist().getRunningBitmaps().get(environment.getProtagonist().getRunningBitmaps().size()-1).getHeight() - 10, null);
        }
    }

    private void drawEnemy(Canvas canvas) {
        // The last slot is null only before the first fill, by which time onDraw has set
        // canvasWidth for the spawn positions.
        if(activeEnemies[activeEnemies.length-1] == null) {
            initializeEnemies();
        }
        if(gameRunning) {
            for (int enemyIndex = 0; enemyIndex < activeEnemies.length; enemyIndex++) {
                Enemy enemy = activeEnemies[enemyIndex];
                // An enemy that is fully past the left edge is replaced. On that frame the old,
                // off-screen bitmap is still the one drawn.
                if (enemy.getPosition() <= -enemy.getBitmap().getWidth()) {
                    activeEnemies[enemyIndex] = getRandomEnemy();
                } else {
                    activeEnemies[enemyIndex].setPosition(enemy.getPosition() - INITIAL_SPEED);
                    // count is false so the collision check does not advance the running frame or
                    // the jump a second time in the same frame.
                    checkCollisionPixelPerfect(enemy, getCurrentProtagonistBitmap(false));
                }
                canvas.drawBitmap(enemy.getBitmap(), enemy.getPosition(), canvasHeight - enemy.getBitmap().getHeight() - 6, null);
            }
        } else {
            // When stopped, enemies are drawn frozen where they are.
            for (Enemy enemy : activeEnemies) {
                canvas.drawBitmap(enemy.getBitmap(), enemy.getPosition(), canvasHeight - enemy.getBitmap().getHeight() - 6, null);
            }
        }
    }

    private void checkCollisionPixelPerfect(Enemy enemy, Bitmap protagonistBitmap) {
        int protagonistXposition = canvasWidth / 10;
        int enemyXposition = enemy.getPosition();
        // Uses the same coordinates as drawDino and drawEnemy, so the tested boxes match what is
        // on screen.
        int protagoonistYposition = canvasHeight - environment.getProtagonist().getRunningBitmaps().get(environment.getProtagonist().getRunningBitmaps().size()-1).getHeight() - 10 - getJumpingPosition(false);
        int enemyYposition = canvasHeight - enemy.getBitmap().getHeight() - 6;
        Rect dinoRect = new Rect(protagonistXposition, protagoonistYposition, protagonistBitmap.getWidth() + protagonistXposition, protagonistBitmap.getHeight() + protagoonistYposition);
        Rect cactusRect = new Rect(enemyXposition, enemyYposition, enemy.getBitmap().getWidth() + enemyXposition, enemy.getBitmap().getHeight() + enemyYposition);

        // The cheap rectangle test comes first; the pixel scan runs only when the boxes overlap.
        if (Rect.intersects(dinoRect, cactusRect)) {
            if(isCollisionDetected(protagonistBitmap, enemy.getBitmap(), dinoRect, cactusRect, protagonistXposition, protagoonistYposition, enemyXposition, enemyYposition)) {
                dead();
            }
        }
    }

    private void dead() {
        // defeated selects the defeated bitmap; gameRunning false freezes scrolling and the score
        // and shows the retry button.
        gameRunning = false;
        defeated = true;
        if(gameListener != null) {
            gameListener.onPlayerDead(currentScore);
        }
    }

    private void drawRetry(Canvas canvas) {
        int wR = (canvasWidth - retryBitmap.getWidth())/2;
        int hR = (canvasHeight - retryBitmap.getHeight())/2;
        canvas.drawBitmap(retryBitmap, wR, hR, null);
    }

    /**
     *Determines if there is collision between rectDino and rectCactus, then determines if there is
     * collision between dino and cactus bitmap
     */
    public static boolean isCollisionDetected(Bitmap dino, Bitmap cactus, Rect rectDino, Rect rectCactus, int dinoXposition, int dinoYposition, int cactusXposition, int cactusYposition) {
        if(Rect.intersects(rectDino, rectCactus)) {
            // Only the overlap area is scanned. Each canvas coordinate is turned into bitmap
            // coordinates by subtracting that bitmap's top-left corner: canvas x 150 with the dino
            // at 72 reads dino column 78.
            Rect collisionBounds = getCollisionBounds(rectDino, rectCactus);
            for (int i = collisionBounds.left; i < collisionBounds.right; i++) {
                for (int j = collisionBounds.top; j < collisionBounds.bottom; j++) {
                    int sprite1Pixel = getBitmapPixel(dino, i, j, dinoXposition, dinoYposition);
                    int sprite2Pixel = getBitmapPixel(cactus, i, j, cactusXposition, cactusYposition);
                    // If both pixels are filled, there is collision
                    if (isFilled(sprite1Pixel) && isFilled(sprite2Pixel)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static int getBitmapPixel(Bitmap sprite, int i, int j, int x, int y) {
        return sprite.getPixel(i-x, j-y);
    }

    private static Rect getCollisionBounds(Rect rect1, Rect rect2) {
        // Intersection of the two rectangles. For example, (72,300,172,400) and (150,350,200,420)
        // give (150,350,172,400).
        int left = Math.max(rect1.left, rect2.left);
        int top = Math.max(rect1.top, rect2.top);
        int right = Math.min(rect1.right, rect2.right);
        int bottom = Math.min(rect1.bottom, rect2.bottom);
        return new Rect(left, top, right, bottom);
    }

    private static boolean isFilled(int pixel) {
        // Only the int 0, fully transparent black, counts as empty.
        return pixel != 0;
    }

    private void initializeEnemies() {
        for (int i=0; i<NUM_SIMULTANEOUS_ENEMIES; i++) {
            activeEnemies[i] = getRandomEnemy();
        }
    }

    @NonNull
    private Enemy getRandomEnemy() {
        Enemy enemy1;
        Enemy electedEnemy;
        // random.nextInt needs canvasWidth > 0, otherwise it throws IllegalArgumentException. The
        // default position lies in [width, 3 × width), past the right edge.
        int position = canvasWidth + random.nextInt(canvasWidth*2);
        // Slots are checked in order, and the first one that is empty or on screen decides the
        // position. An empty slot gets a random position past the right edge. A slot at position ≥
        // 0 gets the new enemy behind it, at the gap plus up to one width. At width 720 with a gap
        // of 340, slot 0 at 900 gives 1240 to 1959.
        for (int i=0; i<NUM_SIMULTANEOUS_ENEMIES; i++) {
            enemy1 = activeEnemies[i];
            electedEnemy = environment.getEnemies().get(random.nextInt(environment.getEnemies().size()));
            if (activeEnemies[i] == null) {
                position = canvasWidth + random.nextInt(canvasWidth*2);
                return new Enemy.Builder()
                        .bitmap(electedEnemy.getBitmap())
                        .position(position)
                        .build();
            } else {
                if (enemy1.getPosition() >= 0) {
                    position = enemy1.getPosition() + MIN_SPACE_BETWEEN_CACTUS + random.nextInt(canvasWidth);
                    return new Enemy.Builder()
                            .bitmap(electedEnemy.getBitmap())
                            .position(position)
                            .build();
                }
            }
        }
        // If every slot is past the left edge, the default position and a fresh random bitmap are
        // used.
        return new Enemy.Builder()
                .bitmap(environment.getEnemies().get(random.nextInt(environment.getEnemies().size())).getBitmap())
                .position(position)
                .build();
    }

    public void jump() {
        // Taps during a jump are ignored, so the arc cannot restart in mid-air.
        if (!jumping) {
            gameListener.onJumped();
            jumping = true;
            jumpPosition = 0;
        }
    }

    private int getJumpingPosition(boolean count) {
        // At the last index the jump ends and the last height is returned. With count false the
        // height is read without advancing, which keeps the collision check from stepping the
        // jump.
        if (jumpPosition >= jumpPositions.length - 1) {
            jumping = false;
        }
        else if (count) {
            ++jumpPosition;
        }
        return jumpPositions[jumpPosition];
    }

    private Bitmap getCurrentProtagonistBitmap(boolean count) {
        // defeated takes precedence over jumping, and jumping over running.
        if (defeated) {
            return environment.getProtagonist().getDefeatedBitmap();
        } else if (jumping) {
            return environment.getProtagonist().getJumpingBitmap();
        } else {
            getNextTick(count);
            // Java truncates toward zero in ((tick/2)-1)/2, so ticks 0–5 map to frame 0, 6–9 to 1,
            // 10–13 to 2 and 14–16 to 3. At least four running bitmaps are therefore needed.
            return environment.getProtagonist().getRunningBitmaps().get(((tick / 2) - 1) / 2);
        }
    }

    private void getNextTick(boolean count) {
        // The counter wraps from 16 to 0 even when count is false.
        tick = tick == 16 ? 0 : (count ? tick+1 : tick);
    }

    private void drawBackground(Canvas canvas) {
        if(gameRunning) {
            // Scrolls 2 px per frame and snaps back to 0 after one full width. The second copy
            // drawn directly after the first fills the gap.
            backgroundPosition = (backgroundPosition <= -environment.getBackground().getWidth()) ? 0 : backgroundPosition - BACKGROUND_SPEED;
        }
        canvas.drawBitmap(environment.getBackground(), backgroundPosition, 0, null);
        canvas.drawBitmap(environment.getBackground(), backgroundPosition + environment.getBackground().getWidth(), 0, null);
    }

    private void drawGround(Canvas canvas) {
        if (gameRunning) {
            // Moves at game speed, so the ground keeps pace with the enemies.
            groundPosition = (groundPosition <= -environment.getGround().getWidth()) ? 0 : groundPosition - INITIAL_SPEED;
        }
        canvas.drawBitmap(environment.getGround(), groundPosition, canvasHeight - environment.getGround().getHeight(), null);
        canvas.drawBitmap(environment.getGround(), groundPosition + environment.getGround().getWidth(), canvasHeight - environment.getGround().getHeight(), null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        random = new Random();
        surfaceHolder = holder;
        getHolder().addCallback(this);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "PressStart2P.ttf");
        // Reads getWidth() and the environment's enemies, so the view must be laid out and
        // setEnvironment already called.
        recalculateConfiguration();
        // The retry button is 60 high and 70 wide; the parameter order is height, then width.
        retryBitmap = getResizedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.retry), 60, 70);
        gameRunning = true;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        // Lets high-score changes saved elsewhere show up through onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        gameThread = new GameThread(this, 10);
        gameThread.setRunning(true);
        gameThread.start();
    }

    private void recalculateConfiguration() {
        recalculateJumpArray();
        recalculateSpeed();
        recalculateMinSpaceBetweenCactus();
        recalculateFontSize();
    }

    private void recalculateFontSize() {
        // Uses integer math: width 1080 gives 27000 / 720 = 37.
        fontSize = (getWidth()*DEFAULT_FONT_SIZE)/720;
    }

    private void recalculateJumpArray() {
        int maxHeightEnemy = BitmapUtil.getMaxHeightEnemy(environment.getEnemies());
        // Uses integer math. A tallest enemy of 110 gives master 144 and leaves the table
        // unchanged; 55 gives 72 and halves each entry, so 15 becomes 7.
        int master = Math.round(maxHeightEnemy * 144 / 110);
        for(int i=0; i<INITIAL_JUMP_POSITIONS.length; i++) {
            jumpPositions[i] = Math.round(INITIAL_JUMP_POSITIONS[i] * master / 144);
        }
    }

    private void recalculateSpeed() {
        // Width 720 gives 10 px per frame; width 1080 gives 15.
        INITIAL_SPEED = Math.round((getWidth()*10)/720);
    }

    private void recalculateMinSpaceBetweenCactus() {
        // Thirty-four jump frames times the speed is the distance an enemy travels during one full
        // jump: 340 px at speed 10.
        MIN_SPACE_BETWEEN_CACTUS = INITIAL_JUMP_POSITIONS.length * INITIAL_SPEED;
    }

    private void recalculateNumOfSimultaneousCactus() {
        NUM_SIMULTANEOUS_ENEMIES = Math.round((getWidth()*2)/720);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void gameSurfaceOnResume() {
        random = new Random();
        surfaceHolder = getHolder();
        getHolder().addCallback(this);
        gameThread = new GameThread(this, 10);
        gameThread.setRunning(true);
        gameThread.start();
        // Moving the start time back by the saved elapsed time continues the score: 30 s before
        // the pause resumes at 300.
        time = System.currentTimeMillis() - differenceTime;
    }

    public void gameSurfaceOnPause() {
        boolean retry = true;
        // Saves the elapsed time so resume can shift the start time back.
        differenceTime = System.currentTimeMillis() - time;
        gameThread.setRunning(false);
        // Retries the join after an interrupt until the thread ends, so no frame is drawn once
        // pause returns.
        while(retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateStates() {
    }

    @SuppressLint("WrongCall")
    @Override
    public void updateSurfaceView() {
        Canvas canvas = null;
        try {
            canvas = this.surfaceHolder.lockCanvas();
            // Drawing happens under the holder lock, so restartGame, which takes the same lock,
            // cannot interleave with a frame.
            synchronized (surfaceHolder) {
                updateStates();
                if (canvas != null) {
                    onDraw(canvas);
                }
            }
        } finally {
            // lockCanvas returns null when the surface is not ready or destroyed; then nothing is
            // drawn. Only a locked canvas is posted, and finally posts it even if drawing throws.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // For example, a 140 × 120 source resized to 70 wide and 60 high scales by 0.5 on both
        // axes.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public void onScreenTouched(int rawX, int rawY) {
        if(isRetryRegion(rawX, rawY)) {
            // The game thread draws and moves the enemies under this lock.
            synchronized (surfaceHolder) {
                restartGame();
            }
        }
    }

    private void restartGame() {
        // Restores the width-based speed and the gap derived from it, undoing the raises earned
        // by score.
        recalculateSpeed();
        recalculateMinSpaceBetweenCactus();
        lastScore = 0;
        // Resetting the start time makes the score count from 0 again.
        time = System.currentTimeMillis();
        gameRunning = true;
        defeated = false;
        // Allows the high-score notice to fire again in the new run.
        highScoreAchievedFirstTime = false;
        initializeEnemies();
        gameListener.onGameStarted();
    }

    private boolean isRetryRegion(int rawX, int rawY) {
        // Strict inequalities, so the button's edge pixels do not count. The centring matches
        // drawRetry.
        return rawX > (canvasWidth - retryBitmap.getWidth())/2 && rawX < (canvasWidth - retryBitmap.getWidth())/2 + retryBitmap.getWidth() && rawY > (canvasHeight-retryBitmap.getHeight())/2 && rawY < (canvasHeight-retryBitmap.getHeight())/2 + retryBitmap.getHeight();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("HIGH_SCORE_PREFERENCES")) {
            // Falls back to currentScore if the stored int is missing.
            highScore = sharedPreferences.getInt("HIGH_SCORE_PREFERENCES", currentScore);
        }
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
