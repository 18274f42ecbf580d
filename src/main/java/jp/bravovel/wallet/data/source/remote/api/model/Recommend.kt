/*
 * Holds a list of recommended items, each with a title, image and link URLs, and two string lists.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class Recommend(
    val items: List<RecommendItem>
) {
    /**
     * isBeaconSent is the only var, so its flag can change after the item is built while every
     * other field stays fixed.
     */
    data class RecommendItem(
        val title: String,
        val imgUrl: String,
        val linkUrl: String,
        val imptrackers: List<String>,
        val imp: List<String>,
        var isBeaconSent: Boolean = false
    )
}
