/*
 * Checks that calendarNative opens the system event editor for the last event it is given. The
 * intent is ACTION_EDIT on the event item type, with FLAG_ACTIVITY_NEW_TASK set, and its extras
 * come from that event's fields. The reply carries the first event's JSON. A date that does not
 * match the yyyy-MM-dd HH:mm:ss pattern, or having no app that can handle the intent, gives ERROR.
 * Any other action is reported as not handled.
 */
package com.quadevio.plugins.calendarNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.Host;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarNativeTest {

	/**
	 * Two events in the order the page sends them; the expected intent uses the second one and the
	 * reply uses the first.
	 */
	private static final String EVENTS = "[{start:'2020-01-05 09:30:00',end:'2020-01-05 10:00:00',location:'Madrid',"
			+ "description:'Consulta',summary:'Revision'},{start:'2020-02-01 08:00:00',end:'2020-02-01 09:00:00',"
			+ "location:'Calle Mayor 1',description:'Analisis',summary:'En ayunas'}]";

	private CordovaPlugin calendar;

	@Before
	public void launch() throws Exception {
		Activity web = Host.launch().getLocalActivityManager().getActivity("web");
		calendar = Host.plugin((CordovaActivity) web, "CalendarNative");
	}

	@Test
	public void opensTheEventEditorWithTheLastEvent() throws Exception {
		Host.Callback callback = Host.execute(calendar, "calendarNative", EVENTS);

		Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, editor.getAction());
		assertEquals("vnd.android.cursor.item/event", editor.getType());
		assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Dates are parsed in the default time zone with the same pattern, so the expected times
		// match the plugin's. The expected end, 10:00, is one hour after the event's own 09:00
		// end.
		assertEquals(format.parse("2020-02-01 08:00:00").getTime(), editor.getLongExtra("beginTime", 0));
		assertEquals(format.parse("2020-02-01 10:00:00").getTime(), editor.getLongExtra("endTime", 0));
		// The fields are shifted: the title comes from the event's description, the description
		// from its summary, and only the location keeps its name.
		assertEquals("Analisis", editor.getStringExtra("title"));
		assertEquals("En ayunas", editor.getStringExtra("description"));
		assertEquals("Calle Mayor 1", editor.getStringExtra("eventLocation"));
		assertEquals(TimeZone.getDefault().getID(), editor.getStringExtra("eventTimezone"));

		assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
		// The reply is compared with the first event re-serialized through JSONArray, so key order
		// follows org.json, not the literal.
		assertEquals(new JSONArray(EVENTS).getJSONObject(0).toString(), callback.last().getStrMessage());
	}

	@Test
	public void answersAnErrorForABadDateOrWithoutACalendarAppAndFalseForOtherActions() throws Exception {
		PluginResult badDate = Host.execute(calendar, "calendarNative", "[{start:'05/01/2020',end:'05/01/2020',location:'',"
				+ "description:'',summary:''}]").last();
		assertEquals(PluginResult.Status.ERROR.ordinal(), badDate.getStatus());
		// A bad date stops the plugin before any activity start.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// With checkActivities on, Robolectric makes startActivity throw when no activity resolves
		// the intent, which is what produces the "Error al abrir el calendario" result.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PluginResult error = Host.execute(calendar, "calendarNative", EVENTS).results.get(0);
		assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
		assertEquals("Error al abrir el calendario", error.getStrMessage());

		assertFalse(Host.execute(calendar, "insert", EVENTS).handled);
	}
}
