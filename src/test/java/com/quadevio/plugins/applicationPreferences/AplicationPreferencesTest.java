/*
 * Checks AplicationPreferences from the main web screen. setSetting and getSetting round-trip a
 * value by key, and an empty value removes the key. After removal, getSetting answers OK with the
 * text "OK". A missing key, a missing value or a missing argument object gives JSON_EXCEPTION, and
 * an unknown action is refused without any result.
 */
package com.quadevio.plugins.applicationPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.Host;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AplicationPreferencesTest {

	private static final int OK = PluginResult.Status.OK.ordinal();
	private static final int JSON_EXCEPTION = PluginResult.Status.JSON_EXCEPTION.ordinal();

	private CordovaPlugin preferences;

	@Before
	public void launch() throws Exception {
		preferences = Host.plugin((CordovaActivity) Host.launch().getLocalActivityManager().getActivity("web"), "AplicationPreferences");
	}

	private PluginResult call(String action, String args) throws Exception {
		// Takes the last result straight away without waiting, which relies on this plugin
		// answering before execute returns.
		return Host.execute(preferences, action, args).last();
	}

	@Test
	public void storesGivesBackAndRemovesASetting() throws Exception {
		assertEquals(OK, call("setSetting", "[{key:'centro',value:'Madrid'}]").getStatus());
		PluginResult stored = call("getSetting", "[{key:'centro'}]");
		assertEquals(OK, stored.getStatus());
		assertEquals("Madrid", stored.getStrMessage());

		// Setting an empty value removes the key, and a later read of that absent key answers OK
		// with the fixed text "OK", not an empty string.
		assertEquals(OK, call("setSetting", "[{key:'centro',value:''}]").getStatus());
		PluginResult removed = call("getSetting", "[{key:'centro'}]");
		assertEquals(OK, removed.getStatus());
		assertEquals("OK", removed.getStrMessage());
	}

	@Test
	public void badArgumentsAndUnknownActions() throws Exception {
		assertEquals(JSON_EXCEPTION, call("getSetting", "[{}]").getStatus());
		assertEquals(JSON_EXCEPTION, call("setSetting", "[{key:'centro'}]").getStatus());
		// An empty argument array gives JSON_EXCEPTION as well, the same as an object without a
		// key.
		assertEquals(JSON_EXCEPTION, call("getSetting", "[]").getStatus());

		// An unknown action reports not handled and sends nothing back, so the page callback never
		// fires.
		Host.Callback unknown = Host.execute(preferences, "clear", "[]");
		assertFalse(unknown.handled);
		assertTrue(unknown.results.isEmpty());
	}
}
