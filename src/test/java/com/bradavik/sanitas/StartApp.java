/*
 * Launches the app once and prints the launcher class, the web child class, its web view class and
 * the last URL loaded. It asserts nothing, so it fails only if a launch step or a cast throws.
 */
package com.bradavik.sanitas;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): launches the app under Robolectric, its host here, and prints what
 * the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ActivityGroup group = Host.launch();
		CordovaActivity web = (CordovaActivity) group.getLocalActivityManager().getActivity("web");
		CordovaWebView webView = Host.webView(web);
		System.out.println("Launcher:      " + group.getClass().getName());
		System.out.println("Web activity:  " + web.getClass().getName());
		System.out.println("Its web view:  " + webView.getClass().getName());
		// The URL comes from Robolectric's shadow of the web view, which records the last loadUrl
		// call.
		System.out.println("Loaded URL:    " + shadowOf(webView).getLastLoadedUrl());
	}
}
