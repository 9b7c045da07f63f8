/*
 * Runs Calendar under Robolectric and checks how it handles an auth token of type "cl" from an
 * account of type com.google. The first launch copies the token into the "MyPrefs" preferences.
 * The next launch removes it both from there and from AccountManager's cache. With no such
 * account, nothing is stored. Every launch must still load the calendar page.
 */
package com.bradavik.sanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.cordova.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private static final String PAGE = "file:///android_asset/www/cal/index.html";

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("MyPrefs", 0);

	/**
	 * Builds a fresh Calendar activity each time and returns the last URL its web view loaded, so
	 * one test can launch twice.
	 */
	private String launch() {
		Calendar calendar = Robolectric.buildActivity(Calendar.class).setup().get();
		return shadowOf(Host.webView(calendar)).getLastLoadedUrl();
	}

	@Test
	public void storesTheAccountTokenThenClearsItOnTheNextLaunch() throws Exception {
		AccountManager accounts = AccountManager.get(context);
		Account google = new Account("paciente@gmail.com", "com.google");
		shadowOf(accounts).addAccount(google);
		accounts.setAuthToken(google, "cl", "token-1");

		assertEquals(PAGE, launch());
		// The token is written after launch returns, so the test waits for the key to appear
		// before reading it.
		Host.await(() -> prefs.contains(Calendar.PREF_AUTH_TOKEN));
		assertEquals("token-1", prefs.getString(Calendar.PREF_AUTH_TOKEN, null));

		// The second launch finds the stored token and clears it, and also invalidates the cached
		// token so peekAuthToken returns null.
		assertEquals(PAGE, launch());
		assertNull(prefs.getString(Calendar.PREF_AUTH_TOKEN, null));
		assertNull(accounts.peekAuthToken(google, "cl"));
	}

	@Test
	public void storesNothingWithoutAGoogleAccount() {
		assertEquals(PAGE, launch());
		assertNull(prefs.getString(Calendar.PREF_AUTH_TOKEN, null));
	}
}
