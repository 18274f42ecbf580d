/*
 * Request carrying an optional requestMonth as a RequestParameter subtype.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class PontaPointHistoryInquiryRequest(
    val requestMonth: String? = null
) : RequestParameter()
