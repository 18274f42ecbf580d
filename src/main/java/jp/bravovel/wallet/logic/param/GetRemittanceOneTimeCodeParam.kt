package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

/**
 * 送金ワンタイムコード取得リクエストに必要なパラメータ。
 *
 * @param onetmCdKbn ワンタイムコード区分。
 * @param remittanceAmount 送金金額。
 */
data class GetRemittanceOneTimeCodeParam(
    val onetmCdKbn: String,
    val remittanceAmount: String
) : RequestParameter()
