/*
 * Keeps one LinphoneCore per service and hands the service itself to bound clients through
 * ServiceBinder.getService, so the plugin and the call screens all drive the same core. The calls
 * have to run in order: setUpLinphone creates the core, setCredentials stores the four values, and
 * doRegister passes them to the core. The core reports back through callState, which turns each
 * state into an app-local broadcast carrying the numeric state value. An incoming call also opens
 * a screen. The events callback and web view are only held here for callers to set and read back.
 */
package com.galvozo.sipvideocall;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * Bound service that owns the linphone core, shared by the SipVideoCall plugin and the call
 * screen. Each call state goes to the call screen as a NEW_EVENT_ACTION broadcast; an incoming
 * call starts IncomingCallActivity.
 */
public class SipVideoCallService extends Service implements LinphoneCoreListener
{
	public class ServiceBinder extends Binder
	{
		public SipVideoCallService getService()
		{
			return SipVideoCallService.this;
		}
	}

	/**
	 * There is one binder per service instance, so every onBind returns the same object and every
	 * client reaches this same service.
	 */
	private final IBinder binder = new ServiceBinder();
	private LinphoneCore linphoneCore;
	private String username;
	private String password;
	private String domain;
	private String proxy;
	private CallbackContext eventsCallback;
	private CordovaWebView webView;

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	public void setUpLinphone()
	{
		// The null check stops repeated setup from replacing a core that already holds a
		// registration or a call.
		if (linphoneCore == null)
			linphoneCore = new LinphoneCore(this);
	}

	public void setCredentials(String username, String password, String domain, String proxy)
	{
		this.username = username;
		this.password = password;
		this.domain = domain;
		this.proxy = proxy;
	}

	public void doRegister()
	{
		// linphoneCore stays null until setUpLinphone has run, and all four credentials stay null
		// until setCredentials has run.
		linphoneCore.register(username, password, domain, proxy);
	}

	public void doCall(String address)
	{
		linphoneCore.invite(address);
	}

	public void rejectCall()
	{
		// Acts on whichever call the core reports as current, not on a call the caller picks;
		// endCall works the same way.
		linphoneCore.declineCall(linphoneCore.getCurrentCall());
	}

	public void endCall()
	{
		linphoneCore.terminateCall(linphoneCore.getCurrentCall());
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message)
	{
		Intent event = new Intent("NEW_EVENT_ACTION");
		// setPackage limits delivery to receivers inside this app.
		event.setPackage(getPackageName());
		event.putExtra("method", "onCallState");
		// Only the state's numeric value goes out; the call object and the message are not added
		// to the event.
		event.putExtra("state", state.value());
		sendBroadcast(event);

		if (state == LinphoneCall.State.IncomingReceived)
		{
			Intent incoming = new Intent(this, IncomingCallActivity.class);
			// A Service has no task of its own, so starting an activity from one needs
			// FLAG_ACTIVITY_NEW_TASK.
			incoming.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(incoming);
		}
	}

	public LinphoneCore getLinphoneCore()
	{
		return linphoneCore;
	}

	public CallbackContext getEventsCallback()
	{
		return eventsCallback;
	}

	public void setEventsCallback(CallbackContext eventsCallback)
	{
		this.eventsCallback = eventsCallback;
	}

	public CordovaWebView getWebView()
	{
		return webView;
	}

	public void setWebView(CordovaWebView webView)
	{
		this.webView = webView;
	}
}
