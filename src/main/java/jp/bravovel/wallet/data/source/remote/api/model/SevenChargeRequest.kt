/*
 * Charge request parameters with QR data; bankType and empNo default to null.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class SevenChargeRequest(
    val wmMgNumber: String,
    val qrInfo: String,
    val bankType: String? = null,
    val empNo: String? = null
) : RequestParameter()
