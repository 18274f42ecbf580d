/*
 * Sends a URL or a string resource to an in-app web view through WalletUtil.callWebView, or hands
 * a URL to another app with an ACTION_VIEW intent. The web view routes need an Activity and a
 * non-null target, or they do nothing. The browser route needs only a non-null URL and context.
 */
package jp.bravovel.wallet.util.trans

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil

object WebViewBrowserTransHelper {

    fun moveWebView(context: Context?, url: String?) {
        val activity = context as? Activity
        if (activity != null && url != null) {
            WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(activity, url))
        }
    }

    fun moveWebView(context: Context?, strId: Int?) {
        val activity = context as? Activity
        if (activity != null && strId != null) {
            // The id is resolved against the activity, so an unknown id throws before callWebView
            // is reached.
            val url = activity.getString(strId)
            WalletUtil.callWebView(activity, url, GetAstTokenCallbackWithRedirect(activity, url))
        }
    }

    fun moveBrowser(context: Context?, url: String?) {
        url?.let {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context?.startActivity(intent)
        }
    }

    fun startWebViewActivity(context: Context?, resId: Int, gaCategory: GaFbConstants.Category? = null, gaAction: GaFbConstants.Action? = null) {
        moveWebView(context, resId)
        // The log is sent whether or not moveWebView opened anything, with nulls when no category
        // or action is given.
        WalletLogger.sendGaCxaCategoryActionLog(gaCategory?.categoryName, gaAction?.actionName)
    }
}
