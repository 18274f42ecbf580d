/*
 * Handles the VTKT token in two places: as a cookie read through CookieHelper, and as an encrypted
 * file handled by KSLHelper whose name depends on the build's server mode. Reads decrypt the whole
 * file and pick out the VTKT value, and writes delete the old file first. A process-wide flag
 * remembers a found login so the file is not reread, and delete clears that flag. Hashes stored in
 * preferences let callers tell whether the token changed.
 */
package jp.bravovel.wallet.core.util

import android.app.Activity
import android.app.Application
import android.content.Context

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import jp.bravovel.wallet.BuildConfig
import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.toSHA256
import jp.bravovel.wallet.enums.LogoutReason
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackNoRedirect
import jp.bravovel.wallet.util.AuIdLoginUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.StrUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil

/**
 * VTKTに関する処理を提供します。
 */
object VTKTHelper {
    /* KeyVTKT */
    private const val KEY_VTKT = "VTKT"

    /** WebView起動時、 VTKTの有効日数設定値  */
    private const val WEB_VIEW_ACTIVITY_VTKT_EXPIRED_DATE = 20

    /** WebView起動時、 VTKTの有効時間設定値  */
    private const val WEB_VIEW_ACTIVITY_VTKT_EXPIRED_LOCAL_TIME = 12

    /** 暗号化し、保存ファイルのVTKTの存在を一時保管（アプリが効率よく動くために、何度もファイル読み込むを削除します） */
    private var isLoggedStatusCache = false

    /**
     * Builds a cookie string from the stored VTKT with an expiry 20 days and 12 hours ahead.
     * Returns null when the cookie value is null or empty.
     */
    fun getExpiresWithVtkt(context: Context?, url: String?): String? {
        val vtkt = CookieHelper.getValue(context, url, KEY_VTKT)
        return if (!vtkt.isNullOrEmpty()) {
            "$KEY_VTKT=$vtkt; Expires=${getVTKTExpiresDateTime()}"
        } else null
    }

    fun removeVTKT(url: String) {
        CookieHelper.remove(url, KEY_VTKT)
    }

    fun isInvalidVTKT(context: Context?): Boolean {
        // Only login state 0 is checked; any other state returns false. A lookup that throws
        // counts as a missing cookie, but an empty value is not treated as invalid.
        if (WalletUtil.getLoginState() == 0) {
            val vtkt = runCatching {
                CookieHelper.getValue(context, "https://wallet.example/", KEY_VTKT)
            }.getOrNull()
            return vtkt == null
        }
        return false
    }

    /**
     * 使用可能な（期限切れしない）VTKTに変更されたかチェックを行う
     *
     * @param activity        呼び出し元アクティビティ
     * @param resultCode      認証結果コード
     * @param callback        コールバック
     *
     * @return VTKTが使用可能か
     */
    @JvmOverloads
    fun isVTKTEnabled(
        activity: Activity?,
        resultCode: Int,
        callback: GetAstTokenCallbackNoRedirect.Callback? = null
    ): Boolean {
        // VTKTが失効しているかチェックを行う
        LogUtil.d("[VTKT refresh flow] isVTKTEnabled resultCode=$resultCode")
        // Code 320 records a logout reason and forces a logout, and code 310 starts a token fetch
        // that reports to the callback. Both of these return false, and every other code returns
        // true.
        when (resultCode) {
            // VTKTが失効している場合、強制ログアウトする
            320 -> {
                // The reason template is filled with the caller's class name, or with null when no
                // activity is given.
                WalletLogger.setLogoutReason(
                    String.format(
                        LogoutReason.VTKT_INVALID.value,
                        activity?.localClassName,
                    )
                )
                AuIdLoginHelper.forceLogout(activity)
            }
            // トークンを再取得する
            310 -> {
                AuIdLoginUtil.getAuthToken(
                    activity, activity?.getString(R.string.cp_id),
                    "bravovel_url", true,
                    GetAstTokenCallbackNoRedirect(activity, callback)
                )
            }
            else -> return true
        }
        return false
    }

    /**
     * file(encrypt) -> string(decrypt)
     * @param applicationContext Application
     * @return 復号成功: 復号したVTKT, 復号失敗: null
     */
    fun decrypt(applicationContext: Application): String? {
        val fullPath: String = getFullPath(applicationContext)
        if (!File(fullPath).exists()) {
            return null
        }
        return KSLHelper.decryptFile(applicationContext, fullPath)
    }

    /**
     * string(VTKT) -> file(encrypt)
     * @param applicationContext Application
     * @param cookie VTKT
     * @return 暗号化成功: true, 暗号化失敗: false
     */
    fun encrypt(applicationContext: Application, cookie: String): Boolean {
        // Deleting first also resets isLoggedStatusCache, so the next isLoggedStatus call reads
        // the newly written file.
        delete(applicationContext)
        val fullPath: String = getFullPath(applicationContext)
        return KSLHelper.encryptFile(applicationContext, fullPath, cookie)
    }

    /**
     * キャッシュと保存しているVTKTと情報を削除します。
     * @param applicationContext Application
     */
    fun delete(applicationContext: Application) {
        // 削除する場合、ステータスを変更されたのでフラグを更新する
        isLoggedStatusCache = false
        LogUtil.d("delete() isLoggedStatusCache: $isLoggedStatusCache")
        KSLHelper.delete(getFullPath(applicationContext))
    }

    fun getFullPath(applicationContext: Application): String = KSLHelper
        .getFullPath(applicationContext, getFileVTKT())

    private fun getFileVTKT(): String {
        val serverMode: Int? = BuildConfig.SERVER_MODE
        // Server modes 3 and 4 share one file name and mode 5 has its own. Every other mode,
        // including null, uses the base name.
        val filename = when (serverMode) {
            3, 4 -> "VTKT.ksf-k1"
            5 -> "VTKT.ksf-k3"
            else -> "VTKT.ksf"
        }
        return filename
    }

    /**
     * VTKTの有効期限を取得する。
     *
     * @return VTKTの有効期限
     */
    private fun getVTKTExpiresDateTime(): String {
        // Adds 20 days and then 12 hours to the current local time, an offset of 492 hours in
        // total.
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DATE, WEB_VIEW_ACTIVITY_VTKT_EXPIRED_DATE)
            add(Calendar.HOUR, WEB_VIEW_ACTIVITY_VTKT_EXPIRED_LOCAL_TIME)
        }

        val time = calendar.time
        // The English locale keeps day and month names the same whatever the device language; kk
        // is the hour of the day from 1 to 24.
        val sdf = SimpleDateFormat("EEE MMM dd kk:mm:ss z yyyy", Locale.ENGLISH)
        return sdf.format(time)
    }

    /**
     * VTKTの値を取得します。
     * @param applicationContext Application?
     * @return VTKT: 取得成功、 null: 取得失敗
     */
    fun getVTKT(applicationContext: Application?): String? {
        val cookieVtkt = applicationContext?.let { decrypt(it) } ?: return null
        // Splits the decrypted text on semicolons and returns the first non-empty value that
        // KSLHelper.getKeyWord yields for VTKT, or null if there is none.
        cookieVtkt.split(";").forEach { pair ->
            val vtkt = KSLHelper.getKeyWord(pair, KEY_VTKT)
            if (!StrUtil.isEmpty(vtkt)) {
                return vtkt
            }
        }
        return null
    }

    /**
     * VTKTの暗号化を取得します。(復号)
     * @param applicationContext Application?
     * @return String? VTKT: 取得成功、 null: 取得失敗
     */
    fun getVTKTFull(applicationContext: Application?): String? {
        return applicationContext?.let { decrypt(it) }
    }

    /**
     * ログイン状態の有無をチェックします。
     * @param applicationContext Application?
     * @return true: vtktがる、false: vtktない
     */
    fun isLoggedStatus(applicationContext: Application?): Boolean {
        LogUtil.d("isLoggedStatus() start: $isLoggedStatusCache")
        // Only a true result is cached; while the flag is false, the file is decrypted again on
        // every call.
        if (!isLoggedStatusCache) {
            LogUtil.d("isLoggedStatus() get VTKTLocal file")
            // True only when the decrypted text contains the VTKT key. A null context, or a
            // missing or undecryptable file, gives false.
            isLoggedStatusCache = getVTKTFull(applicationContext)?.contains(KEY_VTKT) == true
        }
        LogUtil.d("isLoggedStatus() end: $isLoggedStatusCache")
        return isLoggedStatusCache
    }

    /**
     * VTKTハッシュ保存します。
     * @param applicationContext Context
     * @param key 保存キー
     * @param vtkt VTKT
     */
    fun saveHashingVtkt(applicationContext: Context, key: String, vtkt: String?) {
        val hash = vtkt?.toSHA256()
        // A null token stores an empty string rather than removing the key.
        PrefUtil.putSpValStr(applicationContext, key, hash ?: "")
    }

    /**
     * VTKTハッシュ変更しました。
     * @param applicationContext Application
     * @param key 保存キー
     * @param vtkt VTKT
     * @return Boolean true: 変更しました, false: 変更していません
     */
    fun isChangedHashingToken(applicationContext: Application, key: String, vtkt: String?): Boolean {
        // A null or empty token always counts as changed, without reading preferences.
        if (vtkt.isNullOrEmpty()) {
            return true
        }
        val ver = PrefUtil.getSpValStr(applicationContext, key)
        // Any difference between the stored hash and the SHA-256 of the given token counts as a
        // change.
        return ver != vtkt.toSHA256()
    }
}
