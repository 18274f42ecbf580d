/*
 * Holds the optional fields of a QR screen inquiry request: a cid and several string flags.
 */
package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

data class QrScreenInquiryParam(
        val cid: String?,
        val getMemberStatusFlg: String?,
        val getQrCodeFlg: String?,
        val campaignbannerFlg: String?,
        val couponbannerFlg: String?,
        val couponNumFlg: String?
) : RequestParameter()
