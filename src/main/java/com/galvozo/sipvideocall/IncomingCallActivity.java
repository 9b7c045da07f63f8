/*
 * Full-screen Cordova activity for an incoming call that loads the bundled incoming-call page.
 */
package com.galvozo.sipvideocall;

import android.os.Bundle;
import android.view.WindowManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class IncomingCallActivity extends CordovaActivity 
{
    CordovaWebView cwv;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Set before super.onCreate, so the window turns the screen on and shows over the lock
		// screen. Passing the same value as flags and mask sets these four bits and leaves the
		// others unchanged.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        super.init();

        loadUrl("file:///android_asset/www/galvozo_incoming_call.html");
    }

}
