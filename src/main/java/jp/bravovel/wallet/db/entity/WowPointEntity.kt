/*
 * Picks which in-app message event, if any, fits a user's WOW point balance and the points due to
 * become invalid. reproEventName reads the invalid-point record's yyyyMMdd date string and moves
 * it 14 days earlier. It then checks whether today is on or after that day, and combines this with
 * the 100-point threshold to choose one of three events or null.
 */
package jp.bravovel.wallet.db.entity

import java.util.Calendar
import java.util.Date

import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.util.DateUtil

data class WowPointEntity(
    val wowPointStatus: Int,
    val useableWowPoint: Long,
    val useablePointWowTotal: Long,
    var invalidWowPointEntity: InvalidWowPointEntity = InvalidWowPointEntity()
) {

    val reproEventName: ReproEventName?
        get() {
            var eventName: ReproEventName? = null
            if (isExpirationTarget()) {
                // Example: with points due to expire and today inside the window, a balance of 150
                // gives the expired-and-possession event, 50 gives the expired event, and 0 gives
                // null.
                if (isMinWowPointOrMore()) {
                    eventName = ReproEventName.EVENT_SHOW_APP_MESSAGE_WOW_POINTS_EXPIRED_AND_POSSESSION
                } else if (useableWowPoint > 0) {
                    eventName = ReproEventName.EVENT_SHOW_APP_MESSAGE_WOW_POINTS_EXPIRED
                }
            } else {
                if (isMinWowPointOrMore()) {
                    eventName = ReproEventName.EVENT_SHOW_APP_MESSAGE_WOW_POINTS_POSSESSION
                }
            }
            return eventName
        }

    private val expirationDate: Date?
        get() {
            val invalidDateStr = invalidWowPointEntity.toBeInvalidDate
            // When no date results, this getter returns null and isExpirationDate is false.
            val invalidDate = DateUtil.convertStringToDate(invalidDateStr, "yyyyMMdd")
            if (invalidDate != null) {
                val c = Calendar.getInstance()
                c.time = invalidDate
                c.add(Calendar.DATE, -EXPIRATION_DATE)
                return c.time
            }
            return null
        }

    private fun isExpirationTarget(): Boolean {
        return invalidWowPointEntity.toBeInvalidWowPoint > 0 && isExpirationDate
    }

    private val isExpirationDate: Boolean
        get() {
            val expirationDate = expirationDate
            val todayZeroClear = DateUtil.getTimeTruncationDate()
            // Today is truncated to midnight, so the window opens exactly 14 days before the
            // invalid date and stays open from then on.
            return (expirationDate != null && todayZeroClear.compareTo(expirationDate) >= 0)
        }

    // WOWポイントが100以上か判定
    private fun isMinWowPointOrMore(): Boolean {
        return useableWowPoint >= MIN_WOW_POINT
    }

    companion object {
        // 失効日－２週間
        private const val EXPIRATION_DATE = 14

        // wowポイント残高の下限
        private const val MIN_WOW_POINT = 100
    }
}
