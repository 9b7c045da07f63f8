/*
 * Checks the whole start-up wiring. The launcher is a SanitasActivityGroup whose "web" child is a
 * SanitasActivity. That child's window sits inside the group's main layout, its web view is a
 * ProxyCordovaWebView, and that view has loaded the index page. The test also checks that each of
 * the five plugin names resolves to its own plugin class.
 */
package com.bradavik.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.view.ViewGroup;

import com.galvozo.plugins.GalvozoEnduserPlugin;
import com.galvozo.sipvideocall.SipVideoCall;
import com.quadevio.plugins.applicationPreferences.AplicationPreferences;
import com.quadevio.plugins.calendarNative.CalendarNative;
import com.quadevio.plugins.map.MapKit;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SanitasAppTest {

	@Test
	public void launcherEmbedsWebScreenWithItsPlugins() throws Exception {
		ActivityGroup group = Host.launch();
		assertTrue(group instanceof SanitasActivityGroup);
		SanitasActivity web = (SanitasActivity) group.getLocalActivityManager().getActivity("web");

		ViewGroup main = (ViewGroup) group.findViewById(R.id.main);
		// No backView is inflated into the group at start-up.
		assertNull(group.findViewById(R.id.backView));
		// The child's decor view is parented directly by main, which shows that the group adds the
		// child window into that layout.
		assertSame(main, web.getWindow().getDecorView().getParent());

		CordovaWebView webView = Host.webView(web);
		assertTrue(webView instanceof ProxyCordovaWebView);
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());

		// Host.plugin looks plugins up by their registered name, so these lines fail if a name and
		// its class no longer match.
		assertTrue(Host.plugin(web, "MapKit") instanceof MapKit);
		assertTrue(Host.plugin(web, "CalendarNative") instanceof CalendarNative);
		assertTrue(Host.plugin(web, "AplicationPreferences") instanceof AplicationPreferences);
		assertTrue(Host.plugin(web, "GalvozoEnduserPlugin") instanceof GalvozoEnduserPlugin);
		assertTrue(Host.plugin(web, "SipVideoCall") instanceof SipVideoCall);
	}
}
