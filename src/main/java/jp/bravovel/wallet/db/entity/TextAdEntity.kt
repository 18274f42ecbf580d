/*
 * Models a text ad that Moshi decodes from JSON through the @field:Json names, and decides whether
 * the ad should be shown. shouldShowTextAd relies on getRedisplayDay, which adds redisplayDays to
 * the yyyyMMdd closedDate. When no such day can be derived, any non-empty closedDate hides the ad.
 * The three color properties pass each RGB trio to WalletUtil.getSokyuuColor, and the event-name
 * methods fill textAdText into GaFbConstants patterns for GA.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json

import java.util.Date

import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.addDays
import jp.bravovel.wallet.core.extension.toDate
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.WalletUtil

/**
 * erasableFlg and targetingFlg hold 1 or 0. closedDate is transient, so Moshi leaves it out of the
 * JSON, and being a var it can be assigned after construction.
 */
data class TextAdEntity(

    @field:Json(name = "textAd_id")
    val textAdId: String,

    @field:Json(name = "priority")
    val priority: Int,

    @field:Json(name = "textAd_text")
    val textAdText: String,

    @field:Json(name = "textAd_out_url")
    val textAdOutUrl: String,

    // 1 / 0 //
    @field:Json(name = "erasable_flg")
    val erasableFlg: Int,

    @field:Json(name = "close_date")
    val closeDate: String,

    // 1 / 0 //
    @field:Json(name = "targeting_flg")
    val targetingFlg: Int,

    @field:Json(name = "brightness_border_red")
    val brightnessBorderRed: Int,

    @field:Json(name = "brightness_border_green")
    val brightnessBorderGreen: Int,

    @field:Json(name = "brightness_border_blue")
    val brightnessBorderBlue: Int,

    @field:Json(name = "brightness_bg_red")
    val brightnessBgRed: Int,

    @field:Json(name = "brightness_bg_green")
    val brightnessBgGreen: Int,

    @field:Json(name = "brightness_bg_blue")
    val brightnessBgBlue: Int,

    @field:Json(name = "brightness_font_red")
    val brightnessFontRed: Int,

    @field:Json(name = "brightness_font_green")
    val brightnessFontGreen: Int,

    @field:Json(name = "brightness_font_blue")
    val brightnessFontBlue: Int,

    @field:Json(name = "redisplay_days")
    val redisplayDays: Int?,

    @Transient
    var closedDate: String?

) {
    /**
     * 昇給テキストを表示するかどうかを判断する.
     * <br>
     * redisplayDay(非表示期限の終了日)がnullの場合は、
     * 過去閉じられたことをClosedDateで判断する.
     *
     * @return true 表示させる / false 表示させない
     */
    fun shouldShowTextAd(): Boolean {
        val redisplayDay = getRedisplayDay()
        // Example: with redisplayDays 3 and closing day D, redisplayDay is D+3. The ad stays
        // hidden while D+3 is later than DateUtil.getTimeTruncationDate(), and because the test is
        // strict it shows again on D+3 itself.
        if (redisplayDay != null) {
            // redisplayDay(非表示期限の終了日) > 本日日付 の場合は表示させない
            if (redisplayDay > DateUtil.getTimeTruncationDate()) {
                return false
            }
        } else {
            // nullか空の場合は、表示させる
            if (!closedDate.isNullOrEmpty()) {
                // Reached when redisplayDays is null or 0, or when closedDate is null or
                // unparseable; any non-empty closedDate then hides the ad with no end date.
                return false
            }
        }
        return true
    }

    /**
     * 昇給フォントカラータイプを取得する.
     *
     * @return String フォントカラー
     */
    val fontColor: String
        get() = WalletUtil.getSokyuuColor(
            brightnessFontRed,
            brightnessFontGreen,
            brightnessFontBlue
        )

    /**
     * 昇給ボーダカラータイプを取得する.
     *
     * @return String ボーダーカラー
     */
    val borderColor: String
        get() = WalletUtil.getSokyuuColor(
            brightnessBorderRed,
            brightnessBorderGreen,
            brightnessBorderBlue
        )

    /**
     * 昇給背景カラーを取得する.
     *
     * @return String 背景カラー
     */
    val backGroundColor: String
        get() = WalletUtil.getSokyuuColor(
            brightnessBgRed,
            brightnessBgGreen,
            brightnessBgBlue
        )

    /**
     * 昇給テキスト部分押下時、GAのアクション名を取得.
     *
     * @return GAに送信するアクション名
     */
    fun getTextAdTextEventActionName(): String {
        // Formatted with the default locale, with textAdText as the only format argument.
        return String.format(GaFbConstants.Action.TEXT_AD_SOKYUU_TEXT.actionName, textAdText)
    }

    /**
     * 昇給閉じる部分押下時、GAのアクション名を取得.
     *
     * @return GAに送信するアクション名
     */
    fun getTextAdCloseEventActionName(): String {
        return String.format(GaFbConstants.Action.TEXT_AD_CLOSE.actionName, textAdText)
    }

    /**
     * 昇給GA画面ID名を取得.
     *
     * @return GAに送信する画面ID名
     */

    fun getTextAdTextEventScreenString(): String {
        return String.format(GaFbConstants.Screen.TEXT_AD_SOKYUU_TEXT.screenName, textAdText)
    }

    /**
     * 現日付が非表示期限內であるかどうかを判別するため、
     * 再表示日(非表示期限の終了日)を取得する.<br/>
     * 昇給に対応していない場合 : null を取得<br/>
     * 0日間非表示の場合 : null を取得<br/>
     * 再表示日 : 閉じた日付（YYYYMMDD） + 再表示日数<br/>
     * パース出来ない場合 : null を取得
     *
     * @return 再表示（非表示解除）の日付
     */
    private fun getRedisplayDay(): Date? {
        // Each failed check falls through to null: null or non-positive redisplayDays, a null
        // closedDate, or a closedDate that toDate cannot parse.
        if (redisplayDays != null) {
            if (redisplayDays > 0) {
                // The local copy keeps the smart cast to non-null valid, which the mutable
                // property closedDate would not allow.
                val closedDate = closedDate
                if (closedDate != null) {
                    val date = closedDate.toDate("yyyyMMdd")
                    if (date != null) {
                        // shouldShowTextAd compares this result against
                        // DateUtil.getTimeTruncationDate().
                        return date.addDays(redisplayDays)
                    } // parseできない //
                } // CloseDateがnull //
            } // 0日間非表示にチェック //
        } // 昇給閉じる/GWに未対応 //
        return null
    }
}
