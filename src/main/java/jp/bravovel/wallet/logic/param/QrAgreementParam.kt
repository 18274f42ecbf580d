package jp.bravovel.wallet.logic.param

import jp.bravovel.wallet.model.RequestParameter

/**
 * QR決済約款同意リクエストに必要なパラメータ。
 *
 * @param agreementType 約款種別[QrAgreementParamType]。
 */
data class QrAgreementParam(
    val agreementType: String
) : RequestParameter()
