/*
 * Logs every URL the web view asks about under the SANITAS tag and returns the parent's decision
 * unchanged.
 */
package org.apache.cordova;

import android.util.Log;
import android.webkit.WebView;

/**
 * URI helper that logs each URL it is asked about, then decides as CordovaUriHelper does. It
 * sits in this package because CordovaUriHelper is package-private.
 */
public class ProxyUriHelper extends CordovaUriHelper {

	public ProxyUriHelper(CordovaInterface cordova, CordovaWebView webView) {
		super(cordova, webView);
	}

	@Override
	boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The log line runs before super, so the URL is recorded even if the parent's check
		// throws.
		Log.d("SANITAS", "BUSACME Override Url:" + url);
		return super.shouldOverrideUrlLoading(view, url);
	}
}
