/*
 * Holds a prepaid card status and three Int balances; by default the status is ERROR and every
 * balance is zero.
 */
package jp.bravovel.wallet.model

import jp.bravovel.wallet.enums.PrepaidCardStatus

data class Prepaid(
    val prepaidCardStatus: PrepaidCardStatus = PrepaidCardStatus.ERROR,
    val qrPrepaidCardStatus: Int? = null,
    val totalPrepaidBalance: Int = 0,
    val cashBalance: Int = 0,
    val prepaidBalance: Int = 0
)
