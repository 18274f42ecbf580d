/*
 * Moshi maps each snake_case JSON key onto one convenient item. Helpers then classify the item by
 * its optional out URL and build an action name for GaFbConstants tracking. That name is the
 * CONVENIENT action prefix plus a title. The title is the smart-loan title for the smart-loan URL,
 * or convenientTitle otherwise, and it gets "_" plus the text when the text is non-empty.
 */
package jp.bravovel.wallet.db.entity

import com.squareup.moshi.Json
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.SchemeType

data class ConvenientEntity(
    @field:Json(name = "convenient_id")
    val convenientId: String,
    @field:Json(name = "priority")
    val priority: Int,
    @field:Json(name = "open_date")
    val openDate: String,
    @field:Json(name = "close_date")
    val closeDate: String,
    @field:Json(name = "convenient_out_url")
    val convenientOutUrl: String?,
    @field:Json(name = "convenient_img")
    val convenientImg: String,
    @field:Json(name = "convenient_title")
    var convenientTitle: String,
    @field:Json(name = "convenient_text")
    val convenientText: String
) {

    fun shouldShowText(): Boolean {
        return convenientText.isNotEmpty()
    }

    fun getGaCxaActionName(): String {
        return GaFbConstants.Action.CONVENIENT.actionName + "_" + getGaCxaConvenientTitle()
    }

    private fun getGaCxaConvenientTitle(): String {
        return if (isSmartLoan() && shouldShowText()) {
            smartLoanTitle + "_" + convenientText
        } else if (isSmartLoan()) {
            smartLoanTitle
        } else if (shouldShowText()) {
            convenientTitle + "_" + convenientText
        } else convenientTitle
    }

    fun isDailyPointScheme(): Boolean {
        return convenientOutUrl == SchemeType.DAILY_POINT.schemeUrl
    }

    fun isMyLawsonScheme(): Boolean {
        return convenientOutUrl == SchemeType.MY_LAWSON.schemeUrl
    }

    fun isSmartLoan(): Boolean {
        // A null out URL never matches, so such items are never treated as smart loan.
        return convenientOutUrl != null && convenientOutUrl == "aupay://smartloan"
    }

    fun hasSmartLoanTitle(): Boolean {
        return convenientTitle.startsWith("smartloan_")
    }

    val smartLoanTitle: String
        get() {
            // replace strips every occurrence of "smartloan_", not only a leading one. A title
            // without it is returned unchanged.
            return convenientTitle.replace("smartloan_", "")
        }

}
