/*
 * Holds the decoded URL control list response, with Moshi mapping the JSON keys to fields, and
 * flattens its blacklist and whitelist entries into ControlUrlEntity rows tagged with their list
 * type for storing in the database.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Json

import jp.bravovel.wallet.db.entity.ControlUrlEntity
import jp.bravovel.wallet.db.entity.ControlUrlType

/**
 * URL 制御リスト更新API レスポンスモデル
 */
data class Monochromeif(
    /**
     * 返却件数
     */
    @Json(name = "results_returned")
    val resultsReturned: Int,
    /**
     * ブラックリスト情報
     */
    @Json(name = "blacklist")
    val blackList: List<BlackList>,
    /**
     * ホワイトリスト
     */
    @Json(name = "whitelist")
    val whiteList: List<WhiteList>
) {
    /**
     * DB登録用モデルに変換
     */
    val allUrls: List<ControlUrlEntity>
        get() {
            val listOfBlackList = blackList.map {
                ControlUrlEntity(ControlUrlType.BLACK_LIST.type, it.blackUrl)
            }
            val listOfWhiteList = whiteList.map {
                ControlUrlEntity(ControlUrlType.WHITE_LIST.type, it.whiteUrl)
            }
            // Blacklist rows come first, then whitelist rows, so 2 black and 1 white entry give 3
            // rows in that order. The getter rebuilds the list on every access.
            return listOfBlackList + listOfWhiteList
        }
}
