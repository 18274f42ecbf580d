/*
 * Keeps the latest one-time payment code, its coupon data and the time it was stored in the fields
 * of one process-wide object, shared by every caller. setPayCodeInfo writes all three, records
 * which screen did the update and stamps the time. getRemainingTime counts a 300-second window
 * down from that stamp. getCacheStatus combines a coupon error check, the presence of a barcode
 * and a stamp, and the remaining time into one CacheStatus. clearPayCode drops only the code and
 * stamp, while clear also drops the coupons; neither touches updatedScreen or
 * shouldResetQrScreenInquiry.
 */
package jp.bravovel.wallet.core.util

import jp.bravovel.wallet.db.entity.GimeEntity
import jp.bravovel.wallet.qr.remote.model.AgreementModel
import jp.bravovel.wallet.qr.remote.model.AuPayAgreement
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.util.LogUtil

object PaymentInfoCacheHelper {
    /**
     * Starts true, so the QR screen fetches fresh data before any code has been stored; after
     * that, each setPayCodeInfo call sets it from the screen passed in.
     */
    var shouldResetQrScreenInquiry: Boolean = true

    /**
     * Lifetime of a stored code in seconds, counted from updateTime.
     */
    private const val BARCODE_EXPIRED_DEFAULT_TIME: Int = 300
    
    private var payCode: PayCodeInfo? = null
    private var couponStore: Coupons? = null
    /**
     * Epoch milliseconds from System.currentTimeMillis at the last setPayCodeInfo; null means
     * there is no stamp, which makes getCacheStatus fall through to NO_DATA.
     */
    private var updateTime: Long? = null
    private var updatedScreen: UpdatedScreen? = null

    /**
     * 更新画面情報を設定する
     *
     * @param value 更新したい画面情報
     */
    private fun setUpdatedScreen(value: UpdatedScreen) {
        updatedScreen = value

        // 更新画面がHOME画面の場合は、QR画面表示時に最新データを取得し直す
        shouldResetQrScreenInquiry = value == UpdatedScreen.HOME
    }

    enum class UpdatedScreen {
        HOME,
        QR
    }

    /**
     * Snapshot of the three code fields copied from the inquiry response; any may be null, but
     * only a non-empty barcode counts toward cache validity.
     */
    data class PayCodeInfo(
        val oneTimeBarcode: String?,
        val oneTimeQrCode: String?,
        val paySerNo: String?
    )

    fun getPayCodeInfo(): PayCodeInfo? {
        return payCode
    }

    fun getCoupon(): Coupons? {
        return couponStore
    }

    fun isAuPayAgreement(): Boolean {
        val isAgreement = (AgreementModel.auPayAgreement() == AuPayAgreement.VALID)
        return isAgreement
    }

    /**
     * 現在のコードの残り有効期限を返す。
     * 5分 = 300秒
     *
     * @return 残り秒数
     */
    fun getRemainingTime(): Int {
        LogUtil.d("[AuPayCodeStore] => getRemainingTime start")

        // 現在時刻を取得。
        val currentTime = System.currentTimeMillis()
        // Example: stored at 1,000,000 ms and read at 1,125,500 ms gives 125 s after integer
        // division, so 175 is returned; at 300 s or more elapsed, or with no stamp, the result is
        // 0.
        updateTime?.let {
            // 時間差分を秒で取得。
            val lastFetchTimeInSecond: Long = (currentTime.minus(it)) / 1000

            // 時間差分がマイナスの場合は0を返す
            if (lastFetchTimeInSecond < 0) {
                LogUtil.d("[AuPayCodeStore] getRemainingTime : 0")
                return 0
            }

            val leftTime = (BARCODE_EXPIRED_DEFAULT_TIME.minus(lastFetchTimeInSecond.toInt()))
            if (leftTime > 0) {
                LogUtil.d("[AuPayCodeStore] getRemainingTime : $leftTime")
                return leftTime
            }
            LogUtil.d("[AuPayCodeStore] getRemainingTime : 0")
        }
        return 0
    }

    /**
     * クーポン情報を設定する
     *
     * @param coupons クーポン情報
     */
    fun setCoupon(coupons: Coupons?) {
        LogUtil.d("[AuPayCodeStore] setCoupon() $coupons")
        couponStore = coupons
    }

    /**
     * コード情報を設定する
     *
     * @param quiche   コード情報
     * @param coupons  クーポン情報
     * @param screen   更新画面情報
     */
    fun setPayCodeInfo(
        quiche: QrScreenInquiryInfo.OneTimeCodeif,
        coupons: Coupons?,
        screen: UpdatedScreen = UpdatedScreen.HOME
    ) {
        LogUtil.d("[AuPayCodeStore] setPayCodeInfo() quiche_$quiche coupons_$coupons screen_$screen")

        // Coupons are replaced wholesale, so passing null here also empties the coupon store.
        payCode = PayCodeInfo(quiche.onetmBarCd, quiche.onetmQrCd, quiche.paySerNo)
        couponStore = coupons
        setUpdatedScreen(screen)
        // 時間更新。
        val currentTime = System.currentTimeMillis()
        // The stamp is taken last, so the 300-second window starts at this call.
        updateTime = currentTime
    }

    /**
     * クーポンIDを設定する
     *
     * @param couponId クーポンID
     */
    fun setCouponId(couponId: String) {
        LogUtil.d("[AuPayCodeStore] setCouponId() $couponId")
        // Only the ID is filled and every other field is null; this replaces any coupon data
        // stored before without touching the code or its stamp.
        couponStore = Coupons(
            couponId,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
    }

    /**
     * 有効期限切れ処理
     *
     */
    fun clearPayCode() {
        LogUtil.d("[AuPayCodeStore] clearPayCode()")
        // couponStore is kept, so coupon data outlives an expired code, unlike in clear().
        payCode = null
        updateTime = null
    }

    /**
     * クリア処理
     *
     */
    fun clear() {
        LogUtil.d("[AuPayCodeStore] clear()")
        payCode = null
        couponStore = null
        updateTime = null
    }

    /**
     * A coupon error wins even over a live code; for example, a barcode with 100 s left and
     * gime.isResultCd false still yields COUPON_ERROR, and a barcode without a stamp yields
     * NO_DATA.
     */
    fun getCacheStatus(gime: GimeEntity?): CacheStatus {
        return when {
            hasCouponError(gime) -> CacheStatus.COUPON_ERROR
            isValidOneTimeBarcode() && isValidUpdateTime() ->
                if (getRemainingTime() > 0) CacheStatus.VALID else CacheStatus.EXPIRED
            else -> CacheStatus.NO_DATA
        }
    }

    /**
     * コードキャッシュが有効かを判定する
     *
     * @return キャッシュ状態がVALIDの場合はtrue
     */
    fun isQrCacheEnabled(gime: GimeEntity?): Boolean {
        return getCacheStatus(gime) == CacheStatus.VALID
    }

    /**
     *　情報が設定されているか
     *
     * @return true：設定されている
     */
    private fun isValidOneTimeBarcode(): Boolean {
        // A null payCode, a null barcode and an empty barcode all give false.
        return payCode?.oneTimeBarcode?.isNotEmpty() == true
    }

    /**
     * 更新時間が設定されているか
     *
     * @return true ：設定されている
     */
    private fun isValidUpdateTime(): Boolean {
        return updateTime != null
    }

    private fun hasCouponError(gime: GimeEntity?): Boolean {
        // ジメの結果がエラーの場合はエラー
        if (gime != null) {
            // A null gime skips this check entirely.
            if (!gime.isResultCd) {
                return true
            }
        }
        
        // クーポンの結果がエラーの場合もエラー
        if (couponStore != null) {
            // Only an explicit false from isStatusSucces counts as an error; the safe call is
            // needed because couponStore is a mutable property.
            if (couponStore?.isStatusSucces() == false) {
                return true
            }
        }

        return false
    }
}
