/*
 * Moves between the mini app and charge screens, and routes URLs to the right mini app activity.
 * moveChargeScreen writes a boolean preference before starting the charge scheme.
 * hasTransferredFromMiniAppToCharge reads that flag and removeKeyTransferredFromMiniAppToCharge
 * clears it; until cleared, it stays true. shouldOpenNewWindowInWhiteList matches a URL against
 * prefixes held in the control-URL whitelist.
 */
package jp.bravovel.wallet.util.trans

import android.content.Context
import android.content.Intent
import android.net.Uri
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.ui.miniapp.MiniAppActivity
import jp.bravovel.wallet.ui.miniapp.aupaymarket.MiniAppAuPayMarketActivity
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil

/**
 * ミニアプリ画面遷移ユーティリティクラス
 */
object MiniAppTransHelper {

    /**
     * This preference key is shared by the write, read and remove methods below.
     */
    private const val CHARGE_OPENED_FROM_MINI_APP = "chargeOpenedFromMiniApp"

    /**
     * チャージ画面へ遷移する。
     *
     * @param context [Context]
     */
    fun moveChargeScreen(context: Context?) {
        // The flag is written through the application instance, so it is stored even when context
        // is null.
        PrefUtil.putSpValBoolean(WalletApplication.getInstance(), CHARGE_OPENED_FROM_MINI_APP, true)
        WalletCommon.schemeStarting(context, SchemeType.CHARGE.schemeUrl)
    }

    /**
     * ミニアプリからチャージ画面へ遷移したか
     *
     * @param context [Context]
     */
    fun hasTransferredFromMiniAppToCharge(context: Context?): Boolean {
        // A missing key reads as false.
        return PrefUtil.getSpValBoolean(context, CHARGE_OPENED_FROM_MINI_APP,false)
    }

    /**
     * ミニアプリからチャージ画面へ遷移したキーを削除
     *
     * @param context [Context]
     */
    fun removeKeyTransferredFromMiniAppToCharge(context: Context?) {
        PrefUtil.removeSpKey(context, CHARGE_OPENED_FROM_MINI_APP)
    }

    /**
     * ミニアプリへ遷移する。
     *
     * @param context [Context]
     */
    fun backToMiniAppScreen(context: Context?) {
        // A null context does nothing.
        context ?: return
        context.startActivity(MiniAppActivity.createIntent(context))
    }

    /**
     * ミニアプリ画面 Intent を生成する。
     *
     * @param context [Context]
     * @param url 遷移先URL
     */
    fun createIntent(context: Context, url: String): Intent? {
        // The service query parameter is matched by prefix. Example: service=au_pay_market_top
        // opens MiniAppAuPayMarketActivity, any other value opens MiniAppActivity, and a URL
        // without service returns null, so no intent is built.
        val serviceId = Uri.parse(url).getQueryParameter("service")
        return serviceId?.let {
            if (it.startsWith(MiniAppType.AU_PAY_MARKET.type)) {
                MiniAppAuPayMarketActivity.createIntent(context, url)
            } else {
                MiniAppActivity.createIntent(context, url)
            }
        }
    }

    private enum class MiniAppType(
        val type: String
    ) {
        AU_PAY_MARKET("au_pay_market")
    }

    /**
     * ホワイトリスト判定による新規ウィンドウ起動の判定
     * @note 「新規ウィンドウ起動対象」ホワイトリストに「url」が含まれていたら新規ウィンドウ起動
     *
     * @param url 遷移先URL
     * @return true：新しいウィンドウで起動
     *          false：新しいウィンドウで起動しない
     */
    fun shouldOpenNewWindowInWhiteList(url: String?): Boolean {
        LogUtil.d("shouldOpenNewWindowInWhiteList $url")

        // A null url or null control info leaves this false.
        var isOpenUrlInNewWindow = false
        if (url == null) {
            return isOpenUrlInNewWindow
        }
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())

        // Only whitelist entries starting with miniapp_new_window count, and the
        // miniapp_new_window= part is stripped to leave a URL prefix. An entry
        // miniapp_new_window=P yields P, and any url starting with P returns true. An entry with
        // nothing after the = becomes empty and is skipped, so it cannot match every URL.
        controlUrlInfo?.let { controlUrlInfoData ->
            val miniAppNewWindowWhiteList = controlUrlInfoData.whiteList.filter { entity ->
                entity.url.startsWith("miniapp_new_window")
            }.map { entity -> entity.url.replace("miniapp_new_window=", "") }
            // 新規ウインドウ起動対象判定
            isOpenUrlInNewWindow = miniAppNewWindowWhiteList.any { it.isNotEmpty() && url.startsWith(it)  }
        }
        return isOpenUrlInNewWindow
    }
}
