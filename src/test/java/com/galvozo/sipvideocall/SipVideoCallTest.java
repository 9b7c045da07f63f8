/*
 * Tests the SipVideoCall plugin against a single SipVideoCallService, whose LinphoneCore the tests
 * drive by hand to play the remote side. Before each test, setup binds the plugin to that service,
 * initializes it and registers an events callback. The tests then check registration, stored call
 * info, the outgoing and incoming call screens, in-call controls and hang-up. Many plugin steps
 * run on Cordova's thread pool, so the tests either wait for results or hold the pool to issue
 * several actions before any of them runs.
 */
package com.galvozo.sipvideocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.Host;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SipVideoCallTest {

	/**
	 * The test compares status codes as ordinals because PluginResult.getStatus returns an int.
	 */
	private static final int OK = PluginResult.Status.OK.ordinal();

	private final Application app = RuntimeEnvironment.getApplication();
	private SipVideoCallService service;
	private CordovaPlugin plugin;
	/**
	 * This callback receives every call-state event the plugin forwards, so events.last() is
	 * always the latest state.
	 */
	private final Host.Callback events = new Host.Callback();

	@Before
	public void launch() throws Exception {
		// Android hands each binder of the service the same running instance.
		service = Robolectric.buildService(SipVideoCallService.class).create().get();
		// Robolectric returns this binder for any bindService call aimed at the service, so the
		// plugin's bind reaches the instance that core() reads.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipVideoCallService.class),
				service.onBind(null));
		plugin = Host.plugin((CordovaActivity) Host.launch().getLocalActivityManager().getActivity("web"), "SipVideoCall");
		// initialize must run before setEventsCallback; setup then waits for the callback's first
		// result so that each test starts with events already flowing.
		call(plugin, "initialize", "[]");
		plugin.execute("setEventsCallback", new JSONArray(), events);
		Host.await(() -> !events.results.isEmpty());
	}

	/**
	 * Waits for at least one result and returns the last one, because the action may answer from
	 * the pool after execute returns.
	 */
	private static PluginResult call(CordovaPlugin plugin, String action, String args) throws Exception {
		Host.Callback callback = Host.execute(plugin, action, args);
		Host.await(() -> !callback.results.isEmpty());
		return callback.last();
	}

	/**
	 * Waits until some activity start has been recorded, pops that intent, checks its class and
	 * builds the activity from it, so the built screen gets the plugin's extras.
	 */
	private <T extends android.app.Activity> T started(Class<T> type) throws Exception {
		Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// The test calls Host.await with an always-true condition to let the new screen's start-up
		// work run before it is used.
		Host.await(() -> true);
		return activity;
	}

	private SipVideoCallActivity placeCall() throws Exception {
		call(plugin, "call", "['sip:doctor@example.org']");
		return started(SipVideoCallActivity.class);
	}

	private LinphoneCore core() {
		return service.getLinphoneCore();
	}

	private static View view(SipVideoCallActivity screen, String name) {
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	private static int drawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * The tests call this after each simulated core event and before they check the screens or the
	 * events callback.
	 */
	private void idle() throws Exception {
		Host.await(() -> true);
	}

	/** Holds the plugin's pooled work until the latch is released. */
	private CountDownLatch holdPool() {
		CountDownLatch gate = new CountDownLatch(1);
		// The pool's first task blocks on the latch, so everything submitted after it queues up
		// until countDown.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		pool.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		CordovaInterface cordova = plugin.cordova;
		// Only getThreadPool is redirected; every other CordovaInterface method is forwarded to
		// the original by reflection.
		plugin.cordova = (CordovaInterface) Proxy.newProxyInstance(CordovaInterface.class.getClassLoader(), new Class<?>[] { CordovaInterface.class },
				(proxy, method, args) -> method.getName().equals("getThreadPool") ? pool : method.invoke(cordova, args));
		return gate;
	}

	@Test
	public void setsUpRegistersAndStoresCallInfo() throws Exception {
		assertNotNull(core());
		// Omitting domain and proxy makes setCredentials answer ERROR; all four fields are needed
		// for OK.
		assertEquals(PluginResult.Status.ERROR.ordinal(), call(plugin, "setCredentials", "[{username:'ana',password:'x'}]").getStatus());
		assertEquals(OK, call(plugin, "setCredentials",
				"[{username:'ana',password:'x',domain:'example.org',proxy:'sip:proxy.example.org'}]").getStatus());
		assertEquals(OK, call(plugin, "doRegister", "[]").getStatus());
		Host.await(() -> core().getIdentity() != null);
		assertEquals("sip:ana@example.org", core().getIdentity());
		assertEquals("sip:proxy.example.org", core().getProxy());

		assertEquals(OK, call(plugin, "set_call_info", "['<b>Dra. Ruiz</b>']").getStatus());
		Host.await(() -> app.getSharedPreferences("settings", 0).contains("call_info_html"));
		assertEquals("<b>Dra. Ruiz</b>", app.getSharedPreferences("settings", 0).getString("call_info_html", null));

		// With the pool held, set_call_info with no argument is queued, and after release its
		// first and only result must be ERROR.
		CountDownLatch gate = holdPool();
		Host.Callback missing = Host.execute(plugin, "set_call_info", "[]");
		gate.countDown();
		Host.await(() -> !missing.results.isEmpty());
		assertEquals(PluginResult.Status.ERROR.ordinal(), missing.results.get(0).getStatus());
	}

	@Test
	public void actionsIssuedTogetherEachRunWithTheirOwnArguments() throws Exception {
		// A second launch yields a new plugin instance; sending setCredentials and doRegister back
		// to back checks that the registration still sees eva's values.
		CordovaPlugin unbound = Host.plugin((CordovaActivity) Host.launch().getLocalActivityManager().getActivity("web"), "SipVideoCall");
		Host.Callback credentials = Host.execute(unbound, "setCredentials", "[{username:'eva',password:'y',domain:'example.org',proxy:'p'}]");
		Host.Callback registered = Host.execute(unbound, "doRegister", "[]");
		Host.await(() -> !credentials.results.isEmpty() && !registered.results.isEmpty());
		Host.await(() -> core().getIdentity() != null);
		assertEquals("sip:eva@example.org", core().getIdentity());

		// call and set_call_info are queued together behind the latch; the remote address check
		// shows that call kept its own SIP address, not the HTML passed to the other action.
		CountDownLatch gate = holdPool();
		Host.Callback placed = Host.execute(plugin, "call", "['sip:doctor@example.org']");
		Host.execute(plugin, "set_call_info", "['<b>Dra. Ruiz</b>']");
		gate.countDown();
		started(SipVideoCallActivity.class);
		assertEquals("sip:doctor@example.org", core().getCurrentCall().getRemoteAddress());
		Host.await(() -> !placed.results.isEmpty());
	}

	@Test
	public void outgoingCallRingsConnectsAndEnds() throws Exception {
		SipVideoCallActivity screen = placeCall();
		assertEquals("sip:doctor@example.org", core().getCurrentCall().getRemoteAddress());
		// Placing a call opens the screen with the "calling" alert before the remote side does
		// anything.
		assertEquals(app.getString(string("calling")), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		core().remoteRinging();
		idle();
		// Events carry the state as text, so the test compares them against String.valueOf of the
		// plugin's constants.
		assertEquals(String.valueOf(SipVideoCall.CALL_RINGING), events.last().getMessage());

		core().remoteAnswered();
		idle();
		assertEquals(View.VISIBLE, view(screen, "videoSurface").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "videoCaptureSurface").getVisibility());
		// Answering turns the speaker on, as well as showing both video surfaces.
		assertTrue(core().isSpeakerEnabled());

		core().remoteHungUp();
		idle();
		assertEquals(View.GONE, view(screen, "videoSurface").getVisibility());
		assertEquals(View.GONE, view(screen, "videoCaptureSurface").getVisibility());
		assertEquals(String.valueOf(SipVideoCall.CALL_FINISHED), events.last().getMessage());
		// The remote hang-up hides both surfaces, reports CALL_FINISHED and finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void notFoundAndCancelCloseTheCallScreen() throws Exception {
		SipVideoCallActivity screen = placeCall();
		core().remoteNotFound();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(string("consultant_disconnected")), shadowOf(dialog).getMessage().toString());
		assertEquals(String.valueOf(SipVideoCall.CALL_USER_NOT_FOUND), events.last().getMessage());
		// The negative button of the not-found dialog closes the call screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());

		// Cancelling the "calling" alert before any answer ends the call in the core, leaving no
		// current call, and closes the screen.
		screen = placeCall();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(core().getCurrentCall());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void incomingCallIsAcceptedOrRejectedFromItsPage() throws Exception {
		// incomingCall makes the core report IncomingReceived, which the service turns into an
		// IncomingCallActivity start.
		core().incomingCall("sip:paciente@example.org");
		IncomingCallActivity incoming = started(IncomingCallActivity.class);
		assertEquals("file:///android_asset/www/galvozo_incoming_call.html", shadowOf(Host.webView(incoming)).getLastLoadedUrl());
		CordovaPlugin page = Host.plugin(incoming, "SipVideoCall");
		Host.Callback pageEvents = new Host.Callback();
		// The incoming page gets its own plugin instance, which needs its own events callback
		// before acceptCall.
		page.execute("setEventsCallback", new JSONArray(), pageEvents);
		Host.await(() -> !pageEvents.results.isEmpty());
		Host.execute(page, "acceptCall", "[]");
		SipVideoCallActivity screen = started(SipVideoCallActivity.class);
		assertTrue(incoming.isFinishing());
		assertEquals(View.VISIBLE, view(screen, "videoSurface").getVisibility());

		// The first call is hung up before the second incoming call so that the core has only one
		// current call.
		core().remoteHungUp();
		core().incomingCall("sip:paciente@example.org");
		IncomingCallActivity second = started(IncomingCallActivity.class);
		// rejectCall declines the call the core reports as current and closes the incoming screen.
		call(Host.plugin(second, "SipVideoCall"), "rejectCall", "[]");
		Host.await(second::isFinishing);
		assertNull(core().getCurrentCall());
	}

	@Test
	public void inCallControlsChangeTheCallOnlyDuringOne() throws Exception {
		SipVideoCallActivity screen = placeCall();
		core().remoteAnswered();
		idle();

		// Each control toggles: the first click turns the feature off with a toast and an off
		// icon, and the second click restores it.
		view(screen, "microButton").performClick();
		assertTrue(core().isMicMuted());
		assertEquals(app.getString(string("micro_mute_off")), ShadowToast.getTextOfLatestToast());
		assertEquals(drawable(app, "icon_micro_off"), shadowOf(view(screen, "microButton").getBackground()).getCreatedFromResId());
		view(screen, "microButton").performClick();
		assertFalse(core().isMicMuted());

		view(screen, "videoButton").performClick();
		assertFalse(core().getCurrentCall().cameraEnabled());
		assertEquals(app.getString(string("video_off")), ShadowToast.getTextOfLatestToast());
		assertEquals(drawable(app, "icon_video_off"), shadowOf(view(screen, "videoButton").getBackground()).getCreatedFromResId());
		view(screen, "videoButton").performClick();
		assertTrue(core().getCurrentCall().cameraEnabled());

		// The settings dialog maps the seek bars straight through: volume 3 gives playback gain 3
		// and voice-call stream volume 3, and gain 7 gives microphone gain 7.
		view(screen, "settingsButton").performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		SeekBar volume = (SeekBar) settings.findViewById(screen.getResources().getIdentifier("audioVolumeSeekBar", "id", screen.getPackageName()));
		SeekBar gain = (SeekBar) settings.findViewById(screen.getResources().getIdentifier("audioGainSeekBar", "id", screen.getPackageName()));
		volume.setProgress(3);
		gain.setProgress(7);
		assertEquals(3f, core().getPlaybackGain(), 0);
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(7f, core().getMicrophoneGain(), 0);

		view(screen, "videoEndcallButton").performClick();
		idle();
		assertNull(core().getCurrentCall());
		assertTrue(screen.isFinishing());
		// Once the call has ended, the microphone button no longer mutes, so the controls only act
		// while a call is current.
		view(screen, "microButton").performClick();
		assertFalse(core().isMicMuted());

		SipVideoCallActivity next = placeCall();
		core().remoteAnswered();
		idle();
		// endCall from the plugin closes the call screen, just as the on-screen end button does.
		assertEquals(OK, call(plugin, "endCall", "[]").getStatus());
		idle();
		assertTrue(next.isFinishing());
	}

	/**
	 * Resolves a string resource by name at run time, as the screen lookups do.
	 */
	private int string(String name) {
		return app.getResources().getIdentifier(name, "string", app.getPackageName());
	}
}
