/*
 * Check result wrapper; only the value 1 counts as cooperatable.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class CokeOnPayCheckIf(
    val checkResult: Int,
) {
    fun isCooperatable(): Boolean = checkResult == 1
}
