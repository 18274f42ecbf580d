/*
 * Defines each item of the prepaid area with its Japanese label text and the drawable id of its
 * icon.
 */
package jp.bravovel.wallet.enums

import jp.bravovel.wallet.R

/**
 * KBアイコン連携
 */
enum class PrepaidContent (val text: String, val imageId: Int) {
    /**
     * The order of declaration here is not the display order; the PrepaidAreaDisplayContent lists
     * set that order.
     */
    PAY("コード支払い", R.drawable.charge_logo_qr),  // 支払い
    DEPOSIT("受取る", R.drawable.charge_logo_deposit),  // 受取
    TRANS_DEPOSIT("送る・受取る", R.drawable.charge_logo_send_receive),  // 送金・受取る
    TRANS_IDENTITY_APPLYING("手続き中", R.drawable.charge_logo_processing),  // 手続き中
    HISTORY("履歴", R.drawable.charge_logo_pointcharge_history),  // 履歴
    CARD_SIGN_UP("カード申込み", R.drawable.charge_logo_sign_up),  // カード申込み
    /**
     * Labels are string literals, not string resources, unlike the image ids.
     */
    CHARGE("チャージ", R.drawable.charge_logo_charge),  // チャージ
    INVOICE_PAY("請求書支払い", R.drawable.charge_logo_invoice),  // 請求書支払い
    PONTA_VIRTUAL_CARD("Pontaカード", R.drawable.charge_logo_ponta),  // Pontaカード
    MYNA_POINT("マイナポイント", R.drawable.charge_logo_myna_point),  // マイナポイント
}
