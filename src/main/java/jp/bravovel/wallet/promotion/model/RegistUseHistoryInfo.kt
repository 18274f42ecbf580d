/*
 * Reports the outcome of registering a use: status, maximum and added stamp counts, and an
 * optional usage snapshot.
 */
package jp.bravovel.wallet.promotion.model

import jp.bravovel.wallet.enums.MovieStatus
import jp.bravovel.wallet.model.BaseParameter

data class RegistUseHistoryInfo(
    val movieStatus: MovieStatus,
    val maxStampCount: Int,
    val addStampCount: Int,
    val movieUsageInfo: MovieUsageInfo?
) : BaseParameter() {
    companion object {
        /**
         * Error results carry SYSTEM_ERROR, zero stamp counts, no usage info and the given
         * resultCode.
         */
        fun createErrorInfo(resultCode: Int): RegistUseHistoryInfo =
            RegistUseHistoryInfo(MovieStatus.SYSTEM_ERROR, 0, 0, null).also { it.resultCode = resultCode }
    }
}
