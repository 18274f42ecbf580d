package jp.bravovel.wallet.qr.remote.model.response

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.io.Serializable
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.enums.JichitaiCampaignCategory
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.Aumarketif
import jp.bravovel.wallet.qr.remote.model.Codeisyif

/**
 * QRコード決済完了情報クラス.
 *
 * @param createDate 決済日時
 * @param codeisyif Code衣図(割引)情報
 * @param biscuitif Biscuit(ポイント)情報
 * @param gachaif ガチャ(ガチャチケット)情報
 * @param aumarketif ポップアップ情報
 * @param impartingpointif ポイント付与結果情報
 * @param santaroPointBannerIf サンタロポイントバナー情報
 * @param campaignInfoIf キャンペーン情報
 * @param pointexclusionif 案内文言
 * @param jichitaiCampaignInfoif 自治体キャンペーン情報
 */
data class GetQrFinishInfo(
    val createDate: String = "",
    val codeisyif: Codeisyif? = null,
    val biscuitif: Biscuitif? = null,
    @field:Json(name = "gimeif")
    val gachaif: Gachaif? = null,
    val aumarketif: Aumarketif? = null,
    val impartingpointif: Impartingpointif? = null,
    @field:Json(name = "santaropointbannerif")
    val santaroPointBannerIf: SantaroPointBannerIf? = null,
    @field:Json(name = "campaigninfoif")
    val campaignInfoIf: CampaignInfoIf? = null,
    val pointexclusionif: Pointexclusionif? = null,
    val jichitaicampaigninfoif: JichitaiCampaignInfoif? = null
) : BaseParameter(), Serializable {
    companion object {
        /**
         * エラー情報を作成する.
         *
         * @param resultCode レスポンスコード
         * @return GetQrFinishInfo
         */
        fun createErrorInfo(resultCode: Int): GetQrFinishInfo {
            // Every section stays at its default (empty createDate, all sections null). Only the
            // result code marks this instance as an error.
            val getQrFinishInfo = GetQrFinishInfo()
            getQrFinishInfo.setResultCode(resultCode)
            return getQrFinishInfo
        }
    }

    /**
     * Biscuit(ポイント)情報クラス
     *
     * @param httpResCd httpレスポンスコード
     * @param resultCd 結果コード
     * @param loyaltyPgmInfAttrib ポイント獲得.ログインボーナス.SMAプレミアムコース契約
     */
    data class Biscuitif(
        val httpResCd: Int,
        val resultCd: String?,
        val loyaltyPgmInfAttrib: LoyaltyPgmInfAttrib?
    ) {

        /**
         * リクエストに成功したかチェックする.
         *
         * @return 成功:true/失敗:false
         */
        val isHttpResCd get() = httpResCd == 200

        /**
         * リクエスト結果が正常かチェックする.
         *
         * @return 成功:true/失敗:false
         */
        val isResultCd get() = resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_ZERO
    }

    /**
     * ポイント獲得.ログインボーナス.SMAプレミアムコース契約クラス
     *
     * @param loyaltyPgmTkyKbn ポイント送信済区分
     */
    data class LoyaltyPgmInfAttrib(
        val loyaltyPgmTkyKbn: String?
    )

    /**
     * ガチャ(ガチャチケット)情報クラス
     *
     * @param httpResCd httpレスポンスコード
     * @param resultCd 結果コード
     * @param gacha ガチャ回数と遷移URL
     */
    data class Gachaif(
        val httpResCd: Int,
        val resultCd: String?,
        @field:Json(name = "Gacha")
        val gacha: Gacha?
    ) {

        /**
         * リクエストに成功したかチェックする.
         *
         * @return 成功:true/失敗:false
         */
        val isHttpResCd get() = httpResCd == 200

        /**
         * リクエスト結果が正常かチェックする.
         *
         * @return 成功:true/失敗:false
         */
        val isResultCd get() = resultCd == QrCodeDefinitionConstants.RESULT_SUCCESS_ZERO5
    }

    /**
     * ガチャ回数と遷移URLクラス
     *
     * @param ticketCount ガチャ回数
     * @param url 遷移URL
     */
    data class Gacha(
        @field:Json(name = "ticket_count")
        val ticketCount: Int,
        val url: String?
    )

    /**
     * ポイント付与結果情報クラス
     *
     * @param impartingBasePoint ポイント付与結果(通常)
     * @param impartingSmaPrePoint ポイント付与結果(プレミアム)
     * @param impartingMerchantPoint ポイント付与結果(お店)
     * @param impartingStarPoint ポイント付与結果(お星さま)
     * @param impartingSantaroPoint サンタロ.ポイント付与結果
     */
    data class Impartingpointif(
        val impartingBasePoint: Int,
        val impartingSmaPrePoint: Int,
        val impartingMerchantPoint: Int?,
        val impartingStarPoint: Int?,
        val impartingSantaroPoint: Int?
    )

    /**
     * サンタロポイントバナー情報クラス
     *
     * @param resultsReturned サンタロポイントバナー情報取得数
     * @param santaroPointBanner サンタロポイントバナー情報
     */
    data class SantaroPointBannerIf(
        @field:Json(name = "results_returned")
        val resultsReturned: Int,
        @field:Json(name = "santaropointbanner")
        val santaroPointBanner: List<SantaroPointBanner>?
    )

    /**
     * サンタロポイントバナー情報クラス
     *
     * @param santaroPointBannerId サンタロポイントバナーID
     * @param openDate 公開 from
     * @param closeDate 公開 to
     * @param santaroPointBannerText1 メインテキスト
     * @param santaroPointBannerText2 サブテキスト1
     * @param santaroPointBannerText3 サブテキスト2
     * @param santaroPointBannerImg 画像URL
     */
    data class SantaroPointBanner(
        @field:Json(name = "santaropointbanner_id")
        val santaroPointBannerId: String,
        @field:Json(name = "open_date")
        val openDate: String,
        @field:Json(name = "close_date")
        val closeDate: String,
        @field:Json(name = "santaropointbanner_text1")
        val santaroPointBannerText1: String,
        @field:Json(name = "santaropointbanner_text2")
        val santaroPointBannerText2: String?,
        @field:Json(name = "santaropointbanner_text3")
        val santaroPointBannerText3: String?,
        @field:Json(name = "santaropointbanner_img")
        val santaroPointBannerImg: String
    )

    /**
     * キャンペーン情報クラス
     *
     * @param campaignDetailCount キャンペーン取得数
     * @param campaignDetailIf キャンペーン情報
     */
    data class CampaignInfoIf(
        @field:Json(name = "campaignDetailCount")
        val campaignDetailCount: Int,
        @field:Json(name = "campaigndetailif")
        val campaignDetailIf: List<CampaignDetailIf>?
    )

    /**
     * キャンペーン情報クラス
     *
     * @param title タイトル
     * @param point ポイント数
     */
    data class CampaignDetailIf(
        @field:Json(name = "title")
        val title: String,
        @field:Json(name = "point")
        val point: Int
    ) : Serializable, Parcelable {
        // Reads title and then point, matching writeToParcel. A null title read back becomes an
        // empty string.
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt()
        )

        // Keep this order in step with the Parcel constructor.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeInt(point)
        }

        // 0 because no file descriptors are written into the parcel.
        override fun describeContents(): Int = 0

        // Parcel finds the creator through a static field named CREATOR. Naming the companion
        // CREATOR gives the class that field, so the name must not change.
        companion object CREATOR : Parcelable.Creator<CampaignDetailIf> {
            override fun createFromParcel(parcel: Parcel): CampaignDetailIf =
                CampaignDetailIf(parcel)

            /**
             * Returns an array of nulls that the caller fills.
             */
            override fun newArray(size: Int): Array<CampaignDetailIf?> =
                arrayOfNulls(size)
        }
    }

    /**
     * 案内文言クラス
     *
     * @param text 案内文言
     * @param url 配置URL
     */
    data class Pointexclusionif(
        val text: String?,
        val url: String?
    )

    /**
     * 自治体キャンペーン情報クラス
     *
     * @param jichitaiCampaignDetailCount キャンペーン取得数
     * @param jichitaiCampaignDetail 自治体キャンペーン詳細
     */
    data class JichitaiCampaignInfoif(
        @field:Json(name = "campaignDetailCount")
        val jichitaiCampaignDetailCount: Int,
        @field:Json(name = "campaignDetail")
        val jichitaiCampaignDetail: List<JichitaiCampaignDetail>?
    )

    /**
     * 自治体キャンペーン詳細クラス
     *
     * @param title 自治体タイトル
     * @param category カテゴリ
     * @param balance 付与点数
     * @param point 付与点数
     * @param name カテゴリ名
     * @param categoryDisplayName カテゴリ表示名
     * @param content コンテンツ
     * @param image コンテンツ画像
     */
    data class JichitaiCampaignDetail(
        val title: String,
        val category: String,
        val balance: Int,
        val point: Int,
        val name: String,
        val categoryDisplayName: String,
        val content: String,
        val image: String
    ) : Serializable, Parcelable {
        /**
         * Reads must follow the exact order writeToParcel writes: two strings, two ints, then four
         * strings. Reordering either side shifts every later value. A null string read back
         * becomes an empty string because the properties are non-null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",

            )

        /**
         * Write order must stay in step with the Parcel constructor above. Adding a field means
         * adding it at the same position in both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(category)
            parcel.writeInt(balance)
            parcel.writeInt(point)
            parcel.writeString(name)
            parcel.writeString(categoryDisplayName)
            parcel.writeString(content)
            parcel.writeString(image)
        }

        /**
         * 画像URLを組み立てて返す
         *
         * @return 画像URL
         */
        fun getImgUrl(): String {
            // The image value is appended to the configured base URL exactly as received. No
            // separator is inserted, so any "/" must already be in one of the two parts.
            return GlobalConfig.getWebServiceUrl("qrJichitaiCampaign") + image
        }

        /**
         * 表示すべきかを返す
         * 以下の場合は表示しない
         * 1. nameとcategoryDisplayNameとcontentのいずれかが空の場合
         * 2. カテゴリコードがBALANCEの場合、balanceが0以下
         * 3. カテゴリコードがPOINTの場合、pointが0以下
         * 4. カテゴリコードがBALANCE、POINT、LOTTERYのいずれでもない場合
         *
         * @return 表示すべき:true/表示すべきでない:false
         */
        fun canDisplay(): Boolean {
            // Any one of the three texts being empty hides the detail, whatever the category or
            // amounts.
            if (name.isNullOrEmpty() ||
                categoryDisplayName.isNullOrEmpty() ||
                content.isNullOrEmpty()) {
                return false
            }

            // Category is compared with the code strings of JichitaiCampaignCategory. Any other
            // value, an empty one included, falls to else and is hidden.
            when (category) {
                JichitaiCampaignCategory.BALANCE.category -> {
                    // For BALANCE only balance counts; point is ignored. For example, balance 0
                    // with point 100 is still hidden.
                    return balance > 0
                }

                JichitaiCampaignCategory.POINT.category -> {
                    // For POINT only point counts; balance is ignored.
                    return point > 0
                }

                JichitaiCampaignCategory.LOTTERY.category -> {
                    // For LOTTERY the detail is shown once the three texts are present, with no
                    // check on balance or point.
                    return true
                }

                else -> {
                    return false
                }
            }
        }

        /**
         * 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks
         * up, so the name must not change.
         */
        companion object CREATOR : Parcelable.Creator<JichitaiCampaignDetail> {
            override fun createFromParcel(parcel: Parcel): JichitaiCampaignDetail =
                JichitaiCampaignDetail(parcel)

            /**
             * Returns an array of nulls that the caller fills.
             */
            override fun newArray(size: Int): Array<JichitaiCampaignDetail?> =
                arrayOfNulls(size)
        }
    }
}
