/*
 * Shows a Cordova web view declared in an app layout and loads a bundled HTML page into it. The
 * layout and the view id are looked up by name at runtime, so the app package must contain
 * resources named activity_galvozo_enduser and webViewGalvozoEnduser.
 */
package com.galvozo.plugins;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class GalvozoEnduserActivity extends CordovaActivity 
{
    CordovaWebView cwv;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.init();
        
        // The layout id comes from getIdentifier, which returns 0 when no resource of that name
        // and type exists.
        setContentView(getApplicationContext().getResources().getIdentifier("activity_galvozo_enduser", "layout", getApplicationContext().getPackageName()));
        
        cwv = (CordovaWebView) findViewById(getResources().getIdentifier("webViewGalvozoEnduser", "id", getPackageName()));
       
        cwv.loadUrl("file:///android_asset/www/galvozo-index.html");
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
	        //Cordova allows universal access from file URLs as it loads the first page; keep the same-origin policy in Android 4.1 and later
	        cwv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

}
