/*
 * Wraps a single remittance one-time code string as a RequestParameter.
 */
package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

data class CheckRemittanceOneTimeCodeParam(
    /**
     * 送金ワンタイムコード。
     */
    val oneTimeCd: String
) : RequestParameter()
