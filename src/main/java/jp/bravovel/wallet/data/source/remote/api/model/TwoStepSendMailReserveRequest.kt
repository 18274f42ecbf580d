/*
 * Carries two optional mail address fields as a request parameter, both defaulting to null.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class TwoStepSendMailReserveRequest(
    val csMailAddr1: String? = null,
    val csMailAddr2: String? = null
) : RequestParameter()
