/*
 * Callbacks for game events: a jump, the game starting, reaching a high score, and the player's
 * death with the final score.
 */
package com.cyvevo.android;

public interface GameListener {

    void onJumped();
    void onGameStarted();
    void onHighScoreReached();
    void onPlayerDead(int score);

}
