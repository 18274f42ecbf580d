package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

/**
 * バナー画像Entity
 *
 * @property bannerId バナー画像ID
 * @property openDate 公開日時
 * @property closeDate 非公開日時
 * @property bannerOutUrl 公開リンクURL
 * @property bannerImg 画像
 * @property targetingFlg ターゲティングフラグ
 */
data class BannerEntity(
    @Json(name = "banner_id")
    val bannerId: String,
    @Json(name = "open_date")
    val openDate: String,
    @Json(name = "close_date")
    val closeDate: String,
    @Json(name = "banner_out_url")
    val bannerOutUrl: String?,
    @Json(name = "banner_img")
    val bannerImg: String,
    @Json(name = "targeting_flg")
    val targetingFlg: Int
)
