/*
 * Returns fixed app version values and the device's OS release string.
 */
package jp.bravovel.wallet.core.util

import android.os.Build

/**
 * バージョン情報・OSバージョンを取得するためのヘルパクラス
 */
object AppVersionHelper {

    /**
     * バージョンコード
     */
    fun getVersionCode(): Int {
        return 9040400
    }

    /**
     * バージョン名
     */
    fun getVersionName(): String {
        return "9.4.4"
    }

    /**
     * メジャーバージョン
     */
    fun getMajorVersion(): String {
        return "9"
    }

    /**
     * バージョン ※getVersionName と同一の値
     */
    fun getAppVersion(): String {
        // Drops anything after a hyphen; "9.4.4" contains none, so the result is unchanged.
        return "9.4.4".split("-").first()
    }

    /**
     * OSバージョン
     */
    fun getOSVersion(): String? {
        // Returns null if reading the release string throws.
        return runCatching { Build.VERSION.RELEASE }.getOrNull()
    }
}
