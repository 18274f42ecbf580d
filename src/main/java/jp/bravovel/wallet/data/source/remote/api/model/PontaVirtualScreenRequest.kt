/*
 * Request parameter carrying an optional maid, null unless given.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

data class PontaVirtualScreenRequest(
    val maid: String? = null
) : RequestParameter()
