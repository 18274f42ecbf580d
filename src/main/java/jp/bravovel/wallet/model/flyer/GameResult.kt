/*
 * Holds a flyer game result; isMiss counts a null, empty or "0" grade as a miss.
 */
package jp.bravovel.wallet.model.flyer

data class GameResult(
    val httpResCd: Int,
    val resultCd: String?,
    val flyerStatus: Int,
    val resGrade: String?,
    val resPoint: Int
) {
    fun isMiss(): Boolean {
        return resGrade.isNullOrEmpty() || resGrade == "0"
    }
}
