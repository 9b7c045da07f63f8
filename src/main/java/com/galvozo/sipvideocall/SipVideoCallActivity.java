/*
 * Runs the full-screen video call screen. On creation it registers a receiver for call events,
 * wires the buttons, shows a waiting dialog and binds to SipVideoCallService. When the binding
 * completes, the activity takes the service's LinphoneCore and Cordova events callback, builds the
 * video surfaces, and then either answers the current call or dials the address passed in the
 * intent. Later call state changes arrive as broadcasts and pass through ServiceReceiver into
 * onCallState, which switches dialogs, shows or hides the video areas and reports events back to
 * Cordova. The order the code needs is binding first, then any button or event handling that
 * touches the core.
 */
package com.galvozo.sipvideocall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

/**
 * Every layout, view id, string and drawable is resolved by name with getIdentifier against the
 * application package. Each name used here must therefore exist in the host app's resources,
 * because getIdentifier returns 0 for a name it cannot find.
 */
public class SipVideoCallActivity extends Activity {
	private Dialog audioSettingsDialog;
	/**
	 * Only one call dialog is held at a time, in this order: the waiting dialog from setUpUi, the
	 * calling dialog, then the disconnected dialog. Each replacement dismisses the previous dialog
	 * first.
	 */
	private AlertDialog callDialog;
	private SurfaceView videoView;
	private SurfaceView captureView;
	private AndroidVideoWindowImpl androidVideoWindowImpl;
	/**
	 * Set once in onServiceConnected from the bound service and null before that, which is why
	 * onConfigurationChanged and the surface-destroyed callback test it.
	 */
	private LinphoneCore linphoneCore;
	/**
	 * Last value picked on the gain seek bar, starting at 1. It is written back into the bar each
	 * time the settings dialog opens.
	 */
	private int microphoneGain = 1;
	/**
	 * Read from the intent extra. A value of 1 makes onServiceConnected answer the current call;
	 * any other value, including the default 0 when the extra is missing, places an outgoing call
	 * to toSipAddress.
	 */
	private int incomingCall;
	protected SipVideoCallService sipVideoCallService;
	private ServiceReceiver serviceReceiver;
	protected CordovaWebView webView;
	/**
	 * Callback obtained from the service. Every result sent on it sets keep-callback, so the same
	 * callback keeps receiving later events.
	 */
	protected CallbackContext eventsCallback;
	protected String publicIP = null;
	private String toSipAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags keep the screen on, show the activity over the lock screen, wake the display
		// and dismiss the keyguard, so the call screen is usable on a locked device.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD,
				LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD);
	
		setContentView(getApplicationContext().getResources()
				.getIdentifier("activity_call", "layout", getApplicationContext().getPackageName()));
		serviceReceiver = new ServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NEW_EVENT_ACTION");
		// From Android 13 the overload with RECEIVER_NOT_EXPORTED is used, so the receiver only
		// gets broadcasts from this app. Older releases lack that overload and use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			SipVideoCallActivity.this.registerReceiver(serviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			SipVideoCallActivity.this.registerReceiver(serviceReceiver, intentFilter);
		}
		
		// Used only on the outgoing path in onServiceConnected; it is null when the extra is
		// absent.
		toSipAddress = getIntent().getStringExtra("toSipAddress");
		
		incomingCall = getIntent().getIntExtra("incomingCall", 0);

		// The UI is built before binding, so the waiting dialog is already on screen while the
		// service connects.
		setUpUi();
		doBindSipVideoCallService();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the receiver and the binding made in onCreate; both calls expect those
		// registrations to still be in place.
		unregisterReceiver(serviceReceiver);
		unbindService(sipVideoCallServiceConnection);
		super.onDestroy();
	}
	
	/**
	 * The back key is swallowed, so the screen can only be left through cancelCall, the close
	 * button of the disconnected dialog, or the end-of-call state.
	 */
	@Override
	public void onBackPressed() {
		//Do nothing 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rotation is updated first, then the current call is updated so it uses the new
		// orientation. Before the service connects there is no core yet; setupVideo sets the
		// rotation then.
		if (linphoneCore == null)
			return;
		setDeviceRotation();
		if (linphoneCore.getCurrentCall() != null)
			linphoneCore.updateCall(linphoneCore.getCurrentCall(), null);
	}

	/**
	 * Attaches each button to its handler. The handlers read linphoneCore directly, so they act
	 * only as intended once the service has connected.
	 */
	private void setUpUi() {
		Button settingsButton = (Button) findViewById(getApplicationContext().getResources()
				.getIdentifier("settingsButton", "id", getApplicationContext().getPackageName()));
		settingsButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		onSettingsButtonClick();
	        }
		});
		
		Button buttonEnd = (Button) findViewById(getApplicationContext().getResources()
				.getIdentifier("videoEndcallButton", "id", getApplicationContext().getPackageName()));
		buttonEnd.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		endCall();
	        }
		});
				
		Button microButton = (Button) findViewById(getApplicationContext().getResources()
				.getIdentifier("microButton", "id", getApplicationContext().getPackageName()));
		microButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		onMicroButtonClick();
	        }
		});
		
		Button videoButton = (Button) findViewById(getApplicationContext().getResources()
				.getIdentifier("videoButton", "id", getApplicationContext().getPackageName()));
		videoButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		onVideoButtonClick();
	        }
		});

		// The waiting dialog has no buttons and ignores outside touches. It stays up until
		// showCallingDialog or onCallState dismisses it.
		callDialog = new AlertDialog.Builder(SipVideoCallActivity.this)
		         .setMessage("Preparando llamada")
		         .show();
				callDialog.setCanceledOnTouchOutside(false);
	}
	
	protected void onSettingsButtonClick() {
		// A new dialog is built on every click and inflated from the "settings" layout. The seek
		// bars are looked up inside this dialog, not in the activity.
		audioSettingsDialog = new Dialog(this);
		audioSettingsDialog.setTitle(getApplicationContext().getResources()
				.getIdentifier("settings", "string", getApplicationContext().getPackageName()));
		audioSettingsDialog.setContentView(getApplicationContext().getResources()
				.getIdentifier("settings", "layout", getApplicationContext().getPackageName()));
		
		audioSettingsDialog.show();
		// Listeners are attached before the initial values are set. Because of this, the
		// setProgress calls in setAudioConfiguration can fire them and reapply the current volume
		// and the saved gain to the core.
		setUpAudioOnChangeActions(audioSettingsDialog);
		setAudioConfiguration(audioSettingsDialog);
	}
    
    private void setUpAudioOnChangeActions(Dialog audioSettingsDialog) {
    	SeekBar volumeSeekBar = (SeekBar) audioSettingsDialog.findViewById(getApplicationContext().getResources()
				.getIdentifier("audioVolumeSeekBar", "id", getApplicationContext().getPackageName()));
    	volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// One progress value drives both the core's playback gain and the system
				// voice-call stream volume. The bar's range is therefore the stream's volume
				// steps, as set in setAudioConfiguration.
				linphoneCore.setPlaybackGain(progress);
				
				AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
			}
		});
    	
    	SeekBar gainSeekBar = (SeekBar) audioSettingsDialog.findViewById(getApplicationContext().getResources()
				.getIdentifier("audioGainSeekBar", "id", getApplicationContext().getPackageName()));
    	gainSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stored so that reopening the settings shows the last gain rather than the
				// default of 1.
				microphoneGain = progress;
				linphoneCore.setMicrophoneGain(progress);
			}
		});
    }
    
    private void setAudioConfiguration(Dialog audioSettingsDialog) {
    	SeekBar volumeSeekBar = (SeekBar) audioSettingsDialog.findViewById(getApplicationContext().getResources()
				.getIdentifier("audioVolumeSeekBar", "id", getApplicationContext().getPackageName()));
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Integer volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// The bar runs from 0 to the stream's maximum index. For example, with a maximum of 5,
		// each step of the bar is one volume index.
		volumeSeekBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		volumeSeekBar.setProgress(volume);
		
		SeekBar gainSeekBar = (SeekBar) audioSettingsDialog.findViewById(getApplicationContext().getResources()
				.getIdentifier("audioGainSeekBar", "id", getApplicationContext().getPackageName()));
		gainSeekBar.setProgress(microphoneGain);
    }
    
    /**
     * Toggles the local camera of the current call and updates the button icon and a toast to
     * match. It does nothing when there is no current call.
     */
    protected void onVideoButtonClick() {
    	LinphoneCall currentCall = linphoneCore.getCurrentCall();
		Button videoButton = (Button) findViewById(getApplicationContext().getResources()
				.getIdentifier("videoButton", "id", getApplicationContext().getPackageName()));
				
        if (currentCall != null) {
        	if (currentCall.cameraEnabled()) {
        		currentCall.enableCamera(false);
        		// With the camera off, the preview area shows the no_video drawable as its
        		// background.
        		captureView.setBackgroundResource(getApplicationContext().getResources()
        				.getIdentifier("no_video", "drawable", getApplicationContext().getPackageName()));
        		videoButton.setBackgroundResource(getApplicationContext().getResources()
        				.getIdentifier("icon_video_off", "drawable", getApplicationContext().getPackageName()));
        		
        		Toast.makeText(getApplicationContext(), 
        				getString(getApplicationContext().getResources()
        	        			.getIdentifier("video_off", "string", getApplicationContext().getPackageName())), 
        	        		Toast.LENGTH_SHORT).show();
        	}
        	else {
            	currentCall.enableCamera(true);
            	videoButton.setBackgroundResource(getApplicationContext().getResources()
        				.getIdentifier("icon_video_on", "drawable", getApplicationContext().getPackageName()));
            	
            	Toast.makeText(getApplicationContext(), 
            			getString(getApplicationContext().getResources()
            	        			.getIdentifier("video_on", "string", getApplicationContext().getPackageName())), 
            	        		Toast.LENGTH_SHORT).show();
        	}
        }
    }
    
    /**
     * Moves to the next camera in the device's camera list and refreshes the current call and the
     * preview window.
     */
    protected void onSwitchCameraButtonClick() {
    	try {
            	int videoDeviceId = linphoneCore.getVideoDevice();
        	
        		// The index wraps around. With two cameras, device 1 becomes (1 + 1) % 2 = 0, and
        		// device 0 becomes 1.
        		videoDeviceId = (videoDeviceId + 1) % AndroidCameraConfiguration.retrieveCameras().length;
    			linphoneCore.setVideoDevice(videoDeviceId);
    		
        		LinphoneCall lCall = linphoneCore.getCurrentCall();
        		LinphoneCallParams params = lCall.getCurrentParamsCopy();
        		params.setVideoEnabled(true);
        		params.setAudioBandwidth(0);
        		linphoneCore.updateCall(lCall, null);
        		
        		// The preview window is attached again after the device change so the new camera's
        		// frames are shown.
        		if (captureView != null) {
        			linphoneCore.setPreviewWindow(captureView);
        		}
        }
        catch (ArithmeticException ae) {}
    }
    
    /**
     * Flips the microphone mute state based on the core's current state and sets the icon to
     * match. It does nothing without a current call.
     */
    protected void onMicroButtonClick() {
    	LinphoneCall currentCall = linphoneCore.getCurrentCall();
		Button microButton = (Button) findViewById(getApplicationContext().getResources()
				.getIdentifier("microButton", "id", getApplicationContext().getPackageName()));
				
        if (currentCall != null) {
        	if (linphoneCore.isMicMuted()) {
        		linphoneCore.muteMic(false);
        		microButton.setBackgroundResource(getApplicationContext().getResources()
        				.getIdentifier("icon_micro_on", "drawable", getApplicationContext().getPackageName()));
        		
        		Toast.makeText(getApplicationContext(), 
        				getString(getApplicationContext().getResources()
        	        			.getIdentifier("micro_mute_on", "string", getApplicationContext().getPackageName())), 
        	        		Toast.LENGTH_SHORT).show();
        	}
        	else {
        		linphoneCore.muteMic(true);
        		microButton.setBackgroundResource(getApplicationContext().getResources()
        				.getIdentifier("icon_micro_off", "drawable", getApplicationContext().getPackageName()));
        		
        		Toast.makeText(getApplicationContext(), 
        				getString(getApplicationContext().getResources()
        	        			.getIdentifier("micro_mute_off", "string", getApplicationContext().getPackageName())), 
        	        		Toast.LENGTH_SHORT).show();
        	}
        }
    }
    
    /**
     * Replaces the waiting dialog with one whose cancel button calls cancelCall. This is the
     * dialog shown while the outgoing call is in progress.
     */
    private void showCallingDialog() {
    	callDialog.dismiss();
    	 callDialog = new AlertDialog.Builder(SipVideoCallActivity.this)
	        .setNegativeButton(
	        		getApplicationContext().getResources()
            			.getIdentifier("cancel", "string", getApplicationContext().getPackageName()), 
            			new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int which) {
		    				cancelCall();
		            }
		        })
	        .setMessage(getString(getApplicationContext().getResources()
        			.getIdentifier("calling", "string", getApplicationContext().getPackageName())))
	        .show();
    	 callDialog.setCanceledOnTouchOutside(false);
    }

	/**
	 * Terminates any current call and closes the activity at once. endCall, by contrast, leaves
	 * closing to the end-of-call state in onCallState.
	 */
	protected void cancelCall() {
		if (linphoneCore.getCurrentCall() != null) {
			linphoneCore.terminateCall(linphoneCore.getCurrentCall());
		}
		finish();
	}
	
	/**
	 * Only asks the core to terminate. The activity stays open until onCallState receives the
	 * state that calls finish.
	 */
	protected void endCall() {
		if (linphoneCore.getCurrentCall() != null) {
			linphoneCore.terminateCall(linphoneCore.getCurrentCall());
		}
	}

	/**
	 * Sets the rotation first, then creates the remote and preview surfaces and hands them to
	 * AndroidVideoWindowImpl. Its listener connects the core's video and preview windows as the
	 * surfaces become ready and disconnects them when they are destroyed. Finally the surfaces are
	 * added to the layout containers.
	 */
	private void setupVideo() {
		setDeviceRotation();
		
		videoView = new CustomGLSurfaceView(getApplicationContext());
		captureView = new SurfaceView(getApplicationContext());
		// Z-order is set before the views are added to the layout, which is when a SurfaceView
		// applies it.
		fixZOrder(videoView, captureView);
		
		androidVideoWindowImpl = new AndroidVideoWindowImpl(videoView, captureView);
		androidVideoWindowImpl.setListener(new AndroidVideoWindowImpl.VideoWindowListener() {
			@Override
			public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
				linphoneCore.setVideoWindow(vw);
				// videoView is replaced by the surface that actually renders. The field always
				// points to the surface reported ready.
				videoView = surface;
			}
			
			@Override
			public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				if (linphoneCore != null) {
					linphoneCore.setVideoWindow(null);
				}
			}
			
			@Override
			public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
				captureView = surface;
				linphoneCore.setPreviewWindow(captureView);
			}
			
			@Override
			public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				linphoneCore.setPreviewWindow(null);
			}
		});
		
		// init runs before the views are attached, so the listener is in place when the surfaces
		// are created.
		androidVideoWindowImpl.init();
		
		RelativeLayout videoSurfaceLayout = (RelativeLayout) findViewById(getApplicationContext().getResources()
				.getIdentifier("videoSurface", "id", getApplicationContext().getPackageName()));
		videoSurfaceLayout.addView(videoView);
		
		RelativeLayout videoCaptureSurfaceLayout = (RelativeLayout) findViewById(getApplicationContext().getResources()
				.getIdentifier("videoCaptureSurface", "id", getApplicationContext().getPackageName()));
		videoCaptureSurfaceLayout.addView(captureView);
	}
	
	/**
	 * Puts the remote video underneath and the preview above it as a media overlay, so the small
	 * preview stays visible over the remote image.
	 */
	private void fixZOrder(SurfaceView video, SurfaceView preview) {
		video.setZOrderOnTop(false);
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true);
	}

	/* Service Binding - Forma de comunicarse con un servicio */
	void doBindSipVideoCallService() {
		// BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later,
		// not during this call.
		bindService(new Intent(getApplicationContext(), SipVideoCallService.class), sipVideoCallServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public ServiceConnection sipVideoCallServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Everything the activity needs from the service is copied here. This is the point
			// from which linphoneCore and eventsCallback can be used.
			sipVideoCallService = ((SipVideoCallService.ServiceBinder) binder).getService();
			linphoneCore = sipVideoCallService.getLinphoneCore();
			webView = sipVideoCallService.getWebView();
			eventsCallback = sipVideoCallService.getEventsCallback();

			// The surfaces and rotation are prepared before the call is answered or placed, so the
			// core already has its windows when media starts.
			setupVideo();
			if (incomingCall == 1)
				try {
					linphoneCore.acceptCall(linphoneCore.getCurrentCall());
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
					// The call could not be answered: leave the screen as the cancel button does.
					cancelCall();
				}
			else
				sipVideoCallService.doCall(toSipAddress);
		}

		public void onServiceDisconnected(ComponentName className) {
			// Only the service reference is cleared. linphoneCore and eventsCallback keep their
			// last values.
			sipVideoCallService = null;
		}
	};
	
	/**
	 * Handles the state numbers sent through ServiceReceiver and ignores any value that has no
	 * case. UI work is posted with runOnUiThread so it runs on the main thread whichever thread
	 * calls this method.
	 */
	public void onCallState(int state) {
		switch (state) {
		// Swaps the waiting dialog for the cancellable calling dialog.
		case 2:
			runOnUiThread(new Runnable() {
				public void run() {
					showCallingDialog();
				}
			});
			break;
		case 4:
			// Reports CALL_RINGING to Cordova without touching the UI.
			PluginResult ringing = new PluginResult(PluginResult.Status.OK, SipVideoCall.CALL_RINGING);
			ringing.setKeepCallback(true);
			eventsCallback.sendPluginResult(ringing);
			break;
		case 6:
			// Turns on the camera, echo cancellation and echo limiter for the current call, then
			// routes audio. Output goes to the speaker unless a wired headset is plugged in.
			LinphoneCall call = linphoneCore.getCurrentCall();
			call.enableCamera(true);
			call.enableEchoCancellation(true);
			call.enableEchoLimiter(true);

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.isWiredHeadsetOn()) {
				linphoneCore.enableSpeaker(false);
			} else {
				linphoneCore.enableSpeaker(true);
			}

			runOnUiThread(new Runnable() {
				public void run() {
					// Dismisses whichever dialog is showing and reveals both video areas.
					callDialog.dismiss();

					View videoSurface = findViewById(getApplicationContext().getResources()
							.getIdentifier("videoSurface", "id", getApplicationContext().getPackageName()));
					View videoCaptureSurface = findViewById(getApplicationContext().getResources()
							.getIdentifier("videoCaptureSurface", "id", getApplicationContext().getPackageName()));

					videoCaptureSurface.setVisibility(View.VISIBLE);
					videoSurface.setVisibility(View.VISIBLE);
				}
			});
			break;
		// Replaces the current dialog with a disconnected message whose close button finishes the
		// activity, and reports CALL_USER_NOT_FOUND to Cordova.
		case 12:
			runOnUiThread(new Runnable() {
				public void run() {
					callDialog.dismiss();
					callDialog = new AlertDialog.Builder(SipVideoCallActivity.this)
							.setNegativeButton(getApplicationContext().getResources().getIdentifier("close", "string", getApplicationContext().getPackageName()),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									})
							.setMessage(
									getString(getApplicationContext().getResources().getIdentifier("consultant_disconnected", "string",
											getApplicationContext().getPackageName()))).show();
					callDialog.setCanceledOnTouchOutside(false);
					
					PluginResult error = new PluginResult(PluginResult.Status.OK, SipVideoCall.CALL_USER_NOT_FOUND);
		    	   	error.setKeepCallback(true);
		    	   	eventsCallback.sendPluginResult(error);
				}
			});
			break;
		// Hides both video areas, reports CALL_FINISHED, then finishes the activity. This is the
		// path by which endCall eventually closes the screen.
		case 13: 
    		runOnUiThread(new Runnable() {
	   			 public void run() {
	   				View videoSurface = findViewById(getApplicationContext().getResources()
	   						.getIdentifier("videoSurface", "id", getApplicationContext().getPackageName()));
	   				View videoCaptureSurface = findViewById(getApplicationContext().getResources()
	   						.getIdentifier("videoCaptureSurface", "id", getApplicationContext().getPackageName()));
	   				
	   				videoCaptureSurface.setVisibility(View.GONE);
	   				videoSurface.setVisibility(View.GONE);
	   				
	   				PluginResult error = new PluginResult(PluginResult.Status.OK, SipVideoCall.CALL_FINISHED);
	   	    	   	error.setKeepCallback(true);
	   	    	   	eventsCallback.sendPluginResult(error);
	   	    	   	
	   	    	   	finish();
	   			 }
	   		});
			break;
		}
	}
	
	/**
	 * Maps the display's rotation constant to degrees for the core. For example, ROTATION_90 gives
	 * 90. It needs linphoneCore to be set.
	 */
	private void setDeviceRotation() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				linphoneCore.setDeviceRotation(0);
				break;
			case Surface.ROTATION_90:
				linphoneCore.setDeviceRotation(90);
				break;
			case Surface.ROTATION_180:
				linphoneCore.setDeviceRotation(180);
				break;
			case Surface.ROTATION_270:
				linphoneCore.setDeviceRotation(270);
				break;
		}
	}
	
	/**
	 * Receives the app's NEW_EVENT_ACTION broadcasts. Only those whose "method" extra equals
	 * "onCallState" are handled; all others are ignored.
	 */
	private class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String currentMethod = intent.getStringExtra("method");
        	
        	if ("onCallState".equals(currentMethod)) {
        		// A missing "state" extra reads as 0, which matches no case in onCallState and so
        		// has no effect.
        		int state = intent.getIntExtra("state", 0);
        		onCallState(state);
        	}
        }
    }
}
