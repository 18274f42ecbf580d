package jp.bravovel.wallet.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * What a screen does with the events of its WebView (WalletWebViewClient, WebViewClient).
 * onEvent gets each link the page follows and returns true when the screen handled it, so the
 * WebView does not load it.
 */
public interface WebViewClientContract {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    boolean onEvent(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String url);
}
