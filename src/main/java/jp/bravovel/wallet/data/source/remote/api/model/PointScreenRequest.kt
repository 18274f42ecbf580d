/*
 * A request parameter with an optional user status code that is null unless set.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class PointScreenRequest(
    val userStatusCode: String? = null
) : RequestParameter()
