/*
 * Holds a flyer use-history response with HTTP code, status and stamp counts.
 */
package jp.bravovel.wallet.model.flyer

data class UseHistory(val httpResCd: Int,
                 val resultCd: String?,
                 val flyerStatus: Int,
                 val maxStampCount: Int,
                 val addStampCount: Int)
