/*
 * Wraps a nullable list of content entries, matched by property name.
 */
package jp.bravovel.wallet.model.shufoo

data class ChirashiContents(
    val chirashiContent: List<ChirashiContent>?
)
