/*
 * Models the ad recommendation JSON that Moshi parses and turns it into the app's Recommend model.
 * toModel walks each result, takes the title and the image from its assets by id, and keeps only
 * the results that have both an image URL and a page URL. Each kept result also brings along its
 * two tracker URL lists.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdGenerationRecommend(@Json(name = "results") val results: List<Result>? = null) {
    data class Result(
        @Json(name = "native") val native: Native,
        @Json(name = "trackers") val trackers: Trackers
    )

    data class Trackers(
        @Json(name = "imp") val imp: List<String>
    )

    data class Native(
        @Json(name = "assets") val assets: List<Asset>,
        @Json(name = "link") val link: Link,
        @Json(name = "imptrackers") val imptrackers: List<String>
    )

    data class Asset(
        @Json(name = "id") val id: Int,
        @Json(name = "img") val img: Img? = null,
        @Json(name = "title") val title: Title? = null
    )

    data class Img(
        @Json(name = "h") val h: Int,
        @Json(name = "w") val w: Int,
        @Json(name = "url") val url: String
    )

    data class Title(
        @Json(name = "text") val text: String
    )

    data class Link(
        @Json(name = "url") val url: String
    )

    fun toModel(): Recommend {
        val list = mutableListOf<Recommend.RecommendItem>()
        /**
         * A null results list gives an empty Recommend, not an error.
         */
        results?.forEach {
            // The title comes from the asset with id 1 and the image from the asset with id 2; a
            // missing asset or a missing title or img field becomes an empty string.
            val title = it.native.assets.firstOrNull { asset -> asset.id == 1 }?.title?.text ?: ""
            val imageUrl = it.native.assets.firstOrNull { asset -> asset.id == 2 }?.img?.url ?: ""
            val pageUrl = it.native.link.url
            // requires both an image URL and a page URL
            if (imageUrl.isNotEmpty() && pageUrl.isNotEmpty()) {
                // Example: a result with an id 2 image URL but no id 1 asset still gives an item
                // with an empty title, while a result without an id 2 image is dropped.
                list.add(
                    Recommend.RecommendItem(
                        title = title,
                        imgUrl = imageUrl,
                        linkUrl = pageUrl,
                        imptrackers = it.native.imptrackers,
                        imp = it.trackers.imp,
                    )
                )
            }
        }
        /**
         * Items keep the order of results, minus the ones that were dropped.
         */
        return Recommend(list)
    }
}
