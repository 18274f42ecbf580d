/*
 * Groups stateless checks on a prepaid card status, each returning a Boolean that callers can use
 * directly in conditions.
 */
package jp.bravovel.wallet.presentation.util

import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.model.WalletInfo

object PrepaidCardStatusValidator {
    fun isError(prepaidCardStatus: PrepaidCardStatus): Boolean {
        return when (prepaidCardStatus) {
            // Only RESPONSE_LIMIT and ERROR count as errors, and every other status gives false.
            PrepaidCardStatus.RESPONSE_LIMIT,
            PrepaidCardStatus.ERROR -> true
            else -> false
        }
    }

    fun isCorporation(prepaidCardStatus: PrepaidCardStatus): Boolean {
        return PrepaidCardStatus.CORPORATE_USER == prepaidCardStatus
    }

    fun isPointUnusable(
        prepaidCardStatus: PrepaidCardStatus,
        pointStatus: PointStatus,
        currentWalletInfo: WalletInfo?
    ): Boolean {
        // All four conditions must hold, and a null wallet stops evaluation before pointUseable is
        // read. For example, USE_RESTRICTION with NORMAL and pointUseable 0 gives true, but
        // pointUseable 1 gives false.
        return PrepaidCardStatus.USE_RESTRICTION == prepaidCardStatus &&
                PointStatus.NORMAL == pointStatus &&
                currentWalletInfo != null &&
                currentWalletInfo.pointUseable == 0
    }
}
