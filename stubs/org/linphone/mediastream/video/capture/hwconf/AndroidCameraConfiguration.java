package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

/**
 * Stand-in for linphone's camera list (a native media stack that no registry serves): the
 * device's cameras, from Android.
 */
public class AndroidCameraConfiguration {

	public static AndroidCamera[] retrieveCameras() {
		AndroidCamera[] cameras = new AndroidCamera[Camera.getNumberOfCameras()];
		for (int id = 0; id < cameras.length; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(id, info);
			cameras[id] = new AndroidCamera(id, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation);
		}
		return cameras;
	}

	public static class AndroidCamera {
		public final int id;
		public final boolean frontFacing;
		public final int orientation;

		AndroidCamera(int id, boolean frontFacing, int orientation) {
			this.id = id;
			this.frontFacing = frontFacing;
			this.orientation = orientation;
		}
	}
}
