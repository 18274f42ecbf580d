/*
 * Acts as the JavaScript bridge a WebView page calls to obtain the app's session information. The
 * page calls requestSessionInformation, which moves to the main thread and runs the
 * isAuthenticated checks. If they pass, it queues a SessionInformationRequest carrying this bridge
 * on the event queue; otherwise it answers at once with empty session data. Answers are built by
 * receiveSessionInformation as a guarded call to a window-level JavaScript callback named after
 * the current CSA name, then posted back to the same WebView.
 */
package com.ixmefen.android;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixmefen.android.events.SessionInformationRequest;
import com.ixmefen.util.ObjectUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    private final WebView webView;
    /**
     * Captured once when the bridge is built; the event queue used for requests and for the
     * default session data comes from this instance.
     */
    private final AndroidCSA instance = AndroidCSA.getInstance();

    public WebAppInterface(final WebView webView) {
        this.webView = webView;
    }

    private String getFullSessionInformation(String sessionInformation) throws JSONException {
        // Null means use the current queue session; otherwise the string must be a JSON object or
        // JSONException is thrown. The load balancer id is always added, the unique visitor
        // tracking value only when present.
        final JSONObject sessionInfo = (sessionInformation == null) ? new JSONObject(instance.getEventQueue().getSession().toJsonString()) : new JSONObject(sessionInformation);
        sessionInfo.put("loadBalancerId", AndroidCSA.getCurrentLoadBalancerId());
        final String uvt = AndroidCSA.getUniqueVisitorTrackingCookie();
        if (uvt != null) {
            sessionInfo.put("uvt", uvt);
        }
        return sessionInfo.toString();
    }

    /**
     * @return the session information of the current event queue session, with the load balancer id and unique visitor tracking cookie added.
     * @throws JSONException
     */
    protected String getSessionInformation() throws JSONException {
        return getFullSessionInformation(null);
    }

    /**
     * @return the javascript bridge function name for the current sdk instance.
     */
    public static String getAppBridgeJsName() {
        // With a current CSA name of abc this gives abcAppBridgeV2.
        return AndroidCSA.getCurrentCSAName() + "AppBridgeV2";
    }

    /**
     * @return if session sharing is allowed for a particular URL.
     */
    private final boolean isSessionSharingAllowedForUrl(final String url) {
        AndroidCSA.getLogger().logApiCall("isSessionSharingAllowedFor " + url);

        // Local file pages skip the domain check entirely.
        if (url.startsWith("file://")) {
            return true;
        } else {
            // does the url have a domain that is configured for the app?
            final String[] appWebViewDomains = AndroidCSA.getSharedDeviceIdWithWebViewDomains();

            final String domain = Utils.getDomainForUrl(url);

            final int appWebViewDomainsLength = (appWebViewDomains == null) ? 0 : appWebViewDomains.length;
            for (int i = 0; i < appWebViewDomainsLength; i++) {

                // Configured shop.invalid accepts shop.invalid and m.shop.invalid but not
                // myshop.invalid; configured .shop.invalid accepts m.shop.invalid but not
                // shop.invalid. With no configured domains the loop never runs and the result is
                // false.
                final String appWebViewDomain = appWebViewDomains[i].trim();
                // match the domain itself or one of its subdomains, not any host ending with the same text
                final boolean matches = appWebViewDomain.startsWith(".")
                    ? domain.endsWith(appWebViewDomain)
                    : (domain.equals(appWebViewDomain) || domain.endsWith("." + appWebViewDomain));
                if (matches) {
                    return true;
                }
            }
            return false;
        }
    }

    protected String getCookies(final String url) throws IOException {
        final CookieManager cookieManager = CookieManager.getInstance();
        // Returns null when no CookieManager is available, which getCookieValue then treats as no
        // cookies.
        if (cookieManager == null) {
            return null;
        }
        return cookieManager.getCookie(url);
    }

    protected void executeAsyncResponse(String responseFunction) {
        // WebView methods must run on the UI thread, so the script is posted to the view.
        // evaluateJavascript exists from API 19; older versions run the script through a
        // javascript: URL.
        webView.post(
            new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        webView.evaluateJavascript(responseFunction, null);
                    } else {
                        webView.loadUrl("javascript:" + responseFunction);
                    }
                }
            });
    }

    void receiveSessionInformationFromEventQueue(final String baseSessionInfo, final String windowId, final boolean isInitialRequest) throws JSONException {

        this.receiveSessionInformation(baseSessionInfo, windowId, isInitialRequest);
    }

    private void receiveSessionInformation(final String baseSessionInfo, final String windowId, final boolean isInitialRequest) throws JSONException {

        AndroidCSA.getLogger().logApiCall("receiveSessionInformationFromEventQueue called with sessionInformation [" + baseSessionInfo + "] and windowId[" + windowId + "]");

        /*
         * If session information was requested but not allowed, the baseSessionInfo, (passed
         * in), will be empty string, and an empty session information string is passed on to
         * the javascript response function.
         */
        String sessionInformation = "";
        // Any value other than the empty string must be session JSON, to which the load balancer
        // and visitor fields are added.
        if (!"".equals(baseSessionInfo)) {
            sessionInformation = this.getFullSessionInformation(baseSessionInfo);
        }

        // Builds
        // if(window.<name>onXSessionInformationResponse){window.<name>onXSessionInformationResponse(info,consent,windowId);},
        // so nothing runs when the page has not defined the callback; X is Initial or InPage
        // depending on isInitialRequest.
        final StringBuilder builder = new StringBuilder();
        builder.append("if(window.");
        builder.append(AndroidCSA.getCurrentCSAName());
        if (isInitialRequest) {
            builder.append("onInitialSessionInformationResponse){");
        } else {
            builder.append("onInPageSessionInformationResponse){");
        }

        builder.append("window.");
        builder.append(AndroidCSA.getCurrentCSAName());
        if (isInitialRequest) {
            builder.append("onInitialSessionInformationResponse(");
        } else {
            builder.append("onInPageSessionInformationResponse(");
        }
        // JSONObject.quote escapes each argument into a JavaScript string literal, so quotes
        // inside the session JSON cannot break the script. A missing consent becomes an empty
        // string and a null windowId becomes the text "null".
        builder.append(JSONObject.quote(sessionInformation));
        builder.append(",");
        builder.append(JSONObject.quote(AndroidCSA.getConsentApi().getConsent() != null ? String.valueOf(AndroidCSA.getConsentApi().getConsent().getP3pCookieValue()) : ""));
        builder.append(",");
        builder.append(JSONObject.quote(String.valueOf(windowId)));
        builder.append(");");
        builder.append("}");

        final String retFunc = builder.toString();

        executeAsyncResponse(retFunc);
    }

    protected String getWebViewUrl(final android.webkit.WebView view) {
        return webView.getUrl();
    }

    /**
     * Always posts to the main looper, even when already on the main thread, so the runnable runs
     * after the current call returns.
     */
    protected void runOnUiThread(final Runnable runnable) {
        (new Handler(Looper.getMainLooper())).post(runnable);
    }

    /**
     * @return true if a cookie with the name &lt;prefix&gt;persisted exists for the specified URL. The value will also need to match
     *         unauthenticatedCookies. If the url is a file:// and the webview URL (last URL loaded) is also a file://, return
     *         true.
     */
    private final boolean isAuthenticated(final String celebrusName, final String url, final String unauthenticatedCookies, final String windowId) {

        // default is not allowed, user must opt-in
        if (!AndroidCSA.isUseJavaScriptRequestForwardingForWebViews()) {
            return false;
        }

        if (windowId == null) {
            return false;
        }

        if (url == null) {
            return false;
        }

        if (url.startsWith("file://")) {

            final String webViewURL = getWebViewUrl(webView);

            if (webViewURL == null) {
                return false;
            }

            return webViewURL.startsWith("file://");
        }

        // From here the request must pass the domain allow-list and then the cookie comparison
        // below.
        if (unauthenticatedCookies == null) {
            return false;
        }

        if (!isSessionSharingAllowedForUrl(url)) {
            return false;
        }

        // The page must echo the value of the <name>persisted cookie stored for its URL: with name
        // abc and cookies "abcpersisted=k1; x=2", only unauthenticatedCookies equal to k1
        // succeeds. A missing or empty cookie, or an IOException from getCookies, refuses the
        // request.
        try {
            final String cookies = getCookies(url);
            final String persisted = Utils.getCookieValue(celebrusName + "persisted", cookies);

            if ((persisted == null) || (persisted.length() == 0)) {
                return false;
            }

            return ObjectUtils.safeEquals(persisted, unauthenticatedCookies);
        } catch (final IOException e) {
        }
        return false;
    }

    protected void queueSessionInformationRequest(SessionInformationRequest request) {
        // Protected so the queuing step can be replaced; adds the request to the captured
        // instance's event queue.
        instance.getEventQueue().addEventToQueue(request);
    }

    @JavascriptInterface
    public void requestSessionInformation(final String webPageUrl, final String unauthenticatedCookies, final String windowId, final boolean isInitialRequest) {

        // JavaScript interface methods are called on a WebView background thread, so the work,
        // including the WebView URL read in isAuthenticated, is moved to the main thread.
        this.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        AndroidCSA.getLogger().logApiCall("requestSessionInformation called with [" + webPageUrl + "] and [" + unauthenticatedCookies + "]");

                        if (isAuthenticated(AndroidCSA.getCurrentCSAName(), webPageUrl, unauthenticatedCookies, windowId)) {
                            AndroidCSA.getLogger().logApiCall("queueing sessionInformationRequest");
                            SessionInformationRequest request = new SessionInformationRequest(DataCaptureType.MANUAL, windowId, WebAppInterface.this, isInitialRequest);
                            queueSessionInformationRequest(request);

                        } else {
                            AndroidCSA.getLogger().logApiCall("access denied for page=" + webPageUrl + " with cookies=" + unauthenticatedCookies);
                            // A refused request still gets an answer: the empty string makes the
                            // callback receive empty session information for this windowId.
                            receiveSessionInformation("", windowId, isInitialRequest);
                        }
                    } catch (final Throwable t) {
                        // Failures are logged here because an uncaught exception in a main-looper
                        // runnable would crash the app.
                        AndroidCSA.getLogger().logThrowable(t);
                    }
                }
            });
    }
}
