/*
 * Holds a movie's stamp and play counts, with a helper for whether another play is allowed and an
 * error factory.
 */
package jp.bravovel.wallet.promotion.model

import jp.bravovel.wallet.enums.MovieStatus
import jp.bravovel.wallet.model.BaseParameter

data class MovieUsageInfo(
    val movieStatus: MovieStatus,
    var explainText: String?,
    val maxStampCount: Int,
    val stampCount: Int,
    val remainingUseCount: Int,
    val limitUseCount: Int
) : BaseParameter() {
    /**
     * Only a positive remainingUseCount allows play: 1 gives true, while 0 or -1 gives false.
     */
    fun canPlayMovie(): Boolean = 0 < remainingUseCount

    companion object {
        /**
         * All counts and explainText are zeroed or null, so canPlayMovie is false for error
         * results.
         */
        fun createErrorInfo(resultCode: Int): MovieUsageInfo =
            MovieUsageInfo(MovieStatus.SYSTEM_ERROR, null, 0, 0, 0, 0).also { it.resultCode = resultCode }
    }
}
