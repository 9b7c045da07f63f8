package org.linphone.core;

/**
 * Stand-in for linphone (a native SIP and media stack that no registry serves): a refused action.
 */
public class LinphoneCoreException extends Exception {

	public LinphoneCoreException(String message) {
		super(message);
	}
}
