/*
 * A Cordova screen that swaps in its own web view type and opens the bundled start page through
 * that view.
 */
package com.bradavik.sanitas;

import android.os.Bundle;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;

/**
 * Web screen embedded by SanitasActivityGroup as its "web" child; its page reaches the plugins
 * of config.xml.
 */
public class SanitasActivity extends DroidGap
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// init runs after super.onCreate and before the load because it builds appView, which it
		// gets through makeWebView.
		super.init();
		// Loaded through the view, so ProxyCordovaWebView logs it.
		appView.loadUrl("file:///android_asset/www/index.html");
	}

	@Override
	protected CordovaWebView makeWebView()
	{
		// This override is what makes appView a ProxyCordovaWebView and not the stock view.
		return new ProxyCordovaWebView(this);
	}
}
