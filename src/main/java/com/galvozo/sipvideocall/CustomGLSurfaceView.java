/*
 * Adds nothing to GLSurfaceView and only passes the context to its single constructor.
 */
package com.galvozo.sipvideocall;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Surface on which the far end's video is rendered.
 */
public class CustomGLSurfaceView extends GLSurfaceView {

	public CustomGLSurfaceView(Context context) {
		super(context);
	}
}
