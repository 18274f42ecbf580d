/*
 * Chooses, once at construction, one of three sets of Android dimension resource IDs for drawing
 * the balance circle: use-restriction, identity-unconfirmed or default. Every property holds an
 * R.dimen ID rather than a pixel size, so callers must resolve it through Resources before
 * drawing. The use-restriction flag is checked before the identity flag.
 */
package jp.bravovel.wallet.view.param

import jp.bravovel.wallet.R

/**
 * 残高丸IDセット
 */
class ValueCircleResourceIdSet(isUseRestriction: Boolean, isJbankIdentityUnconfirmed: Boolean) {
    /** ¥マークの大きさ */
    val yenPointSize: Int
    /** 残高の文字の大きさ */
    val balancePointSize: Int
    /** ¥マークの微調整 */
    val balanceYenAdjust: Int
    /** 残高の微調整 */
    val balanceAdjust: Int
    /** ¥マークのwidth */
    val balanceYenWidth: Int
    /** ¥マークのheight */
    val balanceYenHeight: Int
    /** サークルのY座標 */
    val circleY: Int
    /** サークルの半径 */
    val circleRadius: Int

    init {
        // Because this flag wins, (true, true) yields the use_restriction sizes with the default
        // circle Y and radius IDs, never the identity-unconfirmed ones.
        if (isUseRestriction) {
            yenPointSize = R.dimen.yen_point_size_use_restriction
            balancePointSize = R.dimen.balance_point_size_use_restriction
            balanceYenAdjust = R.dimen.balance_yen_adjust_use_restriction
            balanceAdjust = R.dimen.balance_adjust_use_restriction
            balanceYenWidth = R.dimen.balance_yen_width_use_restriction
            balanceYenHeight = R.dimen.balance_yen_height_use_restriction
            // Only the text sizes and yen mark dimensions differ here; the circle keeps the
            // default position and radius IDs.
            circleY = R.dimen.circle_dp_y
            circleRadius = R.dimen.circle_dp_rad
        } else {
            if (isJbankIdentityUnconfirmed) {
                yenPointSize = R.dimen.yen_point_size_jbank_identity_unconfirmed
                balancePointSize = R.dimen.balance_point_size_jbank_identity_unconfirmed
                balanceYenAdjust = R.dimen.balance_yen_adjust_jbank_identity_unconfirmed
                balanceAdjust = R.dimen.balance_adjust_jbank_identity_unconfirmed
                circleY = R.dimen.circle_dp_y_jbank_identity_unconfirmed
                circleRadius = R.dimen.circle_dp_rad_jbank_identity_unconfirmed
            } else {
                yenPointSize = R.dimen.yen_point_size
                balancePointSize = R.dimen.balance_point_size
                balanceYenAdjust = R.dimen.balance_yen_adjust
                balanceAdjust = R.dimen.balance_adjust
                circleY = R.dimen.circle_dp_y
                circleRadius = R.dimen.circle_dp_rad
            }
            // Set after the inner branch so both non-restricted cases share the default yen mark
            // size, and each val is assigned exactly once on every path, as Kotlin requires.
            balanceYenWidth = R.dimen.balance_yen_width
            balanceYenHeight = R.dimen.balance_yen_height
        }
    }
}
