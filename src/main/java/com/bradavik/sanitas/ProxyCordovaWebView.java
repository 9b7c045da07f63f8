/*
 * Cordova web view that logs every URL it is asked to load and then defers to the parent. It also
 * attaches a ProxyUriHelper to the web view client that the parent builds for it. The three
 * constructors only pass their arguments through.
 */
package com.bradavik.sanitas;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.ProxyUriHelper;

public class ProxyCordovaWebView extends CordovaWebView {

	public ProxyCordovaWebView(Context context) {
		super(context);
	}
	
	public ProxyCordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Deprecated
	public ProxyCordovaWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void loadUrl(String url) {
		   Log.d("SANITAS","BUSACME Load Url:"+url);
	       super.loadUrl(url);
	    }

	@Override
	public CordovaWebViewClient  makeWebViewClient(CordovaInterface cordova) {
		CordovaWebViewClient wvc = super.makeWebViewClient(cordova);
		// The helper is set on the client the parent creates, so the parent's setup is kept.
		wvc.setHelper(new ProxyUriHelper(cordova,this));
		return wvc;
	}
	
	
}
