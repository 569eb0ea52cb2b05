/*
 * A GLSurfaceView whose renderer passes the surface size and every frame to the engine, on the GL
 * thread.
 */
package com.brivitor.piratesjourney.utils.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLES 2 surface that the engine draws on.
 */
public class GL2JNIView extends GLSurfaceView {
	public GL2JNIView(Context context) {
		super(context);
		// Must come before setRenderer, which fixes the EGL setup; this line requests a GLES 2
		// context.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer());
	}

	private static class Renderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		/**
		 * Runs on the GL thread after creation and after every size change, so the engine's init
		 * sees each new width and height.
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GL2JNILib.init(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			GL2JNILib.step();
		}
	}
}
