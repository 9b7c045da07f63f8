/*
 * Opens the device calendar's event editor prefilled from a JavaScript request. For the
 * "calendarNative" action, execute reads the event fields, parses the start and end strings and
 * builds an ACTION_EDIT intent for the event item type. It starts that intent and reports the
 * outcome through echo; a parse failure or a failed start is sent back as an error. Any other
 * action returns false.
 */
package com.quadevio.plugins.calendarNative;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarNative extends CordovaPlugin
{
	public CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		boolean result = false;
		if (action.equals("calendarNative"))
		{
			Context context = cordova.getActivity().getApplicationContext();
			Date dateEnd = null;
			String timeStart = "";
			String timeEnd = "";
			String location = "";
			String description = "";
			String summary = "";
			Date dateStart = null;
			if (args != null)
			{
				// Each pass overwrites the fields, so with several objects only the last one's
				// values are used.
				for (int i = 0; i < args.length(); i++)
				{
					JSONObject json = args.getJSONObject(i);
					timeStart = json.getString("start");
					timeEnd = json.getString("end");
					location = json.getString("location");
					description = json.getString("description");
					summary = json.getString("summary");
				}

				try
				{
					// Both strings are parsed in the device's default time zone, the same zone
					// passed as eventTimezone.
					dateStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStart);
					dateEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeEnd);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
					callbackContext.error(e.getMessage());
					return true;
				}
			}

			Intent intentCalendar = new Intent();
			intentCalendar.setType("vnd.android.cursor.item/event");
			intentCalendar.putExtra("beginTime", dateStart.getTime());
			// One hour is added to the end, so an end parsed as 10:00:00 opens the editor ending
			// at 11:00:00.
			intentCalendar.putExtra("endTime", dateEnd.getTime() + 1 * 60 * 60 * 1000);
			// The request's "description" fills the event title, and its "summary" fills the event
			// description.
			intentCalendar.putExtra("title", description);
			intentCalendar.putExtra("description", summary);
			intentCalendar.putExtra("eventLocation", location);
			intentCalendar.putExtra("eventTimezone", TimeZone.getDefault().getID());
			intentCalendar.setAction(Intent.ACTION_EDIT);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			intentCalendar.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				context.startActivity(intentCalendar);
				// Si no hay error en la insercion envio un ok
				result = true;
				// The first argument, as text, is echoed back as the success message.
				this.echo(args.getString(0), callbackContext);
			}
			catch (Exception e)
			{
				// Si hay error en la insercion envio un error
				callbackContext.error("Error al abrir el calendario");
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
				result = true;
			}
		}
		return result;
	}

	private void echo(String message, CallbackContext callbackContext)
	{
		// A null or empty message is reported as an error instead of success.
		if (message != null && message.length() > 0)
		{
			callbackContext.success(message);
		}
		else
		{
			callbackContext.error("Error al insertar la cita en el calendario.");
		}
	}

}
