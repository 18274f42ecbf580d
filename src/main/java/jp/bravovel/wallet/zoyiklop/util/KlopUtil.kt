package jp.bravovel.wallet.zoyiklop.util

import android.app.Activity
import android.content.Context
import com.lanretix.android.klop.KLoPLib
import jp.bravovel.wallet.util.LogUtil

/**
 * 位置情報提供(KLOP)の許諾の制御。klopInit の前の呼び出しは何もしない。
 */
object KlopUtil {

    private var klopLib: KLoPLib? = null

    @JvmStatic
    fun klopInit(context: Context) {
        klopLib = KLoPLib(context.applicationContext)
    }

    /**
     * 許諾済みでなければ(未許諾・再同意・トークン更新)、許諾を登録し直す。
     */
    @JvmStatic
    fun klopCheckPermissionState(activity: Activity) {
        val state = klopLib?.permissionState ?: return
        LogUtil.d("KLOP permissionState=$state")
        if (state != KLoPLib.KLOPLIB_STATUS_PERMITTED) {
            klopAddPermission(activity)
        }
    }

    /**
     * 位置情報提供を許諾する。結果はログに残す。
     */
    @JvmStatic
    fun klopAddPermission(activity: Activity) {
        klopLib?.addPermission(KLoPLib.addPermissionResultListener { ret ->
            LogUtil.d("KLOP addPermission result=$ret")
        })
    }

    /**
     * 位置情報提供の許諾を取り消す。
     */
    @JvmStatic
    fun klopDeletePermission() {
        klopLib?.deletePermission()
    }
}
