package org.linphone.core;

/**
 * Stand-in for linphone (a native SIP and media stack that no registry serves): the media
 * parameters of a call.
 */
public class LinphoneCallParams {

	private boolean videoEnabled;
	private int audioBandwidth;

	LinphoneCallParams(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	public void setVideoEnabled(boolean videoEnabled) {
		this.videoEnabled = videoEnabled;
	}

	public void setAudioBandwidth(int audioBandwidth) {
		// Only stored; linphone applies it to the audio.
		this.audioBandwidth = audioBandwidth;
	}
}
