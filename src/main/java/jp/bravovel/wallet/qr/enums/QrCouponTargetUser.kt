/*
 * Maps coupon target-user codes 0 to 3 to user-attribute restrictions.
 */
package jp.bravovel.wallet.qr.enums

/**
 * 0：ユーザ属性による制限なし（その他パターンに該当せず）
 * 1：スマパス（ゴールド）ユーザ
 * 2：スマパス（シルバー）ユーザ
 * 3：スマパス（ゴールド／シルバー）ユーザ
 */
enum class QrCouponTargetUser(val state: Int) {
    NO_LIMIT(0), SMAPSU(1), SMAPRE(2), SMAPSU_OR_SMAPRE(3)
}
