/*
 * Runs the identifier sharing script from DeviceIdShareWebViewClient in each finished page of a
 * Cordova WebView, so both clients inject the same code; nothing runs when no identifier is
 * available.
 */
package com.ixmefen.android.webclients;

import android.os.Build;
import android.webkit.WebView;

import com.ixmefen.android.AndroidCSA;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * An implementation of Apache Cordova's SystemWebViewClient
 */
public class DeviceIdShareCordovaSystemWebViewClient extends SystemWebViewClient {

	public DeviceIdShareCordovaSystemWebViewClient(SystemWebViewEngine parentEngine) {
		super(parentEngine);
	}
	
	@Override
    public void onPageFinished(WebView view, String url) {
        // Lets the Cordova engine handle the page load before the script is injected.
        super.onPageFinished(view, url);
        String celebrusIdentifier = AndroidCSA.getUniqueVisitorTrackingCookie();
		String uvtSharingJavaScript = DeviceIdShareWebViewClient.getUvtSharingJavaScript();

		if (celebrusIdentifier != null)	{
			uvtSharingJavaScript = uvtSharingJavaScript.replace("[celebrusIdentifier]", celebrusIdentifier);
		}

		if (uvtSharingJavaScript.indexOf("[celebrusIdentifier]") > -1) {
			return; // Can't share the value without the identifier.
		}

		// evaluateJavascript exists only from API 19; older devices run the script through a
		// javascript: URL.
		if (Build.VERSION.SDK_INT >= 19) {
			view.evaluateJavascript(uvtSharingJavaScript, null);
		} else {
			view.loadUrl("javascript:" + uvtSharingJavaScript);
		}
    }
}
