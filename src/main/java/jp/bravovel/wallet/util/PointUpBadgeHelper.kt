package jp.bravovel.wallet.util

import android.app.Application
import android.preference.PreferenceManager

import jp.bravovel.wallet.model.PointUpBadgeStatusCache

/**
 * ポイントアップバッジ処理まとめ
 */
object PointUpBadgeHelper {

    /**
     * ホーム画面でのポイントアップバッジ状態を更新する
     *
     * @param applicationContext Application Context
     * @param status 状態（true:ON, false:OFF）
     */
    fun updateHomePointUpBadgeStatus(applicationContext: Application, status: Boolean) {
        // Each call builds a new cache over the default SharedPreferences. The state therefore
        // survives process restarts, and this object holds none itself.
        getPointUpBadgeStatusCache(applicationContext).homePointUpBadgeStatus = status
    }

    /**
     * ホーム画面でのポイントアップバッジ状態を取得する
     *
     * @param applicationContext Application Context
     * @return 状態（true:ON, false:OFF）
     */
    fun isHomePointUpBadgeStatus(applicationContext: Application): Boolean {
        return getPointUpBadgeStatusCache(applicationContext).homePointUpBadgeStatus
    }

    /**
     * ポイント画面でのポイントアップバッジ状態を更新する
     *
     * @param applicationContext Application Context
     * @param status 状態（true:ON, false:OFF）
     */
    fun updatePointPrePointUpBadgeStatus(applicationContext: Application, status: Boolean) {
        getPointUpBadgeStatusCache(applicationContext).pointPrePointUpBadgeStatus = status
    }

    /**
     * ポイント画面でのポイントアップバッジ状態を取得する
     *
     * @param applicationContext Application Context
     * @return 状態（true:ON, false:OFF）
     */
    fun isPointPrePointUpBadgeStatus(applicationContext: Application): Boolean {
        return getPointUpBadgeStatusCache(applicationContext).pointPrePointUpBadgeStatus
    }

    /**
     * ポイントショッピング画面でのポイントアップバッジ状態を更新する
     *
     * @param applicationContext Application Context
     * @param status 状態（true:ON, false:OFF）
     */
    fun updatePointShoppingUsablePrePointUpBadgeStatus(applicationContext: Application, status: Boolean) {
        getPointUpBadgeStatusCache(applicationContext).pointShoppingUsablePrePointUpBadgeStatus = status
    }

    /**
     * ポイントショッピング画面でのポイントアップバッジ状態を取得する
     *
     * @param applicationContext Application Context
     * @return 状態（true:ON, false:OFF）
     */
    fun isPointShoppingUsablePrePointUpBadgeStatus(applicationContext: Application): Boolean {
        return getPointUpBadgeStatusCache(applicationContext).pointShoppingUsablePrePointUpBadgeStatus
    }

    // PointUpBadgeStatusCacheの自身を取得
    private fun getPointUpBadgeStatusCache(applicationContext: Application): PointUpBadgeStatusCache {
        // A fresh wrapper is returned on each call; all three screens' flags live in the same
        // default preference file.
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return PointUpBadgeStatusCache(sharedPreferences)
    }

    /**
     * ポイントアップバッジを表示するか否かを判定
     *
     * @param prePoint 前回取得のポイント
     * @param point 今回取得のポイント
     *
     * @return バッジ表示の場合：true 非表示の場合：false
     */
    fun shouldShowPointUpBadge(prePoint: Long, point: Long): Boolean {
        // 今回取得のポイントが前回取得のポイントより大きい場合のみバッジを表示する
        // （ただし、前回取得のポイントが-1以下の場合は表示しない）
        if (point > prePoint && prePoint > -1) {
            // Worked values: prePoint -1 with point 5 gives false; prePoint 0 with point 5 gives
            // true; prePoint 100 with point 100 gives false, because equal is not an increase.
            return true
        }
        return false
    }
}
