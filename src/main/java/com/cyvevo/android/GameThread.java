package com.cyvevo.android;

/**
 * The game loop: while running, asks the view to draw a frame, then waits the given number of
 * milliseconds before the next one. Stopped by setRunning(false); a stopped thread is not
 * restarted, a new one is built instead.
 */
public class GameThread extends Thread {

    private GameView gameView;
    private long frameDelay;
    private volatile boolean running;

    public GameThread(GameView gameView, long frameDelay) {
        this.gameView = gameView;
        this.frameDelay = frameDelay;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            gameView.updateSurfaceView();
            try {
                sleep(frameDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

}
