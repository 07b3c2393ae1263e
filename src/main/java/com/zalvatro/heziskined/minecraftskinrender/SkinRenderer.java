package com.zalvatro.heziskined.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.util.EnumSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the 3D skin renderer: it keeps the skin, the visible parts and the animation flag
 * the screens set, and draws nothing.
 */
public class SkinRenderer implements GLSurfaceView.Renderer {

    public final Model model = new Model();

    private Bitmap skin;

    public SkinRenderer(Context context, int modelResId, boolean unused) {
    }

    public void updateSkin(Bitmap skin) {
        this.skin = skin;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    /** The character: which parts show and whether it moves. */
    public static class Model {

        private final EnumSet<BodyPart> visibleParts = EnumSet.allOf(BodyPart.class);

        private boolean animating;

        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        public void showAllParts() {
            visibleParts.addAll(EnumSet.allOf(BodyPart.class));
        }

        public void setPartVisible(BodyPart part, boolean visible) {
            if (visible) {
                visibleParts.add(part);
            } else {
                visibleParts.remove(part);
            }
        }

        public void refresh() {
        }
    }
}
