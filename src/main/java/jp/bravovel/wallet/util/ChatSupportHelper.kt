/*
 * Inspects installed packages to choose a chat support URL and to detect whether a market app is
 * present. The URL choice reads the messaging package's version code and returns the RCS URL at or
 * above a fixed threshold. It falls back to the browser URL when the version is below that
 * threshold or the package is not installed.
 */
package jp.bravovel.wallet.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import jp.bravovel.wallet.R

/**
 * au メッセージ RCS対応版のURL切り分け
 */
object ChatSupportHelper {
    /**
     * au メッセージのバージョンにより URL を切り替えます。RCS 対応バージョンの場合は RCS 版URLを返却
     *
     * @return URL
     */
    fun getChatSupportUrl(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.getString(R.string.au_plus_message_package_name),
                PackageManager.GET_META_DATA
            )
            val versionCode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            LogUtil.d(context.getString(R.string.au_plus_message_package_name) + ":" + packageInfo.versionName + ":" + versionCode)
            // The comparison is inclusive, so a version code of exactly 520000 selects the RCS
            // URL.
            if (versionCode >= 520000) {
                context.getString(R.string.global_menu_message_url_rcs)
            } else {
                context.getString(R.string.global_menu_message_url_browser)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.d("au message NameNotFoundException")
            // A missing package is treated like an old version and gets the browser URL rather
            // than an error.
            context.getString(R.string.global_menu_message_url_browser)
        }
    }

    /**
     * auマーケットのインストール有無
     *
     * @return `true` : インストール済, `false` : 未インストール.
     */
    fun isAuMarketInstalled(context: Context): Boolean = runCatching {
        // runCatching turns any exception, not only a missing package, into false through
        // getOrDefault.
        context.packageManager?.getPackageInfo(
            context.getString(R.string.auonemkt_package_name),
            PackageManager.GET_META_DATA,
        )
        true
    }.getOrDefault(false)
}
