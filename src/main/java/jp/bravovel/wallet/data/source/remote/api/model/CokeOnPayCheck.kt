/*
 * Check response model; every field has a default, and codeisyif defaults to Codeisyif(-1, null).
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class CokeOnPayCheck(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val allagreementsif: AllAgreementsif? = null,
    val userif: Userif? = null,
    val quicheif: Quicheif? = null,
    val cokeonpaycheckif: CokeOnPayCheckIf? = null,
)
