package com.zalvatro.heziskined.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the 3D skin view: it takes its SkinRenderer and render mode and starts no GL
 * thread, so nothing is drawn.
 */
public class SkinGLSurfaceView extends GLSurfaceView {

    public SkinGLSurfaceView(Context context) {
        super(context);
    }

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSkinRenderer(SkinRenderer renderer, float density) {
    }

    @Override
    public void setRenderMode(int renderMode) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
