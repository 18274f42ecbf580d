/*
 * Holds the single QR code string for a QR code read request.
 */
package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

data class ReadQrCodeParam(val qrCd: String) : RequestParameter()
