/*
 * Shares the visitor tracking identifier with web content: once a page finishes loading, a script
 * template with the CSA name and identifier filled in is run in the WebView. The Cordova client in
 * this package reuses getUvtSharingJavaScript.
 */
package com.ixmefen.android.webclients;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmefen.android.AndroidCSA;

public class DeviceIdShareWebViewClient extends WebViewClient {

	/*
	Script that stores the device identifier in the page's localStorage.
	 */
	static final String UVT_SHARE_STRING = "function persistCelebrusIdentifier(deviceIdentifier){var originalValArray = deviceIdentifier.split('='); try{var targetStorage = window.localStorage; if(targetStorage){targetStorage.setItem(originalValArray[0], originalValArray[1]);}}catch(e){}}persistCelebrusIdentifier('[celebrusIdentifier]');if(SERVERNAMEGo)SERVERNAMEGo();";

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		String celebrusIdentifier = AndroidCSA.getUniqueVisitorTrackingCookie();
		String uvtSharingJavaScript = getUvtSharingJavaScript();

		if (celebrusIdentifier != null)	{
			uvtSharingJavaScript = uvtSharingJavaScript.replace("[celebrusIdentifier]", celebrusIdentifier);
		}

		// A null identifier leaves the placeholder in the script, so nothing is injected until an
		// identifier exists.
		if (uvtSharingJavaScript.indexOf("[celebrusIdentifier]") > -1) {
			return; // Can't share the value without the identifier.
		}

		if (Build.VERSION.SDK_INT >= 19) {
			view.evaluateJavascript(uvtSharingJavaScript, null);
		} else {
			view.loadUrl("javascript:" + uvtSharingJavaScript);
		}
	}

	static String getCsaName() {
		return AndroidCSA.getCurrentCSAName() != null ? AndroidCSA.getCurrentCSAName() : "defaultCSAName";
	}

	/**
	 * replaceAll reads the name as a regex replacement string; for the name X, the call
	 * SERVERNAMEGo becomes XGo.
	 */
	protected static String getUvtSharingJavaScript() {
		return UVT_SHARE_STRING.replaceAll("SERVERNAME", getCsaName());
	}
}
