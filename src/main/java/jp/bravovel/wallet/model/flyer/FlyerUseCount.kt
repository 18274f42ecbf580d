package jp.bravovel.wallet.model.flyer

/**
 * チラシクーポン回数情報
 */
data class FlyerUseCount(
    val httpResCd: Int,
    val resultCd: String?,
    val flyerStatus: Int,
    val maxStampCount: String?,
    val explainText: String?,
    val gamePermitDateTime: String?,
    val flyerInfoList: List<FlyerInfo>?
)
