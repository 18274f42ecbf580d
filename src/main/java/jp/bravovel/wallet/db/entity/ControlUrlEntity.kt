/*
 * Mutable pair of an integer list type and a URL.
 */
package jp.bravovel.wallet.db.entity

data class ControlUrlEntity(var listType: Int, var url: String)
