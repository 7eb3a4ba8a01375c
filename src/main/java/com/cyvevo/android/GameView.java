/*
 * Lets game logic ask its view to redraw the drawing surface.
 */
package com.cyvevo.android;

public interface GameView {
    void updateSurfaceView();
}
