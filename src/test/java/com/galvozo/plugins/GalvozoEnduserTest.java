/*
 * Drives GalvozoEnduserPlugin from both ends. Calling "open" from the main web screen answers OK
 * and starts GalvozoEnduserActivity with a fade-in transition. The test then builds that activity
 * from the recorded intent and checks its web view page and settings. Calling "exit_app" through
 * the plugin instance that belongs to the new page finishes that activity.
 */
package com.galvozo.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.Host;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalvozoEnduserTest {

	@Test
	public void openShowsTheEnduserPageAndExitAppFinishesIt() throws Exception {
		CordovaActivity web = (CordovaActivity) Host.launch().getLocalActivityManager().getActivity("web");
		Application app = RuntimeEnvironment.getApplication();
		Host.Callback opened = Host.execute(Host.plugin(web, "GalvozoEnduserPlugin"), "open", "[]");
		assertEquals(PluginResult.Status.OK.ordinal(), opened.last().getStatus());
		// The transition is set after the OK result arrives, so the test waits until the pending
		// enter animation reads fade_in.
		Host.await(() -> shadowOf(web).getPendingTransitionEnterAnimationResourceId() == android.R.anim.fade_in);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GalvozoEnduserActivity.class.getName(), intent.getComponent().getClassName());

		GalvozoEnduserActivity enduser = Robolectric.buildActivity(GalvozoEnduserActivity.class, intent).setup().get();
		CordovaWebView page = (CordovaWebView) enduser.findViewById(
				enduser.getResources().getIdentifier("webViewGalvozoEnduser", "id", enduser.getPackageName()));
		assertEquals("file:///android_asset/www/galvozo-index.html", shadowOf(page).getLastLoadedUrl());
		// The end-user page loads from a file URL but must not get universal access from file
		// URLs.
		assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());

		// This uses the page's own plugin manager, so exit_app acts on the plugin instance tied to
		// the end-user activity, not the launcher's.
		Host.Callback exit = Host.execute(page.pluginManager.getPlugin("GalvozoEnduserPlugin"), "exit_app", "[]");
		assertEquals(PluginResult.Status.OK.ordinal(), exit.last().getStatus());
		Host.await(enduser::isFinishing);
	}
}
