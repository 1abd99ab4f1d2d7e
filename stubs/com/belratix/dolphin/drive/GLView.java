// Stand-in for the GL surface: a plain View. It keeps the scene's viewport at its own size, and
// while rendering is on, requestRender() runs one scene frame (which advances billboard and
// particle timing) on the calling thread; the frame itself draws through the no-op GLWrapper.gl.
package com.belratix.dolphin.drive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GLView extends View {
    private boolean rendering = true;

    public GLView(Context context) {
        super(context);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRendering() {
        rendering = true;
        requestRender();
    }

    public void stopRendering() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void requestRender() {
        if (rendering) {
            DriveEngine.currentScene.draw();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DriveEngine.currentScene.setViewportSize(w, h);
    }
}
