package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

/**
 * お得　お知らせのフッターモデル entity
 */
data class FooterBadgeEntity(

    @field:Json(name = "footerbadge_id")
    val footerBadgeId: String,
    @field:Json(name = "badge_id")
    val badgeId: Int,
    @field:Json(name = "open_date")
    val openDate: String,
    @field:Json(name = "close_date")
    val closeDate: String,

    /**
     * 開封フラグ
     *
     * 0=未開封
     * 1=開封済み
     *
     * 開封かどうを記録する
     */
    @Transient
    var openedFlg: Int = FooterBadgeOpenedFlg.UNOPENED.flg
)
