/*
 * Request parameters holding only a request token, empty by default.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class CokeOnPayExecuteRequest(
    val requestToken: String = ""
) : RequestParameter()
