/*
 * Drives a Cordova app under Robolectric for tests. launch builds the launcher activity, an
 * ActivityGroup whose embedded "web" activity gets its parent set, and the remaining helpers reach
 * the web view, its plugins and its bridge. execute passes a recording Callback to a plugin, so
 * each PluginResult lands in a list instead of going to a page. Bridge tests call openBridge
 * first, because its secret is what sentToPage needs. Work that a plugin posts to the main looper
 * or runs on other threads shows up only through await, which keeps idling the looper until the
 * condition holds.
 */
package org.apache.cordova;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part (NOTES): launching the app as Android does, and reaching plugins and the page
 * bridge as the page's cordova.js does.
 */
public final class Host {

	private Host() {
	}

	/** Starts the manifest's launcher activity, with embedded activities allowed at SDK 35. */
	public static ActivityGroup launch() throws Exception {
		// Swaps the sdksandbox flags object for a proxy whose every method answers false, before
		// any activity is built.
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Field field = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
				(proxy, method, args) -> false));
		Context context = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no launcher activity, and the next line then
		// throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume; the cast needs the launcher
		// to be an ActivityGroup.
		ActivityGroup group = (ActivityGroup) Robolectric.buildActivity(launcher, intent).setup().get();
		// Android's attach gives the embedded activity its parent; Robolectric's shadow answers
		// getParent() from a field of its own.
		shadowOf(group.getLocalActivityManager().getActivity("web")).setParent(group);
		return group;
	}

	public static CordovaWebView webView(CordovaActivity activity) {
		return activity.appView;
	}

	public static CordovaPlugin plugin(CordovaActivity activity, String name) {
		return activity.appView.pluginManager.getPlugin(name);
	}

	/** Calls the plugin as the page's exec() does; the callback records the answers. */
	public static Callback execute(CordovaPlugin plugin, String action, String jsonArgs) throws Exception {
		Callback callback = new Callback();
		callback.handled = plugin.execute(action, new JSONArray(jsonArgs), callback);
		return callback;
	}

	/** Picks the polling bridge mode, as cordova.js does; returns the bridge secret. */
	public static int openBridge(CordovaWebView webView) {
		// Sends the prompt that cordova.js sends on start-up, with mode 0, and parses the answer
		// as the number that sentToPage must be given.
		return Integer.parseInt(webView.bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
	}

	/** What Java sent to the page since the last call. */
	public static String sentToPage(CordovaWebView webView, int secret) throws IllegalAccessException {
		return webView.bridge.jsRetrieveJsMessages(secret, false);
	}

	/** Runs posted work and waits for thread-pool work until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is still checked once after the ten-second deadline passes, because the
		// check comes before the deadline test in each round.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs everything queued on the paused main looper, including work posted from
			// other threads, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			// The pause lets threads outside the looper make progress between checks.
			Thread.sleep(10);
		}
	}

	/** A callback that records what the plugin sends. */
	public static class Callback extends CallbackContext {

		/**
		 * Copy-on-write, because plugins may send results from pool threads while the test reads
		 * the list.
		 */
		public final List<PluginResult> results = new CopyOnWriteArrayList<PluginResult>();
		/**
		 * Holds the value that execute returned, which says whether the plugin took the action.
		 */
		public boolean handled;

		public Callback() {
			// No web view is given; the override below keeps every result in the list instead of
			// passing it on.
			super("callback", null);
		}

		@Override
		public void sendPluginResult(PluginResult result) {
			results.add(result);
		}

		public PluginResult last() {
			// Gives null when nothing has been sent yet, so a test can check for no answer without
			// an index error.
			return results.isEmpty() ? null : results.get(results.size() - 1);
		}
	}
}
