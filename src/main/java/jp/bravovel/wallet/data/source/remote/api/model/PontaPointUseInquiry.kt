/*
 * Models a point-inquiry response as one data class with optional nested sections: balances and
 * expiry details, guides for using and earning points, product search, common banners and
 * campaigns. The outer query methods walk pointif and then processResult with safe calls, so a
 * missing section gives false or null instead of throwing. The nested classes decide what to show
 * from flag characters, flag numbers and whether strings are empty. The two converters copy only
 * the values that are present into database entities and leave entity defaults for anything the
 * response omitted.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.core.extension.responseParameterToBoolean
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode
import jp.bravovel.wallet.db.entity.CampaignEntity
import jp.bravovel.wallet.db.entity.CommonBannerEntity
import jp.bravovel.wallet.db.entity.InvalidPointInfoEntity
import jp.bravovel.wallet.db.entity.PointInfoEntity
import jp.bravovel.wallet.qr.remote.model.Aumarketif

/**
 * Every property has a default, so an empty instance can be built. codeisyif is the only section
 * that is not nullable.
 */
data class PontaPointUseInquiry(
    // 作成日時
    val createDate: String = "",
    // 多重申込詳細
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    // ポイント情報
    val pointif: Pointif? = null,
    // 使い方情報
    val pointUseif: PointUseif? = null,
    // 貯め方情報
    val pointServiceif: PointServiceif? = null,
    // ポイント利用登録情報
    val aumarketif: Aumarketif? = null,
    // 探す商品情報
    val productSearchif: ProductSearchif? = null,
    // 共通バナー情報
    val commonBannerif: CommonBannerif? = null,
    // キャンペーン情報
    val campaignif: Campaignif? = null
) {

    data class Pointif(
        /* ポイント情報取得ステータス */
        val pointStatus: String,
        // ポイント情報取得処理結果
        val processResult: ProcessResult? = null
    )

    data class PointUseif(
        val pointUse: List<PointUse>? = null
    )

    data class PointServiceif(
        val pointService: List<PointService>? = null
    )

    /**
     * displayControlFlg is read one character per position. Indexes 3, 4 and 5 control product
     * search, price and badge, and the character "0" means show.
     */
    data class ProductSearchif(
        // 200：成功、200以外：失敗
        val httpResCd: Int,
        // 表示制御フラグ
        val displayControlFlg: String,
        // タイトル
        val title: String,
        // サブタイトル
        val subtitle: String,
        // 探す商品URL情報
        val productSearch: List<ProductSearch>? = null
    ) {
        //HTTPレスポンスコード
        fun isHttpResCd(): Boolean {
            // True only when httpResCd equals the OK code held by HttpStatusCode.
            return httpResCd == HttpStatusCode.OK.code
        }

        //探す商品URL情報
        fun shouldShowProductSearch(): Boolean {
            val displayControlFlgs = this.getDisplayControlFlgs()
            // Example: "000100" has "1" at index 3, so this returns false.
            return displayControlFlgs[3] == "0"
        }

        //価格
        fun shouldShowPrice(): Boolean {
            val displayControlFlgs = this.getDisplayControlFlgs()
            return displayControlFlgs[4] == "0"
        }

        //バッジ
        fun shouldShowBadge(): Boolean {
            val displayControlFlgs = this.getDisplayControlFlgs()
            return displayControlFlgs[5] == "0"
        }

        private fun getDisplayControlFlgs(): List<String> {
            // A string shorter than six characters, including an empty one, is replaced by
            // "000000", so indexes 3 to 5 always exist. In that case all three should-show checks
            // return true; for example "01" becomes "000000". Longer strings are kept whole, and
            // chunked(1) splits them into one-character strings.
            val flg = if (displayControlFlg.isNotEmpty() && displayControlFlg.length >= 6) displayControlFlg else "000000"
            return flg.chunked(1)
        }
    }

    data class CommonBannerif(
        val commonBanner: List<CommonBannerEntity>? = null
    )

    /**
     * results_returned is taken from the response as given and is not checked against the size of
     * the campaign list.
     */
    data class Campaignif(
        //取得件数
        val results_returned: Int,

        val campaign: List<CampaignEntity>? = null
    )

    // ポイント情報取得処理結果
    data class ProcessResult(
        // 統合可能ポイント
        val useableCmnPoint: Long?,
        // au ID端数ポイント
        val useableAuIdPoint: Long?,
        // Ponta端数ポイント
        val useablePontaPoint: Long?,
        // 統合可能ポイント合計
        val useablePointTotal: Long?,
        // Pontaポイント
        val useablePaymaPoint: Long?,
        // auポイント失効予定情報
        val toBeInvalidPointInfo: ToBeInvalidPointInfo?,
        // Pontaポイント失効予定情報
        val toBeInvalidPaymaInfo: ToBeInvalidPaymaInfo?,
        // 仮獲得ポイント
        val tempObtnPoint: Long?,
        // ポイント使用可能フラグ
        val pointUseable: String?,
        // Ponta連携状態フラグ
        val pontaLink: String?
    )

    // auポイント失効予定情報
    data class ToBeInvalidPointInfo(
        // 統合可能ポイント
        val toBeInvalidCmnPoint: Long?,
        // au IDポイント
        val toBeInvalidAuIdPoint: Long?,
        // Pontaポイント
        val toBeInvalidPontaPoint: Long?,
        // 統合可能ポイント合計
        val toBeInvalidPointTotal: Long?,
        // ポイント失効予定日
        val toBeInvalidDate: String?
    )

    // Pontaポイント失効予定情報
    data class ToBeInvalidPaymaInfo(
        val toBeInvalidPaymaPoint: Long?,
        val toBeInvalidDatePayma: String?
    )

    // 使い方情報
    data class PointUse(
            //ポイントの使い方id
            val id: String?,
            //優先順
            val priority: String?,
            val url: String?,
            val img: String?,
            val title: String?,
            val text: String?) {
        /**
         * Text shows only when it is neither null nor empty.
         */
        fun shouldShowText(): Boolean {
            return !text.isNullOrEmpty()
        }

        /**
         * A non-empty img is appended to the base path configured under
         * "getIntroUsableShopImgPath"; for example "a.png" becomes that base plus "a.png". A null
         * or empty img is returned unchanged.
         */
        val imgUrl: String?
            get() = if (!img.isNullOrEmpty()) {
                GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath") + img
            } else {
                img
            }

        /**
         * An entry can be displayed only when both title and url are non-empty. A missing img or
         * text does not block it.
         */
        fun canDisplay(): Boolean {
            return !(title.isNullOrEmpty() || url.isNullOrEmpty())
        }
    }

    // 貯め方情報
    data class PointService(
            //ポイントの貯め方id
            val id: String?,
            //貯め方画像パス
            val img: String?,
            //優先順
            val priority: String?,
            val text: String?,
            val title: String?,
            val url: String?) {

        fun shouldShowText(): Boolean {
            return !text.isNullOrEmpty()
        }

        /**
         * Builds the image URL the same way as PointUse.imgUrl, from the same configured base
         * path.
         */
        val imgUrl: String?
            get() = if (!img.isNullOrEmpty()) {
                GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath") + img
            } else {
                img
            }

        /**
         * Same rule as PointUse: title and url must both be non-empty.
         */
        fun canDisplay(): Boolean {
            return !(title.isNullOrEmpty() || url.isNullOrEmpty())
        }
    }

    data class ProductSearch(
        //商品URL
        val url: String?,
        val imageUrl: String?,
        val price: String?,
        val shipFreeFlg: Int,
        val premiumFlg: Int
    ) {
        /**
         * Only a flag of 1 counts as free shipping; 0 or any other number gives false.
         */
        fun isShipFree(): Boolean {
            return shipFreeFlg == ShipFreeFlgType.FREE.type
        }

        /**
         * Only a flag of 1 counts as premium.
         */
        fun isPremium(): Boolean {
            return premiumFlg == PremiumFlgType.PREMIUM.type
        }
    }

    /**
     * If pointif is missing, the comparison is null against "0", so the result is false. Status
     * codes are compared as strings, not numbers.
     */
    fun isResultsSuccess(): Boolean {
        return pointif?.pointStatus == PointStatusType.NORMAL.type
    }

    fun isCorporateUser(): Boolean {
        return pointif?.pointStatus == PointStatusType.CORPORATE_USER.type
    }

    fun isMaintenance(): Boolean {
        return pointif?.pointStatus == PointStatusType.MAINTENANCE.type
    }

    fun isLinkedPonta(): Boolean {
        // Only a missing pontaLink gives false. A present value is parsed as an Int and then
        // mapped by responseParameterToBoolean.
        return pointif?.processResult?.pontaLink?.let { it.toInt().responseParameterToBoolean() } ?: false
    }

    fun hasPossessionAuPoint(): Boolean {
        // A missing value counts as 0, so null, zero and negative balances all give false.
        return (pointif?.processResult?.useableCmnPoint ?: 0) > 0
    }

    /**
     * Returns the raw nullable value, unlike hasPossessionAuPoint, so callers can tell a missing
     * value apart from zero.
     */
    fun getPossessionAuPoint(): Long? {
        return pointif?.processResult?.useableCmnPoint
    }

    fun getPossessionPontaPoint(): Long? {
        return pointif?.processResult?.useablePontaPoint
    }

    fun getPossessionTotalPoint(): Long? {
        return pointif?.processResult?.useablePointTotal
    }

    fun hasExpectedRevocationPoint(): Boolean {
        // This checks the expiring total, not the individual expiring parts, with null treated as
        // 0.
        return (pointif?.processResult?.toBeInvalidPointInfo?.toBeInvalidPointTotal ?: 0) > 0
    }

    fun hasExpectedRevocationPaymaPoint(): Boolean {
        // The Ponta expiry information is a separate branch from the au expiry information, so
        // either one can exist without the other.
        return (pointif?.processResult?.toBeInvalidPaymaInfo?.toBeInvalidPaymaPoint ?: 0) > 0
    }

    fun getExpectedRevocationPoint(): Long? {
        return pointif?.processResult?.toBeInvalidPointInfo?.toBeInvalidPointTotal
    }

    fun getExpectedRevocationPaymaPoint(): Long? {
        return pointif?.processResult?.toBeInvalidPaymaInfo?.toBeInvalidPaymaPoint
    }

    fun getExpectedRevocationDate(): String? {
        return pointif?.processResult?.toBeInvalidPointInfo?.toBeInvalidDate
    }

    fun getExpectedRevocationDatePayma(): String? {
        return pointif?.processResult?.toBeInvalidPaymaInfo?.toBeInvalidDatePayma
    }

    fun getUsePointInfo(): List<PointUse>? {
        return pointUseif?.pointUse
    }

    fun getAccumulatePointInfo(): List<PointService>? {
        return pointServiceif?.pointService
    }

    fun getLinkedPontaForGaString(): String {
        // This is a three-way result: a missing pontaLink gives an empty string rather than "未連携".
        return when (pointif?.processResult?.pontaLink?.let { it.toInt().responseParameterToBoolean() }) {
            true -> "連携済み"
            false -> "未連携"
            null -> ""
        }
    }

    /**
     * The codes are held as strings to match the string pointStatus in the response.
     */
    enum class PointStatusType(val type: String) {
        NORMAL("0"),
        MAINTENANCE("71"),
        CORPORATE_USER("80"),
        ERROR("90")
    }

    enum class PointUseableType(val type: String) {
        UNAVAILABLE("0"),
        AVAILABLE("1");

        companion object {
            fun valueOfStatus(pointUseable: String): PointUseableType? {
                // Lookup is by exact string match. An unknown value such as "2" gives null.
                return PointUseableType.values().firstOrNull { it.type == pointUseable }
            }
        }
    }

    enum class ShipFreeFlgType(val type: Int) {
        FREE(1),
        PAID(0)
    }

    enum class PremiumFlgType(val type: Int) {
        PREMIUM(1),
        NORMAL(0)
    }

    /* ポイント情報エンティティに変換する */
    fun toPointInfoEntity(): PointInfoEntity {
        // Each entity field is set only when the response has a value for it; otherwise the field
        // keeps the default from PointInfoEntity().
        val entity = PointInfoEntity()
        // ポイント情報取得ステータス
        pointif?.let {
            // The string status is parsed to an Int before it is stored.
            entity.pointStatus = it.pointStatus.toInt()
        }
        // 統合可能ポイント
        pointif?.processResult?.useableCmnPoint?.let {
            entity.useableCmnPoint = it
        }
        // au IDポイント
        pointif?.processResult?.useableAuIdPoint?.let {
            entity.useableAuIdPoint = it
        }
        // Pontaポイント
        pointif?.processResult?.useablePontaPoint?.let {
            entity.useablePontaPoint = it
        }
        // 統合可能ポイント合計
        pointif?.processResult?.useablePointTotal?.let {
            entity.useablePointTotal = it
        }
        // Ponta連携状態
        pointif?.processResult?.pontaLink?.let {
            // pontaLink is stored as the raw string, without the Int parsing done in
            // isLinkedPonta.
            entity.pontaLinkStatus = it
        }
        // ポイント使用可能フラグ
        pointif?.processResult?.pointUseable?.let { useableStr ->
            PointUseableType.valueOfStatus(useableStr)?.let { type ->
                entity.pointUseable = type.type.toInt()
            }
        }
        // pointUseable has been stored only if valueOfStatus recognised it. For example, "1" is
        // stored as 1, while "2" leaves the entity default.
        return entity
    }

    /* ポイント失効予定情報エンティティに変換する */
    fun toInvalidPointInfoEntity(): InvalidPointInfoEntity? {

        // Returns null when the au expiry block is absent. Ponta expiry information is never
        // converted here.
        pointif?.processResult?.toBeInvalidPointInfo?.let {
            // Each Long point value below is narrowed with toInt, which keeps only the low 32
            // bits.
            val entity = InvalidPointInfoEntity()
            // 失効ポイント
            it.toBeInvalidCmnPoint?.let { point ->
                entity.toBeInvalidCmnPoint = point.toInt()
            }
            // AuID
            it.toBeInvalidAuIdPoint?.let { point ->
                entity.toBeInvalidAuIdPoint = point.toInt()
            }
            // Ponta
            it.toBeInvalidPontaPoint?.let { point ->
                entity.toBeInvalidPontaPoint = point.toInt()
            }
            // 失効予定ポイント
            it.toBeInvalidPointTotal?.let { point ->
                entity.toBeInvalidPointTotal = point.toInt()
            }
            // 失効日
            it.toBeInvalidDate?.let { date ->
                entity.toBeInvalidDate = date
            }
            // This return exits toInvalidPointInfoEntity itself, not just the let lambda.
            return entity
        }

        // Reached only when pointif, processResult or toBeInvalidPointInfo is null.
        return null
    }

}
