/*
 * Forwards SIP video call actions from JavaScript to a bound SipVideoCallService. execute records
 * the action, its arguments and its callback in fields, and executeOnServiceConnected dispatches
 * on those fields, so the two run back to back under the object's lock. Until the service
 * connects, actions are queued and a single bind is started. onServiceConnected then gives the
 * service the web view and events callback and replays the queue through execute.
 */
package com.galvozo.sipvideocall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SipVideoCall extends CordovaPlugin 
{
	/**
	 * The numbers match SIP response codes (180 ringing, 200 accepted, 486 busy, 603 declined),
	 * with 0 for a finished call.
	 */
	public static int CALL_FINISHED = 0;
	public static int CALL_RINGING = 180;
	public static int CALL_ACCEPTED = 200;
	public static int CALL_USER_NOT_FOUND = 404;
	public static int CALL_TIMEOUT = 408;
	public static int CALL_BUSY = 486;
	public static int CALL_DECLINED = 603;
	
	/**
	 * Null until the connection arrives and again after a disconnect; execute uses it to choose
	 * between queueing and dispatching.
	 */
	protected SipVideoCallService sipVideoCallService = null;
	private String lastAction;
	private JSONArray lastArgs;
	private CallbackContext callback;
	private CallbackContext eventsCallback;
	/**
	 * Each entry is {action, args, callback}, in the order execute received them.
	 */
	private final List<Object[]> pendingActions = new ArrayList<Object[]>();
	/**
	 * Set when the bind task is queued, not when the connection arrives, so a second action before
	 * connection does not bind again.
	 */
	private boolean bound = false;
	
	@Override
	public synchronized boolean execute(String action, JSONArray data, CallbackContext callbackContext) 
	{	
		lastAction = action;
		lastArgs = data;
		
		//If the current action is to set the events callback, the callback is stored on a distinct attribute 
		//as it is executed more than once so it is necessary to keep the reference
		if(lastAction.equals("setEventsCallback"))
			this.eventsCallback = callbackContext;
		else
			this.callback = callbackContext;
		
		//Actions issued before the service connects wait for it; the service is bound only once
		if(sipVideoCallService == null)
		{
			pendingActions.add(new Object[] { action, data, callbackContext });
			if(!bound)
			{
				bound = true;
				cordova.getThreadPool().execute(new Runnable() 
		        {
		            @Override
		            public void run() 
				    {
		            	doBindSipVideoCallService();
		            }	
				});
			}
		}
		else
		{
			// Runs on the thread that called execute, reading the fields just written while the
			// lock is still held.
			executeOnServiceConnected();
		}
		return true;
	}
	
	protected void executeOnServiceConnected()
	{
		//The pooled tasks keep this action's arguments and callback, whatever a later action stores
		final JSONArray lastArgs = this.lastArgs;
		final CallbackContext callback = this.callback;
		
		// Runs synchronously, so success is sent only after setUpLinphone returns.
		if(lastAction.equals("initialize"))
		{
			try
			{
				sipVideoCallService.setUpLinphone();
				callback.success("");
			}
			catch(Exception e)
			{
				callback.error(e.getMessage());
			}
		}
		else if (lastAction.equals("doRegister")) 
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
							sipVideoCallService.doRegister();
			            }	
					}
				);
					
				// Success is reported once the task is queued, so a failure inside doRegister
				// never reaches this callback.
				callback.success("");
			}
			catch(Exception e)
			{
				callback.error(e.getMessage());
			}
		}
		else if (lastAction.equals("setCredentials")) 
		{
			try
			{
				// Expects args[0] to be an object with all four keys; a missing key throws
				// JSONException, which is returned as an error.
				String username = lastArgs.getJSONObject(0).getString("username");
				String password = lastArgs.getJSONObject(0).getString("password");
				String domain = lastArgs.getJSONObject(0).getString("domain");
				String proxy = lastArgs.getJSONObject(0).getString("proxy");
				
				sipVideoCallService.setCredentials(username, password, domain, proxy);
				callback.success("");
			}
			catch(Exception e)
			{
				callback.error(e.getMessage());
			}
		}
		else if (lastAction.equals("acceptCall")) 
		{
			try
			{
				// Opens the call screen with the incomingCall extra and finishes the current
				// activity; when this succeeds the callback gets no result.
				Intent i = new Intent(cordova.getActivity(), SipVideoCallActivity.class);
				i.putExtra("incomingCall" ,1);
				
				cordova.getActivity().startActivity(i);
				cordova.getActivity().finish();
			}
			catch(Exception e)
			{
				callback.error(e.getMessage());
			}
		}
		else if (lastAction.equals("rejectCall")) 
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
			            	sipVideoCallService.rejectCall();
			            	cordova.getActivity().finish();
			            }	
					}
				);
				
				callback.success("");
			}
			catch(Exception e)
			{
				callback.error(e.getMessage());
			}
		}
		else if (lastAction.equals("call")) 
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
							try 
							{
								String toSipAddress = lastArgs.getString(0);
								
								Intent intent = new Intent(cordova.getActivity(), SipVideoCallActivity.class);
								intent.putExtra("toSipAddress", toSipAddress);
								
								cordova.getActivity().startActivity(intent);
								
								// NO_RESULT with keepCallback leaves the JavaScript callback open,
								// so it can receive more results later.
								PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
								result.setKeepCallback(true); 
								callback.sendPluginResult(result);
		                                } 
		                                catch (JSONException e) 
							{
								callback.error(e.getMessage());
							}
			            }	
					}
				);
			}
			catch(Exception e)
			{
				callback.error(e.getMessage());
			}
		}
		else if (lastAction.equals("set_call_info")) 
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
							
							try 
							{
								String call_info_html = lastArgs.getString(0);
								
								// commit writes synchronously, which happens here on a pool thread
								// rather than on the thread that called execute.
								SharedPreferences sp = cordova.getActivity().getSharedPreferences("settings",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("call_info_html", call_info_html);
								editor.commit();
								callback.success("");
		                                } 
		                                catch (JSONException e) 
							{
								callback.error(e.getMessage());
							}
			            }	
					}
				);
			}
			catch(Exception e)
			{
				callback.error(e.getMessage());
			}

		}
		//The events callback is kept alive so it can be invoked every time an event happens
		else if (lastAction.equals("setEventsCallback")) 
		{
			sipVideoCallService.setEventsCallback(this.eventsCallback);
			PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
			result.setKeepCallback(true); 
			this.eventsCallback.sendPluginResult(result);
		}
		else if (lastAction.equals("endCall")) 
		{
			sipVideoCallService.endCall();
			callback.success("");
		}
		
		
	}
	
	//******************************************************************************************************************************************
	//CALLBACKS
	//******************************************************************************************************************************************
			
	public ServiceConnection sipVideoCallServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) 
		{
			// Uses the same monitor as the synchronized execute, so replayed actions cannot
			// interleave with new ones; the lock is reentrant for the execute calls below.
			synchronized(SipVideoCall.this)
			{
				SipVideoCallService.ServiceBinder binder = (SipVideoCallService.ServiceBinder) rawBinder;
				sipVideoCallService = binder.getService();
				
				sipVideoCallService.setWebView(webView);
				
				// Passes whatever events callback is stored, which is null if setEventsCallback
				// has not arrived yet.
				sipVideoCallService.setEventsCallback(eventsCallback);
				
				// The service is now non-null, so each replayed execute dispatches at once instead
				// of queueing, and the list is not changed while it is iterated. For example,
				// queued initialize then setCredentials run in that order, each restoring its own
				// fields first.
				for(Object[] pending : pendingActions)
					execute((String) pending[0], (JSONArray) pending[1], (CallbackContext) pending[2]);
				pendingActions.clear();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			// Later actions queue again, and because bound stays true, execute starts no new bind.
			sipVideoCallService = null;
		}
	};
	
	//******************************************************************************************************************************************
	//SERVICE
	//******************************************************************************************************************************************
	
	void doBindSipVideoCallService()
	{
		// BIND_AUTO_CREATE creates the service if it is not running; the connection arrives
		// asynchronously through sipVideoCallServiceConnection.
		cordova.getActivity().bindService(new Intent(cordova.getActivity().getApplicationContext(), SipVideoCallService.class), sipVideoCallServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy()
	{
		// Unbinds only when a bind was requested, since unbinding a connection that was never
		// bound throws IllegalArgumentException.
		if(bound)
			cordova.getActivity().unbindService(sipVideoCallServiceConnection);
	}

}
