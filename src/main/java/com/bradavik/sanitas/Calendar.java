/*
 * Shows the calendar web page packaged with the app in a Cordova activity and manages a Google
 * auth token kept in private preferences. On each launch it checks for a saved token. If one is
 * found, it invalidates that token in both account managers and deletes it. If none is found, a
 * background thread asks for a token for the first Google account. It then either opens the
 * credentials screen or saves the token for the next launch to invalidate.
 */
package com.bradavik.sanitas;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;

import org.apache.cordova.DroidGap;

public class Calendar extends DroidGap
{

	/**
	 * Package-visible preference key that holds the token between launches.
	 */
	static final String PREF_AUTH_TOKEN = "authToken";
	private static final String PREF = "MyPrefs";
	private static final String AUTH_TOKEN_TYPE = "cl";

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.loadUrl("file:///android_asset/www/cal/index.html");

		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		String authToken = settings.getString(PREF_AUTH_TOKEN, null);
		   /* Instantiate an AccountManager object */
        AccountManager accountManager = AccountManager.get(this);
        GoogleAccountManager googleAccountManager = new GoogleAccountManager(accountManager);
        // Launches alternate: a launch that finds a token only clears it and does not request a
        // new one.
        if(authToken !=null)
        {
			Log.d("Calendar","got token");
	        // The same token is invalidated through the platform manager and again through the
	        // Google wrapper around it.
	        accountManager.invalidateAuthToken("com.google", authToken);
	        googleAccountManager.invalidateAuthToken(authToken);
	        
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(PREF_AUTH_TOKEN);
			editor.commit();
			Log.d("Calendar","deleted token");
        }
        else
        {
	        try{
	        Thread t= new Thread(){
	        	@Override
	        	public void run(){
	        		try {
	        			AccountManager accountManager= AccountManager.get(Calendar.this);
	        			// With no Google account the array is empty, so indexing it throws and the
	        			// catch below only prints the stack trace.
	        			Account account=accountManager.getAccountsByType("com.google")[0];
	        			AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, AUTH_TOKEN_TYPE,true,null, null);
						// getResult blocks until the account service answers, which is why this
						// runs off the UI thread.
						Bundle bundleResult = future.getResult();
						
						if (bundleResult.containsKey(AccountManager.KEY_INTENT)) {
							Intent intent = bundleResult.getParcelable(AccountManager.KEY_INTENT);
								
							// Launch the credentials screen without forcing a new task
							int flags = intent.getFlags();
							flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
							intent.setFlags(flags);
		
							Log.e(Calendar.TAG,"User has to write his credentials"); 
							// Uses the outer activity's startActivity; no token is saved on this
							// path, so the next launch requests again.
							startActivity(intent);
							
						} else if (bundleResult.containsKey(AccountManager.KEY_AUTHTOKEN)) {
							String newAuthToken=bundleResult.getString(AccountManager.KEY_AUTHTOKEN);
					    	// We keep the token so that we can invalidate it when the app quits
				    		SharedPreferences settings = getSharedPreferences(PREF, Context.MODE_PRIVATE);
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putString(PREF_AUTH_TOKEN, newAuthToken);
				    		editor.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        };
	        // The token request runs on its own thread; onCreate does not wait for it.
	        t.start(); 
	        }catch(Exception e){
	        }
	        
        }
	}}
