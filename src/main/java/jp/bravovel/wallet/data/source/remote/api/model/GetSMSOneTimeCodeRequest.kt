/*
 * Carries the phone number sent when requesting an SMS one-time code.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class GetSMSOneTimeCodeRequest(val telNo: String) : RequestParameter()
