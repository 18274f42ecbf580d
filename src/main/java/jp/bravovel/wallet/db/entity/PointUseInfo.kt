/*
 * Carries one banner item with its texts, link, image URL and update times; only dispImg and
 * displayOrder can change after construction.
 */
package jp.bravovel.wallet.db.entity

/**
 * No field has a default, so every argument must be passed; all fields are nullable except
 * displayOrder.
 */
data class PointUseInfo(
        val itemId: String?, /* 商品ID */
        val titleText: String?, /* メインタイトルリンク用テキスト */
        val detailText: String?, /* メインテキスト */
        val outUrl: String?, /* メインタイトルリンク用URL */
        var dispImg: String?, /*バナー画像URL*/
        val lastUpdateTime: String?, /* 最終更新時間 */
        val lastConfirmTime: String?, /* 最終確認時間 */
        var displayOrder: Int
)
