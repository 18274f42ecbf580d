/*
 * Holds prepaid status codes and display balances. Each numeric field defaults to -1 and
 * userStatusCode defaults to an empty string; updateDate is @Transient.
 */
package jp.bravovel.wallet.db.entity

data class PrepaidInfoEntity(
    val prepaidCardStatus: Int = -1,
    val qrPrepaidCardStatus: Int? = -1,
    val userStatusCode: String = "",
    val physicalCardStatus: Int? = -1,
    val displayBalance: Int  = -1,
    val displayCashBalance: Int  = -1,
    val displayPrepaidBalance: Int = -1,
    @Transient
    val updateDate: Long = -1)
