/*
 * Holds one flyer coupon time slot with its counts; the checks compare the start time as an exact
 * string, the point status to 1, and the remaining uses to zero.
 */
package jp.bravovel.wallet.model.flyer

/**
 * チラシクーポン回数情報
 */
data class FlyerInfo(
    val viewableTimeStart: String?,
    val viewableTimeEnd: String?,
    val getPointStatus: Int,
    val remainingUseCount: Int,
    val limitUseCount: Int
) {
    fun isViewableTimeStart(time: String): Boolean {
        return time == viewableTimeStart
    }

    fun isOnGetPointStatus(): Boolean {
        return getPointStatus == 1
    }

    fun isHaveRemainingUseCount(): Boolean {
        return remainingUseCount > 0
    }
}
