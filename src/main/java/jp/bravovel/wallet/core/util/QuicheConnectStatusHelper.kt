/*
 * Reads and writes a nullable connect flag kept in the default SharedPreferences through
 * QuicheConnectStatusCache, where null means not yet set. Each call builds a fresh wrapper over
 * the same preferences, so the log lines read the value back through a new instance after writing.
 */
package jp.bravovel.wallet.core.util

import android.app.Application
import android.preference.PreferenceManager

import jp.bravovel.wallet.model.QuicheConnectStatusCache
import jp.bravovel.wallet.util.LogUtil

object QuicheConnectStatusHelper {

    /**
     * Quiche接続設定値を更新
     */
    fun updateQuicheConnectStatus(applicationContext: Application, quicheConnectStatus: Boolean?) {
        getQuicheConnectStatus(applicationContext).shouldConnectToQuiche = quicheConnectStatus
        LogUtil.d("Quiche設定値確認フラグ: ${getQuicheConnectStatus(applicationContext).shouldConnectToQuiche}")
    }

    /**
     * Quiche接続設定値を取得
     */
    fun getQuicheConnectStatus(applicationContext: Application): QuicheConnectStatusCache {
        val preferences= PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return QuicheConnectStatusCache(preferences)
    }

    /**
     * Quiche接続設定値を初期値(=null)に更新
     */
    fun removeQuicheConnectStatus(applicationContext: Application) {
        getQuicheConnectStatus(applicationContext).shouldConnectToQuiche = null
        LogUtil.d("Quiche設定値確認フラグ: ${getQuicheConnectStatus(applicationContext).shouldConnectToQuiche}")
    }
}
