/*
 * Classifies URLs met during WebView navigation. The simple checks compare a URL's prefix with a
 * string resource and return false when the context or URL is null. The list checks read remote
 * control-URL whitelist entries, strip a marker such as "webview_new_window=", and match what
 * remains as a URL prefix. When no remote entries exist, a local string-array resource is used
 * instead.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.net.Uri
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication

object WebViewHelper {
    fun isSevenBankChargePaymentInstructions(context: Context?, url: String?): Boolean {
        if (context == null || url == null)
            return false

        val safeUrl = context.getString(R.string.seven_bank_charge_payment_instructions_url)
        return url.startsWith(safeUrl)
    }

    fun isLawsonBankChargePaymentInstructions(context: Context?, url: String?): Boolean {
        if (context == null || url == null)
            return false

        val safeUrl = context.getString(R.string.lawson_bank_charge_payment_instructions_url)
        return url.startsWith(safeUrl)
    }

    fun isPontaIdRescissionUrl(context: Context?, url: String?): Boolean {
        if (context == null || url == null)
            return false

        val urlRescission = context.getString(R.string.setting_ponta_id_rescission_url)
        return url.startsWith(urlRescission)
    }

    fun getTargetUrlPontaIdLinkFinish(context: Context?, url: String?): String? {
        if (url == null || context == null)
            return null

        // This is a contains test, not a prefix test. "...?screen=home" returns "home", while
        // "...?screenX=1" also matches but has no screen parameter and returns "".
        if ( url.contains("https://wallet.example/?screen") ){
            // inside param is it exist ?
                val paramSet = Uri.parse(url).getQueryParameter("screen")
                return paramSet ?: ""
        }
        return null
    }

    /**
     * new window のサイト許可リスト
     */
    fun shouldNewWindowWhiteList(url: String?): Boolean{
        LogUtil.d("shouldNewWindowWhiteList $url")
        return url?.let { targetUrl ->
            ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.let { controlUrlInfo ->
                controlUrlInfo.whiteList.filter { it.url.startsWith("webview_new_window") }.map { it.url.replace("webview_new_window=","") }
                    .any {
                    it.isNotEmpty() && targetUrl.startsWith(it)
                }
            } ?: false
        } ?: false
    }

    /**
     * 画面遷移回避用のサイトリスト (リモート設定)
     */
    private fun getShopNewWebViewDisableList() : List<String> {
        // Returns an empty list when no control info is available.
        return ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.let {
            it.whiteList.filter { it.url.startsWith("shop_new_webview_disable") }.map { it.url.replace("shop_new_webview_disable=","") }
        } ?: ArrayList()
    }

    /**
     * 画面遷移回避用のサイトリスト(ローカル設定)
     */
    private fun getShopNewWebViewDisableLocalList(context: Context?) : List<String>? =
        context?.resources?.getStringArray(R.array.available_shop_webvieww_white_list)?.toList() ?: ArrayList()

    /**
     * 画面遷移回避用のサイトリストに存在するか？
     */
    fun containShopNewWebViewDisableList(context: Context?, url: String?): Boolean {
        url ?: return false
        // An exact match with the available-shops URL returns true before any list is read.
        if (url == context?.getString(R.string.available_shops_url)) {
            return true
        }
        val remoteSetting = getShopNewWebViewDisableList()
        // A non-empty remote list is used on its own and the local array is then ignored. This
        // holds even when every remote entry is empty and so nothing matches.
        return if (remoteSetting.isNotEmpty()) remoteSetting.any {it.isNotEmpty() && url.startsWith(it)} else
            getShopNewWebViewDisableLocalList(context)?.any { url.isNotEmpty() && url.startsWith(it) } ?: false
    }
}
