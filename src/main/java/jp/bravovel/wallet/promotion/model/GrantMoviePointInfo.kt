/*
 * Models the result of granting a movie point: status, awarded points and an optional usage
 * snapshot.
 */
package jp.bravovel.wallet.promotion.model

import jp.bravovel.wallet.enums.MovieStatus
import jp.bravovel.wallet.model.BaseParameter

data class GrantMoviePointInfo(
    val movieStatus: MovieStatus,
    val resPoint: Int,
    val movieUsageInfo: MovieUsageInfo?
) : BaseParameter() {
    companion object {
        /**
         * Builds a SYSTEM_ERROR result with zero points and no usage info, then sets the inherited
         * resultCode.
         */
        fun createErrorInfo(resultCode: Int): GrantMoviePointInfo =
            GrantMoviePointInfo(MovieStatus.SYSTEM_ERROR, 0, null).also { it.resultCode = resultCode }
    }
}
