/*
 * Stores and reads string settings for the Cordova web view in the host activity's private
 * SharedPreferences. The public execute hands the action to a private dispatcher, which routes
 * "getSetting" and "setSetting" to their handlers and turns thrown exceptions into error results.
 * Both handlers take their input from the first object in the argument array.
 */
package com.quadevio.plugins.applicationPreferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AplicationPreferences extends CordovaPlugin
{

	private static String log_tag = "AplicationPreferences";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		boolean result = false;
		PluginResult obtenido = execute(action, args);
		// getStatus returns an int, so it is compared with the enum's ordinal; returning false
		// without sending a result lets Cordova report the unknown action itself.
		if (obtenido.getStatus() == PluginResult.Status.INVALID_ACTION.ordinal())
		{
			result = false;
		}
		else
		{
			callbackContext.sendPluginResult(obtenido);
			result = true;
		}
		return result;
	}

	private PluginResult execute(String action, JSONArray args)
	{		
		PluginResult result = null;
		try
		{
			if (action.equals("getSetting"))
			{
				result = getSetting(args);

			}
			else if (action.equals("setSetting"))
			{
				result = setSetting(args);

			}
			else
			{
				result = new PluginResult(Status.INVALID_ACTION);
			}

		}
		catch (JSONException e)
		{
			// Malformed arguments, such as a missing "key" or an empty array, end here and go back
			// as a JSON_EXCEPTION result.
			Log.e(log_tag, "Error en execute", e);
			result = new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(log_tag, "Error en execute", e);
			result = new PluginResult(Status.ERROR, e.getMessage());
		}

		return result;
	}

	private PluginResult getSetting(JSONArray args) throws JSONException
	{
		int contador = 0;
		JSONObject arg_object = args.getJSONObject(contador++);
		String key = arg_object.getString("key");
		Activity activity = cordova.getActivity();
		// getPreferences uses a file tied to this activity, so values written by setSetting are
		// visible to getSetting through the same activity.
		SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);	
		String value = settings.getString(key, null);
		PluginResult result = null;
		if (value != null)
		{
			result = new PluginResult(Status.OK, value);
		}
		else
		{
			// A missing key still yields OK, only with no message, so the caller gets no value
			// rather than an error.
			result = new PluginResult(Status.OK);
		}
		return result;
	}

	private PluginResult setSetting(JSONArray args) throws JSONException
	{
		int contador = 0;
		JSONObject arg_object = args.getJSONObject(contador++);
		String key = arg_object.getString("key");
		String value = arg_object.getString("value");
		// An empty value removes the stored setting
		if (value.length() == 0)
		{
			value = null;
		}
		Activity activity = cordova.getActivity();
		SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (value != null)
		{
			editor.putString(key, value);
		}
		else
		{
			editor.remove(key);
		}
		// commit writes synchronously before OK is returned, so a following getSetting sees the
		// change.
		editor.commit();
		return new PluginResult(Status.OK);
	}

}
