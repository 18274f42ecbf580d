/*
 * Reads and writes the two-step authentication verified flag through a TwoStepAuthVerifiedCache
 * built over the app's default SharedPreferences.
 */
package jp.bravovel.wallet.core.util

import android.app.Application
import android.preference.PreferenceManager

import jp.bravovel.wallet.model.TwoStepAuthVerifiedCache

/**
 * TwoStepAuthVerifiedCache の処理に関する補助クラスです。
 */

object TwoStepAuthHelper {
    /**
     * 2段階認証検証済みフラグを更新します。
     * @param applicationContext Application
     * @param verified true: 検証済み
     */
    fun updateTwoStepAuthVerifiedInfo(applicationContext: Application, verified: Boolean) {
        // Each call builds a fresh wrapper, so no cache object is held between calls; the value is
        // set through that new instance.
        getTwoStepAuthVerifiedInfo(applicationContext).twoStepAuthVerified = verified
    }

    /**
     * 2段階認証検証済情報を取得します。
     * @param applicationContext Application
     * @return TwoStepAuthVerifiedCache
     */
    fun getTwoStepAuthVerifiedInfo(applicationContext: Application): TwoStepAuthVerifiedCache = TwoStepAuthVerifiedCache(
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
    )
}
