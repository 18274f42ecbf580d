/*
 * Pairs a creation date with two nested results, each defaulting to an instance built with -1.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class PointConvertYen(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val pointif: Pointif = Pointif(-1)
)
