package org.linphone.core;

/**
 * Stand-in for linphone (a native SIP and media stack that no registry serves): one call, with
 * its state and its camera and echo settings.
 */
public class LinphoneCall {

	/** Call states, with linphone's numbers. */
	public enum State {
		IncomingReceived(1), OutgoingInit(2), OutgoingRinging(4), Connected(6), Error(12), CallEnd(13);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final String remoteAddress;
	private State state;
	private boolean cameraEnabled = true;
	/**
	 * The echo settings are only stored and never read; linphone applies both to the call's audio.
	 */
	private boolean echoCancellation;
	private boolean echoLimiter;

	LinphoneCall(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	void setState(State state) {
		this.state = state;
	}

	public State getState() {
		return state;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public boolean cameraEnabled() {
		return cameraEnabled;
	}

	public void enableCamera(boolean enabled) {
		cameraEnabled = enabled;
	}

	public void enableEchoCancellation(boolean enabled) {
		echoCancellation = enabled;
	}

	public void enableEchoLimiter(boolean enabled) {
		echoLimiter = enabled;
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return new LinphoneCallParams(cameraEnabled);
	}
}
