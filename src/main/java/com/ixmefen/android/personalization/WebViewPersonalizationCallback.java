package com.ixmefen.android.personalization;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.Utils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * A personalization callback implementation to be registered
 * with the Android CSA framework, specific for WebView.
 *
 */
public class WebViewPersonalizationCallback extends AbstractPersonalizationCallback {

    private static final String CONTENT_INJECTION_INSERT_JS = getResourceAsString("/com/ixmefen/util/ContentInjectionInsert.min.js");
    private static final String ON_CLICK_JS = getResourceAsString("/javascript/WebPersonalizationCallback.min.js");

    //The WebView under consideration.
    private final AtomicReference<WebView> webViewRef;

    private static String getResourceAsString(String resourcePath) {
        try {
            return Utils.getString(WebViewPersonalizationCallback.class.getResource(resourcePath));
        } catch (IOException e) {
            AndroidCSA.getLogger().logException(e);
            return "";
        }
    }

    /**
     * Constructor for the class.
     *
     * @param webView
     *            the WebView under consideration.
     */
    public WebViewPersonalizationCallback(WebView webView) {
        this.webViewRef = new AtomicReference<WebView>(webView);

        //We need to register a BridgeApi instance as a javascript interface which can be used to send user interactions back to the CSA.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new BridgeApi(), getCsaName() + "CallBack");
    }

    /**
     * Return the configured CSA name.
     *
     * @return String
     *            the CSA name.
     */
    private String getCsaName() {
        return AndroidCSA.getCurrentCSAName() != null ? AndroidCSA.getCurrentCSAName() : "defaultCSAName";
    }

    private void evaluateJavascript(String javascript) {
        WebView webView = webViewRef.get();

        if (webView != null) {
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(javascript, null);
            } else {
                webView.loadUrl("javascript:" + javascript);
            }
        }
    }

    /**
     * Implementation of the displayContent() method that will be called
     * by the Android CSA when content is available for display.
     */
    @Override
    public void displayContent(ContentAction action) {
        try {

            WebView webView = webViewRef.get();

            if (webView != null) {
                evaluateJavascript(CONTENT_INJECTION_INSERT_JS.replaceAll("SERVERNAME", getCsaName()));
                evaluateJavascript(ON_CLICK_JS.replaceAll("SERVERNAME", getCsaName()));
                evaluateJavascript(getCsaName() + "setWindowIdentifiers('" + AndroidCSA.getCurrentCSANumber() + "','" + AndroidCSA.getCurrentSessionKey() + "');");
                evaluateJavascript(getCsaName() + "RTEHandler.handleResponse([" + action.toJson() + "], true);");
            } else {
                AndroidCSA.unregisterPersonalizationCallback(this);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A JavaScript interface to be exposed through the java script "bridge".
     * This will expose the contentActioned and contentClicked actions which the CSA will use to communicate its results.
     */
    public static class BridgeApi {

        @JavascriptInterface
        public void sendContentActioned(String trackingNumber, String responseString
                , String templateWidth, String templateHeight) {
            AndroidCSA.contentActioned(trackingNumber, responseString
                    , templateWidth, templateHeight);
        }

        @JavascriptInterface
        public void sendContentClicked(String responseString, String trackingNumber
                , String clickCount, String imageTime, String windowX, String windowY
                , String actionType, String linkText, String categoryName) {
            AndroidCSA.contentClicked(responseString, trackingNumber
                    , clickCount, imageTime, windowX, windowY, actionType, linkText, categoryName);
        }
    }
}
