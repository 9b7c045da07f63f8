/*
 * Cordova plugin with two actions: open starts GalvozoEnduserActivity with a fade transition, and
 * exit_app finishes the current Cordova activity. Both queue their work on Cordova's thread pool
 * and report success as soon as the task is queued, so the callback does not wait for the activity
 * change.
 */
package com.galvozo.plugins;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class GalvozoEnduserPlugin extends CordovaPlugin 
{
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) 
	{
		if (action.equals("open")) 
		{
			try
			{
				cordova.getThreadPool().execute
				(
					new Runnable() 
			        {
			            @Override
			            public void run() 
					    {
							Intent intent = new Intent(cordova.getActivity(), GalvozoEnduserActivity.class);
							
							cordova.getActivity().startActivity(intent);
							cordova.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			            }	
					}
				);
					
				callbackContext.success("");
			}
			catch(Exception e)
			{
				callbackContext.error(e.getMessage());
			}
					
		}
		else if (action.equals("exit_app")) 
		{
			try
			{
				cordova.getThreadPool().execute
				(
					new Runnable() 
					{
						@Override
						public void run() 
						{
							cordova.getActivity().finish();
						}	
					}
				);
					
				callbackContext.success("");
			}
			catch(Exception e)
			{
				callbackContext.error(e.getMessage());
			}
					
		}
	
		// Returns true for every action, including unrecognised ones, which get no callback at
		// all.
		return true;
	}
}
