/*
 * Request body carrying the phone number and the one-time code to verify.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class CheckSMSOneTimeCodeRequest(
    val telNo: String,
    val oneTimeCd: String,
) : RequestParameter()
