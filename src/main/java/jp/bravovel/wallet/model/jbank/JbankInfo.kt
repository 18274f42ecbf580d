/*
 * Holds a set of bank balances with a status, and turns each balance into a display string. Every
 * display method hands its field to one private formatter, so all balances follow the same rule
 * for negative values.
 */
package jp.bravovel.wallet.model.jbank

import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.enums.JbankStatus

/**
 * The defaults let an instance be built without arguments, giving ERROR status and 0 in every
 * balance.
 */
data class JbankInfo(
    val jbankStatus: JbankStatus = JbankStatus.ERROR,
    val jbankBookBalance: Long = 0,
    val jbankTotalTDBal: Long = 0,
    val jbankTotalSDBal: Long = 0,
    val jbankAvailableALLBalanceLcy: Long = 0,
    val jbankTotalALLTDBalLcy: Long = 0,
    val jbankTotalALLSDBalLcy: Long = 0,
    val jbankTotalAvailableBalanceLcy: Long = 0,
) {

    /**
     * Zero still counts as a value: 0 goes through toStringWithComma, while -1 or any other
     * negative becomes "-".
     */
    private fun displayJbankValueString(value: Long): String {
        return if (value >= 0) {
            value.toStringWithComma()
        } else {
            "-"
        }
    }

    fun jbankBookBalanceDisplayString(): String {
        return displayJbankValueString(jbankBookBalance)
    }

    fun jbankTotalTDBalDisplayString(): String {
        return displayJbankValueString(jbankTotalTDBal)
    }

    fun jbankTotalSDBalDisplayString(): String {
        return displayJbankValueString(jbankTotalSDBal)
    }

    fun jbankAvailableALLBalanceLcyDisplayString(): String {
        return displayJbankValueString(jbankAvailableALLBalanceLcy)
    }

    fun jbankTotalALLTDBalLcyDisplayString(): String {
        return displayJbankValueString(jbankTotalALLTDBalLcy)
    }

    fun jbankTotalALLSDBalLcyDisplayString(): String {
        return displayJbankValueString(jbankTotalALLSDBalLcy)
    }

    /**
     * Like the methods above, this only delegates, so a negative total also shows as "-".
     */
    fun jbankTotalAvailableBalanceLcyDisplayString(): String {
        return displayJbankValueString(jbankTotalAvailableBalanceLcy)
    }
}
