package com.cyvevo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The surface that a device gives a GLSurfaceView (the game view) and Robolectric does not: its holder
 * locks a Canvas over one Bitmap of the view's size, which keeps the last frame drawn, and locks
 * none once the surface is destroyed.
 */
@Implements(GLSurfaceView.class)
public class BitmapSurfaceViewShadow extends ShadowGLSurfaceView {

    private Bitmap frame;
    private volatile boolean destroyed;
    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return destroyed ? null : new Canvas(getFrame());
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public void destroySurface() {
        destroyed = true;
    }

    public synchronized Bitmap getFrame() {
        if (frame == null) {
            frame = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
        }
        return frame;
    }

}
