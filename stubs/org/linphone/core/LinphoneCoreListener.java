/*
 * Only callState is declared; linphone's listener has more callbacks, such as registrationState.
 */
package org.linphone.core;

/**
 * Stand-in for linphone (a native SIP and media stack that no registry serves): told of each
 * state that a call reaches.
 */
public interface LinphoneCoreListener {

	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
}
