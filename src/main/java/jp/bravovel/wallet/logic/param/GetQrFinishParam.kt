package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

/**
 * QR決済完了リクエストに必要なパラメータ。
 *
 * @param payAmt 支払金額。
 * @param payDateTime 支払日時。
 * @param merchantId 加盟店識別コード。
 * @param paySerNo 支払取引明細ID。
 * @param userStatusCode ユーザー状態コード。
 * @param onetmQrCd ワンタイムQRコード。
 * @param storeId 決済加盟店コード。
 */
data class GetQrFinishParam(
    val payAmt: String,
    val payDateTime: String,
    val merchantId: String,
    val paySerNo: String,
    val userStatusCode: String,
    val onetmQrCd: String,
    val storeId: String
) : RequestParameter()
