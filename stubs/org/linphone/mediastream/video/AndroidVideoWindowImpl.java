/*
 * Only forwards surface creation and destruction to the listener, ignoring size changes; nothing
 * is drawn, unlike linphone's window, which renders decoded video into the rendering surface.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for linphone's video window (a native media stack that no registry serves): reports
 * its rendering and preview surfaces to its listener as their holders create and destroy them.
 */
public class AndroidVideoWindowImpl {

	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

		void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	private final SurfaceView renderingSurface;
	private final SurfaceView previewSurface;
	private VideoWindowListener listener;

	public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface) {
		this.renderingSurface = renderingSurface;
		this.previewSurface = previewSurface;
	}

	public void setListener(VideoWindowListener listener) {
		this.listener = listener;
	}

	public void init() {
		renderingSurface.getHolder().addCallback(new SurfaceCallback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, renderingSurface);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
			}
		});
		previewSurface.getHolder().addCallback(new SurfaceCallback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, previewSurface);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
			}
		});
	}

	private abstract static class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}
}
