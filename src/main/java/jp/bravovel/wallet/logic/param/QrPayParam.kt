package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

/**
 * QR決済リクエストに必要なパラメータ。
 *
 * @param procNo 処理通番。
 * @param onetmQrCd ワンタイムQRコード。
 * @param payAmt 支払金額。
 * @param cid QRコード読み取りパーミッション。
 * @param isInvoicePay 請求書払い判定フラグ。
 */
data class QrPayParam(
    val procNo: String,
    val onetmQrCd: String,
    val payAmt: String,
    val cid: String,
    val isInvoicePay: String
) : RequestParameter()
