/*
 * Credit entries, each pairing a string resource, a line limit of 1 or 2, and a drawable resource.
 */
package jp.bravovel.wallet.enums

import jp.bravovel.wallet.R

/**
 * values() returns the constants in declared order, CONFIRM first and MYNA_POINT last. maxLines is
 * a plain count that is not checked here.
 */
enum class CreditContent(val stringResId:Int, val maxLines: Int, val drawableResId: Int) {
    /**
     * お支払い方法の確認
     */
    CONFIRM(R.string.message_credit_button_confirm, 1, R.drawable.ic_credit_confirm_payment),

    /**
     * お支払い方法を変更
     */
    PAYMENT(R.string.message_credit_button_payment, 2, R.drawable.ic_credit_change_payment),

    /**
     * 利用可能枠を確認・変更
     */
    USABLE_AMOUNT(R.string.message_credit_button_usable_amount, 2, R.drawable.ic_credit_change_available),

    /**
     * au PAY カードでチャージ
     */
    AU_PAY_CARD(R.string.message_credit_button_au_pay_card, 2, R.drawable.charge_logo_charge),

    /**
     * 楽Pay
     */
    RAKU_PAY(R.string.message_credit_button_raku_pay, 2, R.drawable.ic_credit_change_raku_pay),

    /**
     * キャッシング
     */
    CASHING(R.string.message_credit_button_cashing, 1, R.drawable.ic_credit_change_cashing),

    /**
     * マイナポイント
     */
    MYNA_POINT(R.string.message_credit_button_myna_point, 1, R.drawable.charge_logo_myna_point)
}
