/*
 * Call states change and reach the listener at once, inside the method that causes them, whereas
 * linphone delivers them later from its iterate() loop.
 */
package org.linphone.core;

/**
 * Stand-in for linphone's core (a native SIP and media stack that drives the camera, microphone
 * and a SIP server, and that no registry serves). It keeps the state that the app sets and moves
 * calls as linphone does, telling the listener of each state. What a SIP server would bring comes
 * from the methods under "Remote side", which a test or a run calls.
 */
public class LinphoneCore {

	private final LinphoneCoreListener listener;
	private LinphoneCall currentCall;
	private String identity;
	private String proxy;
	private boolean micMuted;
	private float playbackGain;
	private float microphoneGain;
	private boolean speakerEnabled;
	private int videoDevice;
	private int deviceRotation;
	private Object previewWindow;
	private Object videoWindow;

	public LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
	}

	private void report(LinphoneCall call, LinphoneCall.State state) {
		call.setState(state);
		if (state == LinphoneCall.State.Error || state == LinphoneCall.State.CallEnd)
			currentCall = null;
		listener.callState(this, call, state, state.name());
	}

	/** Registers "sip:username@domain" at the proxy. */
	public void register(String username, String password, String domain, String proxy) {
		// Only the identity and proxy are stored: no REGISTER goes out and no registration state
		// is reported.
		this.identity = "sip:" + username + "@" + domain;
		this.proxy = proxy;
	}

	public String getIdentity() {
		return identity;
	}

	public String getProxy() {
		return proxy;
	}

	public LinphoneCall invite(String address) {
		currentCall = new LinphoneCall(address);
		report(currentCall, LinphoneCall.State.OutgoingInit);
		return currentCall;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (call == null || call != currentCall)
			throw new LinphoneCoreException("No call to accept");
		report(call, LinphoneCall.State.Connected);
	}

	public void terminateCall(LinphoneCall call) {
		if (call != null && call == currentCall)
			report(call, LinphoneCall.State.CallEnd);
	}

	public void declineCall(LinphoneCall call) {
		terminateCall(call);
	}

	public LinphoneCall getCurrentCall() {
		return currentCall;
	}

	/** Media are not negotiated here. */
	public int updateCall(LinphoneCall call, LinphoneCallParams params) {
		return 0;
	}

	public boolean isMicMuted() {
		return micMuted;
	}

	public void muteMic(boolean muted) {
		micMuted = muted;
	}

	public void setPlaybackGain(float gain) {
		playbackGain = gain;
	}

	public float getPlaybackGain() {
		return playbackGain;
	}

	public void setMicrophoneGain(float gain) {
		microphoneGain = gain;
	}

	public float getMicrophoneGain() {
		return microphoneGain;
	}

	public void enableSpeaker(boolean enabled) {
		// Stores the flag only, unlike linphone, where this switches audio output to the speaker.
		speakerEnabled = enabled;
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	public int getVideoDevice() {
		return videoDevice;
	}

	public void setVideoDevice(int id) {
		videoDevice = id;
	}

	public void setDeviceRotation(int rotation) {
		deviceRotation = rotation;
	}

	public void setPreviewWindow(Object window) {
		previewWindow = window;
	}

	public void setVideoWindow(Object window) {
		videoWindow = window;
	}

	// Remote side: what a SIP server would bring.

	public LinphoneCall incomingCall(String from) {
		currentCall = new LinphoneCall(from);
		report(currentCall, LinphoneCall.State.IncomingReceived);
		return currentCall;
	}

	public void remoteRinging() {
		report(currentCall, LinphoneCall.State.OutgoingRinging);
	}

	public void remoteAnswered() {
		report(currentCall, LinphoneCall.State.Connected);
	}

	public void remoteNotFound() {
		report(currentCall, LinphoneCall.State.Error);
	}

	public void remoteHungUp() {
		report(currentCall, LinphoneCall.State.CallEnd);
	}
}
