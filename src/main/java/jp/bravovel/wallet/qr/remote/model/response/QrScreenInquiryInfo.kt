/*
 * Holds the parsed QR screen inquiry response, mapped by Moshi, where each optional sub-object
 * carries one section of the screen. Several of these sections carry their own HTTP status and
 * result code, so each one is judged on its own rather than through the top-level result. The
 * top-level `resultCode` comes from `BaseParameter` and drives `isOccurredNetWorkError`, while
 * `createErrorInfo` builds an instance whose sections are all empty when the call itself fails.
 */
package jp.bravovel.wallet.qr.remote.model.response

import android.net.Uri
import com.squareup.moshi.Json
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.Aumarketif
import jp.bravovel.wallet.qr.remote.model.Codeisyif
import jp.bravovel.wallet.qr.remote.model.Couponif

data class QrScreenInquiryInfo(
    val createDate: String,
    val codeisyif: Codeisyif?,
    @field:Json(name = "gimeif")
    val couponif: Couponif?,
    val couponNumif: CouponNumif?,
    val aumarketif: Aumarketif?,
    val biscuitif: Biscuitif?,
    @field:Json(name = "quicheif")
    val oneTimeCodeif: OneTimeCodeif?,
    val campaignbannerif: Campaignbannerif?,
    @field:Json(name = "memberstatusdisplayif")
    val memberStatusDisplayif: MemberStatusDisplayif?,
    @field:Json(name = "couponBannerif")
    val couponBannerif: CouponBannerif?
) : BaseParameter() {
    /** ネットワークエラーが発生か **/
    val isOccurredNetWorkError: Boolean
        get() = resultCode != ActionConstants.ResultCode.SUCCESS

    companion object {
        /**
         * Every section is null and `createDate` is empty, so callers must read
         * `isOccurredNetWorkError` before touching any section. The code is set in `apply` after
         * construction because it lives on `BaseParameter` and is not a constructor parameter.
         */
        fun createErrorInfo(resultCode: Int): QrScreenInquiryInfo {
            return QrScreenInquiryInfo("", null, null, null, null, null, null, null, null, null)
                .apply {
                    this.resultCode = resultCode
                }
        }
    }


    /** クーポンの件数取得 **/
    data class CouponNumif(
        val httpResCd: Int,
        val resultCd: String?,
        @field:Json(name = "total_count")
        val totalCount: Int
    ) {
        val isHttpResCd: Boolean
            get() = httpResCd == 200
        val isResultCd: Boolean
            get() = resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_ZERO5

        /**
         * Both checks must pass: for example, a `httpResCd` of 200 with a null `resultCd` gives
         * false. This block compares against `RESULT_SUCCESS_ZERO5`, while the other blocks use
         * their own success constants.
         */
        fun isResultsSuccess(): Boolean {
            return isHttpResCd && isResultCd
        }
    }

    /* モバイルレジ:ビスケットif */
    data class Biscuitif(
        val httpResCd: Int,
        val resultCd: String?,
        val loyaltyPgmInfAttrib: LoyaltyPgmInfAttrib?
    ) {
        /**
         * `Biscuitif` has no combined success method, so callers pair these two flags themselves.
         */
        val isHttpResCd: Boolean
            get() = httpResCd == 200
        val isResultCd: Boolean
            get() = resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_ZERO
    }
    /* モバイルレジ:貯めました */
    data class LoyaltyPgmInfAttrib(
        val loyaltyPgmTkyKbn: String?
    )

    /* モバイルレジ:ワンタイムコードif */
    data class OneTimeCodeif(
        val httpResCd: Int,
        val resultCd: String?,
        val onetmBarCd: String?,
        val onetmQrCd: String?,
        val paySerNo: String?
    ) {
        val isHttpResCd: Boolean
            get() = httpResCd == 200
        /**
         * Success and flow limit are checked against separate constants, so a caller can tell a
         * limited request apart from other failures.
         */
        val isResultCd: Boolean
            get() = resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_QCH10000
        /** フロー制限 */
        val isFlowLimit: Boolean
            get() = resultCd == QrCodeDefinitionConstants.RESULT_FLOW_LIMIT
    }

    /**
     * `resultsReturned` is not checked against the size of `campaignBanner`, which may be null.
     */
    data class Campaignbannerif(
        @field:Json(name = "results_returned")
        val resultsReturned: Int,
        @field:Json(name = "campaignbanner")
        val campaignBanner: List<Campaignbanner>?
    )

    data class Campaignbanner(
        @field:Json(name = "campaignbanner_id")
        val campaignbannerId: String?,
        val priority: Int,
        @field:Json(name = "open_date")
        val openDate: String?,
        @field:Json(name = "close_date")
        val closeDate: String?,
        @field:Json(name = "campaignbanner_out_url")
        val campaignbannerOutUrl: String?,
        @field:Json(name = "campaignbanner_img")
        val campaignbannerImg: String?,
        @field:Json(name = "targeting_flg")
        val targetingFlg: String?
    )

    data class CouponBannerif(
        /** 取得したデータ数 */
        @field:Json(name = "dataCount")
        val dataCount: Int,
        @field:Json(name = "couponBanner")
        val couponBanner: List<Couponbanner>?
    ) {
        /** バナー非表示判定 */
        fun shouldHide(): Boolean {
            // The banner is hidden when either the count or the list says there is nothing to
            // show. For example, a `dataCount` of 2 with an empty list hides it, and so does a
            // `dataCount` of 0 with one banner.
            return dataCount <= 0 || this.couponBanner.isNullOrEmpty()
        }
    }

    data class Couponbanner(
        /** バナー識別ID */
        @field:Json(name = "id")
        val couponbannerId: String?,
        /** バナーテキスト */
        @field:Json(name = "text")
        val couponbannerText: String?,
        /** URL */
        @field:Json(name = "url")
        val couponbannerOutUrl: String?,
        /** 配信ユーザステータス */
        @field:Json(name = "userStatusCode")
        val userStatusCode: String?,
        /** auスマートパスの会員状況 */
        @field:Json(name = "smartPassFlg")
        val smartPassFlg: String?,
        /** 画像URL */
        @field:Json(name = "img")
        val couponbannerImg: String?
    ) {
        /** CIDを取得 */
        fun getCid(): String? {
            // Returns null when the URL is null or has no `addition_param` query parameter.
            // Otherwise the decoded parameter value has every "cid=" removed, so
            // `?addition_param=cid%3D123` yields "123".
            return couponbannerOutUrl?.let {
                Uri.parse(it).getQueryParameter("addition_param")?.replace("cid=", "")
            }
        }
    }

    /**
     * As with campaign banners, the count and the nullable list are not checked against each
     * other.
     */
    data class MemberStatusDisplayif(
        @field:Json(name = "results_returned")
        val resultsReturned: Int,
        @field:Json(name = "memberstatusdisplay")
        val memberStatusDisplay: List<MemberStatusDisplay>?
    )

    /**
     * The ID and the open and close dates are declared non-null here, unlike the same fields in
     * `Campaignbanner`.
     */
    data class MemberStatusDisplay(
        @field:Json(name = "memberstatusdisplay_id")
        val memberStatusDisplayId: String,
        @field:Json(name = "open_date")
        val openDate: String,
        @field:Json(name = "close_date")
        val closeDate: String,
        @field:Json(name = "memberstatusdisplay_out_url")
        val memberStatusDisplayOutUrl: String?,
        @field:Json(name = "memberstatusdisplay_img")
        val memberStatusDisplayImg: String?
    )
}
