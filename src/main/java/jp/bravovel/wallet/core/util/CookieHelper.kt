/*
 * Reads, blanks and clears WebView cookies through one lazily obtained CookieManager, with a
 * branch on API level. On Lollipop and later the manager is used directly and flushed. Older
 * versions wrap reads and clears in a CookieSyncManager start, stop and sync pair. getValue parses
 * the raw "a=1; b=2" header string for a single name. connectWebView forbids mixed content and
 * allows third-party cookies only on Lollipop and later.
 */
package jp.bravovel.wallet.core.util

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.StrUtil

object CookieHelper {

    /**
     * Set on the first getCookieManager call and reused for every later call.
     */
    private var cookieManagerInstance: CookieManager? = null

    /**
     * 単体値取得
     */
    fun getValue(context: Context?, url: String?, key: String?): String? {
        var result: String? = null

        if (url.isNullOrEmpty() || key.isNullOrEmpty()) {
            return null
        }

        val cookieStr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getCookieManager()?.getCookie(url).orEmpty()
        } else {
            // A null context creates no sync manager, so the cookie is read without syncing.
            val instance = startSync(context)
            val cookie = getCookieManager()?.getCookie(url).orEmpty()
            stopSync(instance)
            cookie
        }

        LogUtil.d("getValue:$cookieStr")
        if (StrUtil.isEmpty(cookieStr)) {
            return null
        }
        // Splits on ";" only, e.g. "a=1; b=2" gives "a=1" and " b=2"; the leading space is trimmed
        // in the loop.
        val cookies =
            cookieStr.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (cookie in cookies) {
            // Only "name=value" pairs count, split at the first "=": "k=" (empty value) is skipped
            // and "k=a=b" gives "a=b". The first matching name wins.
            val nameAndValue = cookie.trim { it <= ' ' }
                .split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (nameAndValue.size != 2) {
                continue
            }
            // Names match exactly and case-sensitively.
            if (nameAndValue[0] == key) {
                result = nameAndValue[1]
                break
            }
        }
        return result

    }

    /**
     * 単体値削除
     */
    fun remove(url: String?, key: String?) {

        if (url.isNullOrEmpty() || key.isNullOrEmpty()) {
            return
        }

        getCookieManager()?.apply {
            // The cookie is overwritten with an empty value, not deleted; getValue then returns
            // null for it, because a "k=" pair is skipped.
            setCookie(url, "$key=")

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Older versions drop expired entries; newer ones flush the change to storage.
                removeExpiredCookie()
            } else {
                flush()
            }

        }
    }

    /**
     * 全Cookieの削除
     */
    fun removeAllCookie(context: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getCookieManager()?.apply {
                // Session cookies are cleared inside the first callback, so that step only starts
                // once removeAllCookies reports back.
                removeAllCookies {
                    LogUtil.d("removeAllCookies::onReceiveValue $it")
                    removeSessionCookies { LogUtil.d("removeSessionCookies::onReceiveValue $it") }
                }
            }
        } else {
            val instance = startSync(context)
            getCookieManager()?.apply {
                removeAllCookie()
                removeSessionCookie()
            }
            stopSync(instance)
        }
    }

    /**
     * WebViewへのサードパーティークッキー連携親
     */
    fun connectWebView(webView: WebView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.apply {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            getCookieManager()?.setAcceptThirdPartyCookies(webView, true)
        }
    }

    /**
     * 即時同期(Android5以降)
     */
    fun flush() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getCookieManager()?.flush()
        }
    }

    /**
     * Cookie同期開始
     */
    private fun startSync(context: Context?): CookieSyncManager? {
        // Returns null for a null context, which makes stopSync a no-op.
        val instance = context?.let { CookieSyncManager.createInstance(it) }
        instance?.startSync()
        return instance
    }

    /**
     * Cookie同期終了
     */
    private fun stopSync(instance: CookieSyncManager?) {
        instance?.apply {
            stopSync()
            // sync after stopSync pushes the in-memory changes to storage.
            sync()
        }
    }

    /**
     * Cookieマネージャー生成
     */
    private fun getCookieManager(): CookieManager? {

        // Returns early with the cached manager, so the setup below runs only while no instance is
        // held.
        cookieManagerInstance?.apply {
            return cookieManagerInstance
        }

        cookieManagerInstance = CookieManager.getInstance()
        cookieManagerInstance?.apply {
            // Cookie acceptance is switched on every time a new manager is obtained.
            setAcceptCookie(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flush()
            }
        }

        return cookieManagerInstance
    }
}
