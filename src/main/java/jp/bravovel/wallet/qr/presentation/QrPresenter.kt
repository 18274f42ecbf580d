/*
 * Drives a QR payment screen through the QrCodeView interface, turning wallet and QR-inquiry
 * results into what the screen shows: prepaid balance, member status, coupons, banners, the Ponta
 * button and a one-time QR code and barcode. A request is recorded first by showSwallowSendingView
 * or saveSwallowRequest, and its "1" flags decide which sections later calls may render.
 * screenInfo, getCampaign and reGetQR then store the results in currentWalletInfo and qrCodeInfo.
 * showQr and getCampaign render them in nearly the same order: result-code check, network-error
 * check, member area, coupons, coupon-count area, campaign, coupon banner and prepaid area. While
 * a code is on screen, a Handler-driven countdown ticks once a second; onPause and a new request
 * stop it.
 */
package jp.bravovel.wallet.qr.presentation

import android.graphics.Bitmap
import android.os.Handler
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CouponGiveDao
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity
import jp.bravovel.wallet.db.entity.UserEntity
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.UserPropertyType
import jp.bravovel.wallet.enums.UserStatus
import jp.bravovel.wallet.model.CsType
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.ppm.PrivacyPolicyManagerModel
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.domain.QrCodeHelper
import jp.bravovel.wallet.qr.enums.QrBuContractBuFlg
import jp.bravovel.wallet.qr.enums.QrPrepaidCardStatus
import jp.bravovel.wallet.qr.remote.model.Aumarketif
import jp.bravovel.wallet.qr.remote.model.BuContract
import jp.bravovel.wallet.qr.remote.model.Couponif
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * Takes the view it renders into and a privacy-policy model; this class uses the model only to
 * cancel its tasks in onPause.
 */
class QrPresenter(
    qrCodeView: QrCodeView,
    privacyPolicyManagerModel: PrivacyPolicyManagerModel
) {
    private val qrCodeView = qrCodeView
    private val privacyPolicyManagerModel: PrivacyPolicyManagerModel
    /**
     * Latest wallet result from screenInfo or getCampaign. It stays null until one arrives, and it
     * is set to null when that result is null; isOpenUser and isUqUser then fall back to
     * preWalletInfo.
     */
    private var currentWalletInfo : WalletInfo? = null
    /**
     * Earlier wallet snapshot whose balance showPrepaidArea passes as preBalance. init seeds it,
     * and it is only ever replaced with non-null values, so the !! dereferences on it hold.
     */
    private var preWalletInfo : WalletInfo? = null
    private var qrCodeInfo : QrScreenInquiryInfo? = null
    /**
     * Epoch milliseconds of the last successful screenInfo. 0 means nothing is pending;
     * isReGetQrCode, showSwallowSendingView and resetReGetGrCodeTime set it back to 0.
     */
    private var reGetGrCodeTime : Long = 0
    /**
     * Flags of the last request. While this is null, the campaign, coupon-banner, member-status
     * and QR-code sections all count as not requested, and isCouponArea returns false.
     */
    private var qrScreenInquirySetParam: QrScreenInquirySetParam? = null
    private var handler: Handler? = null
    /**
     * Kept in a field so that stopBarcodePeriodTimer can remove the exact callback that the tick
     * reposts.
     */
    private var runnable: Runnable? = null
    /**
     * Set by checkPrepaidStatus, and true only for IN_USE or USE_RESTRICTION. It decides whether
     * showPrepaidArea passes the balances.
     */
    private var blanceFlg = false

    init {
        // Handler() without a Looper binds to the constructing thread's Looper, so this presenter
        // must be created on a thread that has one; the countdown ticks run there.
        handler = Handler()
        this.privacyPolicyManagerModel = privacyPolicyManagerModel
        preWalletInfo = WalletInfo()
        // Zero balance marks the seed as replaceable: getCampaign swaps in its first result while
        // this balance is 0.
        preWalletInfo?.pointValue = 0
    }

    fun isOpenUser() = (currentWalletInfo ?: preWalletInfo!!).isOpenUser()

    fun isUqUser() = (currentWalletInfo ?: preWalletInfo!!).isUqUser()

    fun getPrepaidStatus() = currentWalletInfo?.prepaid?.prepaidCardStatus ?: PrepaidCardStatus.ERROR

    fun onResume(){
        LogUtil.d("onResume()")
    }

    fun onPause(){
        LogUtil.d("onPause()")
        // The countdown is not restarted in onResume; it starts again only when showQrCode or
        // showCachedQrCode displays a code.
        privacyPolicyManagerModel.cancelAllTasks()
        stopBarcodePeriodTimer()
    }

    fun onDestroy(){
        LogUtil.d("onDestroy()")
    }

    /**
     * Starts a new inquiry: shows progress and discards any pending re-get timestamp. It also
     * stops the countdown and clears member status when that section is requested, then stores the
     * flags that the later render calls read.
     */
    fun showSwallowSendingView(
        couponId: String?,
        memberStatusFlg: String,
        qrCodeFlg: String,
        campaignbannerFlg: String,
        couponbannerFlg: String,
        couponNumFlg: String
    ) {
        LogUtil.d("showSwallowSendingView() $couponId $memberStatusFlg $qrCodeFlg $campaignbannerFlg $couponbannerFlg $couponNumFlg")
        qrCodeView.updateProgressVisibility(true)
        reGetGrCodeTime = 0
        stopBarcodePeriodTimer()
        if ("1".equals(memberStatusFlg)) {
            qrCodeView.updateMemberStatus(null, null)
        }
        qrCodeView.showError(0)
        qrScreenInquirySetParam = QrScreenInquirySetParam(couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
    }

    /**
     * Same flag recording as showSwallowSendingView, without touching progress, the timer or the
     * view.
     */
    fun saveSwallowRequest(
        couponId: String?,
        memberStatusFlg: String,
        qrCodeFlg: String,
        campaignbannerFlg: String,
        couponbannerFlg: String,
        couponNumFlg: String
    ) {
        LogUtil.d("saveSwallowRequest() $couponId $memberStatusFlg $qrCodeFlg $campaignbannerFlg $couponbannerFlg $couponNumFlg")
        qrScreenInquirySetParam = QrScreenInquirySetParam(couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
    }

    fun onClickUseShop(){
        qrCodeView.onClickUseShop()
    }

    fun hideCouponArea() {
        qrCodeView.hideCouponArea()
    }

    fun hideCouponBannerArea(doesCouponBannerExist: Boolean) {
        qrCodeView.toggleCouponBannerArea(doesCouponBannerExist)
    }

    fun doesCouponBannerExist() = qrCodeView.doesCouponBannerExist()

    fun resetScheme() {
        qrCodeView.resetScheme()
    }

    fun showSchemCoupon() {
        qrCodeView.showSchemCoupon()
    }

    fun setMinusReGetGrCodeTime(ms:Long) {
        LogUtil.d("setMinusReGetGrCodeTime $ms")
    }

    /**
     * Consumes the timestamp set by screenInfo. It returns null if none was set, false if less
     * than 5000 ms have passed and true otherwise. Example: set at 10000, checked at 13000 gives
     * 3000 elapsed and false; checked at 16000 instead gives true. The field is cleared on every
     * path, so a second call returns null.
     */
    fun isReGetQrCode(): Boolean? {
        LogUtil.d("isReGetQrCode()")
        val reGetTime = reGetGrCodeTime
        // Elapsed time is taken from the field before it is cleared below.
        val elapsedTime = System.currentTimeMillis() - reGetGrCodeTime
        reGetGrCodeTime = 0
        LogUtil.d("isReGetQrCode() $reGetGrCodeTime $elapsedTime")
        if (reGetTime == 0L) return null
        if (elapsedTime < 5000L) return false
        return true
    }

    /**
     * Renders from the stored qrCodeInfo. When shouldUseCachedCode is true, coupons and the pay
     * code come from PaymentInfoCacheHelper instead of the inquiry result. When qrCodeInfo is
     * null, only the prepaid area and the ERROR_QR_PUBLIC error are shown.
     */
    fun showQr(shouldUseCachedCode: Boolean = false) {
        LogUtil.d("showQr $qrCodeInfo")

        // The prepaid area is drawn before qrCodeInfo is checked, so the balance appears even when
        // the inquiry result is missing.
        currentWalletInfo?.let {
            showPrepaidArea(it, blanceFlg)
            qrCodeView.sendPontaVirtualCardGA(currentWalletInfo?.isPontaLinked())
        }

        qrCodeInfo?.let {
            // When the view rejects the result code, this returns without showing an error of its
            // own.
            if (!qrCodeView.isVTKTEnabled(it.resultCode)) {
                LogUtil.d("isVTKTEnabled Error")
                return
            }
            LogUtil.d("onFinish_result.resultCode=" + it.resultCode)
            if (it.isOccurredNetWorkError) {
                qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                return
            }
            // Rendered first; its result decides at the end whether the view auto-scrolls.
            val isShownMemberArea = callShowMemberStatusArea()
            it.aumarketif?.buContract?.buFlg?.let { buFlg ->
                qrCodeView.sendReproUserProfileSmaPreMemberStatus(buFlg)
            }
            FirebaseAnalyticsHelper.setUserProperty(
                UserPropertyType.SMARTPASS_PREMIUM_MEMBER,
                FirebaseAnalyticsHelper.getPropertySmaPre(it.aumarketif?.buContract?.buFlg)
            )
            sendGaCxaMemberStatus(it)

            // A false result skips both the QR code and the camera but still renders the banners
            // and other sections below.
            val isCouponShown = if (shouldUseCachedCode) {
                showCachedCoupon(it.aumarketif)
            } else {
                showCoupon(it.couponif, it.aumarketif)
            }

            // false only when the QR reading camera could not be started
            var qrCodeDisplayed = true
            if (isCouponShown) {
                // When the view reports no current page, neither the code nor the camera is
                // started.
                qrCodeView.getCurrent()?.let { currentPage ->
                    LogUtil.d("showQr currentIndex : $currentPage")
                    if (currentPage == QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                        if (shouldUseCachedCode) {
                            showCachedQrCode()
                        } else {
                            // The result of showQrCode is not used; its failures surface through
                            // showError.
                            showQrCode(it.oneTimeCodeif)
                        }
                    } else {
                        // On a non-QR page the coupons are cached, so a later showQr(true) can
                        // reuse them through showCachedCoupon.
                        PaymentInfoCacheHelper.setCoupon(it.couponif?.coupons)
                        qrCodeDisplayed = qrCodeView.startQrReadCamera()
                    }
                }
            }

            if (!isCouponArea(it.couponNumif)) {
                qrCodeView.hideCouponArea()
            }
            showCampaignArea(it.campaignbannerif)
            qrCodeView.startShowCampaignCouponDialog()
            showCouponBannerArea(it.couponBannerif)

            qrCodeView.showQrShortcut()
            qrCodeView.showCouponAreaSearch()

            // The prepaid area is drawn again after the coupon and banner sections.
            currentWalletInfo?.let { currentWalletInfo ->
                showPrepaidArea(currentWalletInfo, blanceFlg)
            }

            if (!isShownMemberArea) {
                qrCodeView.autoScroll()
                qrCodeView.addScrollArea()
            }

            if (qrCodeDisplayed) {
                qrCodeView.showSchemCoupon()
            }

        } ?: qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
    }

    /**
     * Replaces only the inquiry result and re-renders with fresh codes; currentWalletInfo is left
     * as it was.
     */
    fun reGetQR(result: QrScreenInquiryInfo?) {
        LogUtil.d("reGetQR $result")
        qrCodeView.updateProgressVisibility(false)
        qrCodeInfo = result
        showQr()
    }

    /**
     * Handles combined wallet and inquiry results. Unlike screenInfo, it does not check
     * topResult's result code. Unlike showQr, it shows cached coupons and never shows a QR code or
     * starts the camera.
     */
    fun getCampaign(qrResult: QrScreenInquiryInfo?, topResult: WalletInfo?) {
        LogUtil.d("getCampaign qrResult_$qrResult topResult_$topResult")
        qrCodeView.updateProgressVisibility(false)
        qrCodeInfo = qrResult
        this.currentWalletInfo = topResult

        if (topResult == null) {
            LogUtil.d("getCampaign currentWalletInfo null Error")
            qrCodeView.updatePrepaidArea(false)
            qrCodeView.hidePontaCardButton()
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return
        }

        // Replaced only while the stored balance is 0. Example: the seed has 0, so the first
        // result (balance 500) becomes preWalletInfo and both balances passed are 500. A later
        // result of 300 leaves preBalance at 500.
        if (preWalletInfo!!.prepaid.totalPrepaidBalance == 0) {
            preWalletInfo = topResult
        }

        updatePontaCardButton(topResult)

        // True means an error screen was already shown, or the status cannot be handled. This call
        // also sets blanceFlg for showPrepaidArea.
        if (checkPrepaidStatus(topResult)) {
            qrCodeView.updatePrepaidArea(false)
            qrCodeView.updateQrCampaign(false)
            qrCodeView.updateProgressVisibility(false)
            return
        }
        qrCodeView.updateQrCampaign(true)

        qrCodeInfo?.let {
            if (!qrCodeView.isVTKTEnabled(it.resultCode)) {
                LogUtil.d("isVTKTEnabled Error")
                return
            }
            LogUtil.d("onFinish_result.resultCode=" + it.resultCode)
            // ネットワークエラーが発生した場合は、エラー画面へ
            if (it.isOccurredNetWorkError) {
                qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                return
            }
            val isShownMemberArea = callShowMemberStatusArea()
            // The return value is ignored here because no code or camera follows.
            showCachedCoupon(it.aumarketif)
            qrCodeView.startShowCampaignCouponDialog()

            if (!isCouponArea(it.couponNumif)) {
                qrCodeView.hideCouponArea()
            }
            showCampaignArea(it.campaignbannerif)

            showCouponBannerArea(it.couponBannerif)

            qrCodeView.showQrShortcut()
            currentWalletInfo?.let { currentWalletInfo ->
                showPrepaidArea(currentWalletInfo, blanceFlg)
            }

            if (!isShownMemberArea) {
                qrCodeView.autoScroll()
                qrCodeView.addScrollArea()
            }

        }?: qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
    }

    /**
     * Forwards to the charge flow only when both the wallet and its jbank status are present;
     * otherwise the click does nothing.
     */
    fun onChargeButtonClick() {
        LogUtil.d("onChargeButtonClick()")
        currentWalletInfo?.let {
            it.jbankInfo?.jbankStatus?.let { jbankStatus ->
                qrCodeView.forwardCharge(jbankStatus)
            }
        }
    }

    /**
     * Returns "0" while less than 150 whole seconds have passed since couponNumTime, and "1"
     * otherwise. It also returns "1" when no time is given or the time lies in the future.
     * Example: 60 s ago leaves 90 and gives "0"; 150 s ago leaves 0 and gives "1"; 10 s ahead
     * counts as 150 and gives "1". Integer division makes 149.9 s count as 149, which gives "0".
     */
    fun getCouponNumFlg(couponNumTime: Long): String {
        LogUtil.d("getCouponNumFlg() $couponNumTime")
        if (couponNumTime <= 0) return "1"
        val nowTime = System.currentTimeMillis()
        LogUtil.d("nowTime() $nowTime")
        val receiveTime = (nowTime - couponNumTime) / 1000
        LogUtil.d("spendTime() $receiveTime")
        val remainTime = 150L - (if (receiveTime < 0) 150L else receiveTime) // 150秒 (2.5分)
        return if (remainTime > 0) "0" else "1"
    }

    /**
     * Decides whether the coupon area stays visible. With flag "1", a successful count lets the
     * view decide from totalCount, a failed count keeps the area, and a missing couponNumif gives
     * false. Any other flag lets the view decide with the default count of 0.
     */
    private fun isCouponArea(couponNumif: QrScreenInquiryInfo.CouponNumif?): Boolean {
        LogUtil.d("isCouponArea() $couponNumif $qrScreenInquirySetParam")
        var result = false
        qrScreenInquirySetParam?.let { param ->
            when (param.couponNumFlg) {
                "1" -> couponNumif?.let {
                    result = if (it.isResultsSuccess()) {
                        qrCodeView.isCouponAreaFromCouponNum(param.couponNumFlg, it.totalCount)
                    } else {
                        true
                    }
                }
                else -> {
                    result = qrCodeView.isCouponAreaFromCouponNum(param.couponNumFlg)
                }
            }
        }
        return result
    }

    /**
     * Returns true when the caller may go on to show the code or camera. With no cached coupon id
     * it clears the coupons and proceeds. When member status was requested, it requires a
     * successful au market result; otherwise that result is not checked.
     */
    private fun showCachedCoupon(auMarket: Aumarketif?): Boolean {
        LogUtil.d("showCachedCoupon() auMarket_$auMarket")
        if (PaymentInfoCacheHelper.getCoupon()?.cid.isNullOrEmpty()) {
            // The reset flag is cleared only on the paths that proceed, not on the failure path.
            PaymentInfoCacheHelper.shouldResetQrScreenInquiry = false
            qrCodeView.updateCouponsInfo(null, null)
            return true
        }
        if ("1".equals(qrScreenInquirySetParam?.memberStatusFlg) && !checkAuMarketInfo(auMarket)) {
            qrCodeView.updateCouponsInfo(null, null)
            return false
        } else {
            PaymentInfoCacheHelper.shouldResetQrScreenInquiry = false
            return qrCodeView.updateCouponsInfo(PaymentInfoCacheHelper.getCoupon(), auMarket?.buContract)
        }
    }

    /**
     * クーポン一覧の表示処理
     */
    private fun showCoupon(couponif: Couponif?, auMarket: Aumarketif?): Boolean {
        LogUtil.d("showCoupon() $couponif $auMarket")
        if (qrScreenInquirySetParam == null || qrScreenInquirySetParam?.couponId.isNullOrEmpty()) {
            // クーポン取得リクエストがない場合
            qrCodeView.updateCouponsInfo(null, null)
            return true
        }
        if (couponif == null
            || !couponif.isHttpResCd
            || !couponif.isResultCd
            || couponif.coupons == null
        ) {
            LogUtil.d("クーポン取得エラー")
            qrCodeView.updateCouponsInfo(null, null)
            return false
        }
        // A successful coupon fetch still fails here if the au market lookup failed, because
        // coupons are shown with its buContract.
        if (!checkAuMarketInfo(auMarket)) {
            qrCodeView.updateCouponsInfo(null, null)
            return false
        }
        PaymentInfoCacheHelper.shouldResetQrScreenInquiry = false
        return qrCodeView.updateCouponsInfo(couponif.coupons, auMarket?.buContract)
    }

    /**
     * True only when the result exists and both its HTTP and result codes report success.
     */
    private fun checkAuMarketInfo(auMarket: Aumarketif?): Boolean {
        LogUtil.d("checkAuMarketInfo() $auMarket")
        if (auMarket == null
            || !auMarket.isHttpResCd()
            || !auMarket.isResultCd()
        ) {
            LogUtil.d("会員種別取得エラー")
            return false
        }
        return true
    }

    /**
     * QRコードの表示処理
     */
    private fun showQrCode(oneTimeCodeif: QrScreenInquiryInfo.OneTimeCodeif?): Boolean {
        LogUtil.d("showQrCode")
        if (qrScreenInquirySetParam == null || !"1".equals(qrScreenInquirySetParam?.qrCodeFlg)) {
            qrCodeView.getCurrent()?.let { currentPage ->
                LogUtil.d("showQrCode currentIndex : $currentPage")
                if (currentPage == QrViewPagerAdapter.QrViewPageIndex.QR_CODE) {
                    qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                }
            }
            return false
        }
        if (oneTimeCodeif == null) {
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return false
        }
        if (!oneTimeCodeif.isHttpResCd ||
            !oneTimeCodeif.isResultCd
        ) {
            // The cached pay code is dropped when the server rejects the one-time code, so
            // showCachedQrCode cannot later show a stale one.
            PaymentInfoCacheHelper.clearPayCode()

            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return false
        }
        val qrCodeImage = QrCodeHelper.createQrCode(oneTimeCodeif.onetmQrCd)
        val barCodeImage = QrCodeHelper.createCode128BarCode(oneTimeCodeif.onetmBarCd)

        if (qrCodeImage == null || barCodeImage == null) {
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return false
        }

        if (oneTimeCodeif.onetmBarCd == null) {
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return false
        }

        // The code is cached together with the inquiry's coupons so that showCachedQrCode and
        // showCachedCoupon can restore this state; nothing is cached when qrCodeInfo is null.
        qrCodeInfo?.let {
            PaymentInfoCacheHelper.setPayCodeInfo(oneTimeCodeif, it.couponif?.coupons, PaymentInfoCacheHelper.UpdatedScreen.QR)
        }

        qrCodeView.updateQrCodeView(qrCodeImage, barCodeImage, oneTimeCodeif.onetmBarCd, oneTimeCodeif.paySerNo)
        startBarcodePeriodTimer()
        return true
    }


    /**
     * Rebuilds the images from the cached pay code and shows ERROR_QR_PUBLIC when the cache is
     * empty or either image cannot be built.
     */
    fun showCachedQrCode() {
        LogUtil.d("showCachedQrCode")
        if (PaymentInfoCacheHelper.getPayCodeInfo() == null) {
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return
        }

        val qrCodeImage = QrCodeHelper.createQrCode(PaymentInfoCacheHelper.getPayCodeInfo()?.oneTimeQrCode)
        val barCodeImage = QrCodeHelper.createCode128BarCode(PaymentInfoCacheHelper.getPayCodeInfo()?.oneTimeBarcode)
        val barcode = PaymentInfoCacheHelper.getPayCodeInfo()?.oneTimeBarcode

        if (qrCodeImage == null || barCodeImage == null || barcode == null) {
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return
        }

        qrCodeView.updateQrCodeView(qrCodeImage, barCodeImage, barcode, PaymentInfoCacheHelper.getPayCodeInfo()?.paySerNo)
        startBarcodePeriodTimer()
    }

    /**
     * Stops any running chain first, so only one tick chain exists. The count starts from the
     * cache's remaining time and is decremented before each display, and the first tick runs at
     * once. Example: a remaining time of 2 shows 00:01, then 00:00 a second later, and a second
     * after that the count reaches -1, which stops the chain and calls showError with 6.
     */
    private fun startBarcodePeriodTimer() {
        stopBarcodePeriodTimer()
        var expiredTimerVal = PaymentInfoCacheHelper.getRemainingTime()

        runnable = object : Runnable {
            override fun run() {
                expiredTimerVal -= 1
                val expiredText = timeToText(expiredTimerVal)
                if (expiredText == null) {
                    stopBarcodePeriodTimer()
                    qrCodeView.showError(6)
                } else {
                    qrCodeView.showValidityPeriodBarcode(expiredText)
                    // Each tick reposts itself one second later through the field, so
                    // removeCallbacks in stopBarcodePeriodTimer ends the chain.
                    runnable?.let {
                        handler?.postDelayed(it, 1000)
                    }
                }
            }
        }
        runnable?.let {
            handler?.post(it)
        }
    }

    fun stopBarcodePeriodTimer() {
        runnable?.let {
            handler?.removeCallbacks(it)
        }
    }

    /**
     * Returns null for negative input. Otherwise the variable named hour holds the minutes within
     * the hour and the one named minute holds the seconds. Example: 125 gives 02:05, and so does
     * 3725, because whole hours are dropped.
     */
    private fun timeToText(time: Int = 0): String? {
        if (time < 0) {
            return null
        }

        val hour = time % (60 * 60) / 60
        val minute = time % 60
        val timeLeft = String.format("%1\$02d:%2\$02d", hour, minute)

        return timeLeft
    }

    /**
     * バナーの表示処理
     */
    private fun showCampaignArea(campaignbannerif: QrScreenInquiryInfo.Campaignbannerif?) {
        LogUtil.d("showCampaignArea()")
        if (qrScreenInquirySetParam == null || !"1".equals(qrScreenInquirySetParam?.campaignBannerFlg)) {
            return
        }
        if (campaignbannerif == null) {
            qrCodeView.updateCampaign(null)
            return
        }
        if (campaignbannerif.resultsReturned <= 0) {
            qrCodeView.updateCampaign(null)
            return
        }
        val campaignBanner = campaignbannerif.campaignBanner
        if (campaignBanner == null || campaignBanner.size <= 0) {
            qrCodeView.updateCampaign(null)
            return
        }
        LogUtil.d("バナー表示処理")

        // sortedBy is stable, so the result is ordered by ascending priority, with ties ordered
        // newest openDate first. Example: A(priority 1, older), B(2), C(1, newer) become C, A, B.
        // At most 10 are kept.
        val bannerList = campaignBanner
            .sortedWith(compareByDescending { it.openDate })
            .sortedBy { it.priority }
            .take(10)
        qrCodeView.updateCampaign(bannerList)
    }

    private fun showCouponBannerArea(couponBannerif: QrScreenInquiryInfo.CouponBannerif?) {
        LogUtil.d("showCouponBannerArea()")
        // Skipped unless the coupon-banner flag is "1"; a missing or hideable result clears the
        // area.
        if (qrScreenInquirySetParam == null || !"1".equals(qrScreenInquirySetParam?.couponbannerFlg)) {
            return
        } else if (couponBannerif == null || couponBannerif.shouldHide()) {
            qrCodeView.updateCouponBanner(null)
        } else {
            qrCodeView.updateCouponBanner(couponBannerif.couponBanner)
        }
    }

    /**
     * Directly overrides the snapshot that getCampaign would only replace while its balance is 0.
     */
    fun savePreWalletInfo(info: WalletInfo) {
        this.preWalletInfo = info
    }

    /**
     * Handles the first load. The performance trace is stopped only when both the top-screen and
     * QR results exist; otherwise it is cancelled. Results are stored before any check, so showQr
     * can use them later. On success it only records the time and asks the view to check agreement
     * status; the QR code is not rendered here.
     */
    fun screenInfo(updateTopScreenResult: SimpleInteger?, currentWalletInfoResult: WalletInfo?, qrCodeInfoResult: QrScreenInquiryInfo?) {
        LogUtil.d("isScreenInfo()")
        if (updateTopScreenResult != null && qrCodeInfoResult != null) {
            FirebasePerformanceHelper.stopTrace(FirebaseCustomTrace.LOAD_QR_INFO)
        } else {
            FirebasePerformanceHelper.cancelTrace(FirebaseCustomTrace.LOAD_QR_INFO)
        }
        qrCodeInfo = qrCodeInfoResult
        this.currentWalletInfo = currentWalletInfoResult
        qrCodeView.updateProgressVisibility(false)
        qrCodeView.showPontaInteraction()
        // A missing top-screen result is treated like an error code: prepaid area and Ponta button
        // hidden, then the public error.
        if (updateTopScreenResult == null) {
            LogUtil.d("topInfo null")
            qrCodeView.updatePrepaidArea(false)
            qrCodeView.hidePontaCardButton()
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return
        }
        if (!qrCodeView.isVTKTEnabled(updateTopScreenResult.resultCode)) {
            LogUtil.d("topInfo isVTKTEnabled Error")
            return
        }
        // エラーコード返却でエラー画面
        if (updateTopScreenResult.resultCode != ActionConstants.ResultCode.SUCCESS) {
            LogUtil.d("topInfo resultCode Error")
            qrCodeView.updatePrepaidArea(false)
            qrCodeView.hidePontaCardButton()
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return
        }
        // A present wallet result must pass both the view's check and the SUCCESS code; a null one
        // is handled by the next check.
        currentWalletInfoResult?.let {
            if (!qrCodeView.isVTKTEnabled(it.resultCode)) {
                LogUtil.d("isVTKTEnabled Error")
                return
            }
            // エラーコード返却でエラー画面
            if (it.resultCode != ActionConstants.ResultCode.SUCCESS) {
                qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                return
            }
        }
        // currentWalletInfo null
        if (currentWalletInfoResult == null) {
            LogUtil.d("currentWalletInfo null Error")
            qrCodeView.updatePrepaidArea(false)
            qrCodeView.hidePontaCardButton()
            qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
            return
        }

        updatePontaCardButton(currentWalletInfoResult)

        if (checkPrepaidStatus(currentWalletInfoResult)) {
            qrCodeView.updatePrepaidArea(false)
            qrCodeView.updateQrCampaign(false)
            qrCodeView.updateProgressVisibility(false)
            return
        }
        qrCodeView.updateQrCampaign(true)
        // This timestamp is what isReGetQrCode measures against.
        reGetGrCodeTime = System.currentTimeMillis()
        qrCodeView.checkAgreementStatus()
    }

    fun showProgress(isVisible: Boolean) {
        qrCodeView.updateProgressVisibility(isVisible)
    }

    fun receiveQuicheMessage(info: QrSettlementInfo, debugSantarouFlg: Boolean, paymentType: QrCodeDefinitionConstants.PaymentType) {
        LogUtil.d("receiveQuicheMessage()")
        qrCodeView.startQrSettlementActivity(info, debugSantarouFlg, paymentType)
    }

    fun resetReGetGrCodeTime() {
        reGetGrCodeTime = 0
    }

    /**
     * Treats the RESPONSE_LIMIT and ERROR jbank statuses as errors, which disables the charge
     * button in showPrepaidArea.
     */
    private fun isAwtError(walletInfo: WalletInfo) =
        walletInfo.jbankInfo.jbankStatus == JbankStatus.RESPONSE_LIMIT
                || walletInfo.jbankInfo.jbankStatus == JbankStatus.ERROR

    /**
     * Returns true when rendering should stop. Every status branch that returns true, except the
     * else branch, shows an error first. NO_HOLD continues for open or UQ users, without a
     * balance. ERROR falls back to the locally stored user and prepaid info: a NORMAL user whose
     * QR prepaid status is usable continues without a balance.
     */
    private fun checkPrepaidStatus(walletInfo: WalletInfo): Boolean {
        LogUtil.d("checkPrepaidStatus()")
        LogUtil.d("walletInfo.prepaidCardStatus " + walletInfo.prepaid.prepaidCardStatus)
        // Reset first, so a status other than IN_USE or USE_RESTRICTION never keeps a balance from
        // an earlier call.
        blanceFlg = false
        when (walletInfo.prepaid.prepaidCardStatus) {
            PrepaidCardStatus.IN_USE, PrepaidCardStatus.USE_RESTRICTION -> {
                walletInfo.prepaid.prepaidCardStatus?.let {
                    if (PrepaidCardStatus.USE_RESTRICTION == it) {
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_RESTRICTED.screenName)
                    } else {
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_IN_USE.screenName)
                    }
                }
                blanceFlg = true
            }

            PrepaidCardStatus.NO_HOLD -> {
                if (!isOpenUser() && !isUqUser()) {
                    qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_NO_HOLD)
                    return true
                }
            }

            PrepaidCardStatus.APPLY, PrepaidCardStatus.FIRST_LOCK -> {
                qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_APPLY_OR_FIRST_LOCK)
                return true
            }

            PrepaidCardStatus.LOCK -> {
                qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_LOCK)
                return true
            }

            PrepaidCardStatus.RESPONSE_LIMIT -> {
                qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                return true
            }

            PrepaidCardStatus.CORPORATE_USER -> {
                qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_CORPORATE_USER)
                return true
            }

            // If userInfo is null, or the user is not NORMAL, or checkQrPrepaidStatus shows an
            // error, the result is true. Only a usable QR prepaid status returns false.
            PrepaidCardStatus.ERROR -> {
                qrCodeView.userInfo?.let {
                    if (it.userStatus == UserStatus.NORMAL.status) {
                        if (!checkQrPrepaidStatus()) {
                            blanceFlg = false
                            return false
                        }
                    } else {
                        qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                        return true
                    }
                }?: qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
                return true
            }

            else -> {
                return true
            }
        }
        return false
    }

    /**
     * The charge button is disabled on AWT errors. Balances are passed only when isShowBalance is
     * true; otherwise the view receives its default of -1 for both.
     */
    private fun showPrepaidArea(walletInfo: WalletInfo, isShowBalance: Boolean) {
        LogUtil.d("showPrepaidArea() $isShowBalance")
        val chargeFlg: Boolean
        if (isAwtError(walletInfo)) {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_AWT_ERROR.screenName)
            chargeFlg = false
        } else {
            chargeFlg = true
        }
        LogUtil.d("chargeFlg $chargeFlg")
        if (isShowBalance) {
            qrCodeView.updatePrepaidArea(chargeFlg, walletInfo.prepaid.totalPrepaidBalance, preWalletInfo!!.prepaid.totalPrepaidBalance)
        } else {
            qrCodeView.updatePrepaidArea(chargeFlg)
        }
    }

    /**
     * Returns false only for IN_USE or USE_RESTRICTION, after logging the screen. Known error
     * statuses and a missing prepaidInfo show an error and return true. An unrecognised status
     * also returns true, but without an error.
     */
    private fun checkQrPrepaidStatus(): Boolean {
        LogUtil.d("checkQrPrepaidStatus()")
        qrCodeView.prepaidInfo?.let {
            LogUtil.d("prepaidInfo.qrPrepaidCardStatus " + it.qrPrepaidCardStatus)
            when (it.qrPrepaidCardStatus) {
                QrPrepaidCardStatus.NO_HOLD.status -> {
                    qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_NO_HOLD)
                    return true
                }

                QrPrepaidCardStatus.APPLY.status, QrPrepaidCardStatus.FIRST_LOCK.status -> {
                    qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_APPLY_OR_FIRST_LOCK)
                    return true
                }

                QrPrepaidCardStatus.LOCK.status -> {
                    qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PREPAID_STATUS_LOCK)
                    return true
                }

                QrPrepaidCardStatus.IN_USE.status, QrPrepaidCardStatus.USE_RESTRICTION.status -> {
                    if(QrPrepaidCardStatus.USE_RESTRICTION.status == it.qrPrepaidCardStatus ){
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_RESTRICTED.screenName)
                    }else {
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_PREPAID_STATUS_IN_USE.screenName)
                    }
                    return false
                }
                else -> {
                }
            }
        }?: qrCodeView.showError(QrCodeDefinitionConstants.ERROR_QR_PUBLIC)
        return true
    }

    /**
     * Hides the button when csType is missing or ERROR, for corporate users, or when the point
     * status is ERROR. Otherwise it shows the button with the linked state.
     */
    private fun updatePontaCardButton(walletInfo: WalletInfo) {
        LogUtil.d("updatePontaCardButton()")

        if (walletInfo.csType == null || walletInfo.csType == CsType.ERROR ||
            walletInfo.isCorporateUser() || walletInfo.pointStatus == PointStatus.ERROR) {
            // Pontaカードボタンは非表示
            qrCodeView.hidePontaCardButton()
            return
        }

        val isPontaLinked = walletInfo.isPontaLinked()

        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
        // A missing control-URL info counts as not disabled, so the button is shown.
        val isShowPontaVirtualCardButton =
            !(controlUrlInfo?.hasWhiteList("ponta_virtual_card_disable") ?: false)

        if (!isShowPontaVirtualCardButton){
            if(isPontaLinked){
                // 表示させたくないフラグオンかつ連携済みの場合のみ非表示
                qrCodeView.hidePontaCardButton()
                return
            }
        }

        qrCodeView.showPontaCardButton(isPontaLinked)
    }

    /**
     * Returns true only when member status was requested, the au market lookup succeeded and at
     * least one display entry exists. In that case the entry with the newest openDate is shown;
     * every other requested case clears the area.
     */
    private fun showMemberStatusArea(memberStatusif: QrScreenInquiryInfo.MemberStatusDisplayif?, auMarket: Aumarketif?, buFlag: String?): Boolean {
        LogUtil.d("showMemberStatusArea()")
        if (qrScreenInquirySetParam == null || !"1".equals(qrScreenInquirySetParam?.memberStatusFlg)) {
            return false
        }
        if (auMarket != null && auMarket.isHttpResCd() && auMarket.isResultCd()) {
            val memberStatusDisplay = memberStatusif?.memberStatusDisplay
            if (memberStatusif != null && memberStatusif.resultsReturned > 0 && memberStatusDisplay != null && memberStatusDisplay.size > 0) {
                LogUtil.d("会員種別情報処理")
                val memberStatusDisplaySorted = memberStatusDisplay.sortedByDescending { it.openDate }.first()
                qrCodeView.updateMemberStatus(memberStatusDisplaySorted, buFlag)
                return true
            } else {
                qrCodeView.updateMemberStatus(null, null)
            }
        } else {
            qrCodeView.updateMemberStatus(null, null)
        }
        return false
    }

    /**
     * 会員種別ブロック表示処理
     */
    fun callShowMemberStatusArea(): Boolean {
        LogUtil.d("callShowMemberStatusArea")
        val couponGiveDao = CouponGiveDao(DbManager(WalletApplication.getInstance()))
        var couponGive = couponGiveDao.getCouponGive()
        if (couponGive != null && !couponGive.bannerImage.isNullOrEmpty()) {
            qrCodeView.updateCouponGiveBanner(couponGive.bannerImage, couponGive.bannerUrl)
            return true
        }

        qrCodeInfo?.let {
            // With no inquiry result, nothing is shown and the method returns false.
            return showMemberStatusArea(it.memberStatusDisplayif, it.aumarketif, it.aumarketif?.buContract?.buFlg)
        }

        return false
    }

    /**
     * Logs the SMAPRE screen only when buFlg equals that state; a missing result or flag logs the
     * other screen.
     */
    private fun sendGaCxaMemberStatus(result: QrScreenInquiryInfo?) {
        val buFlg = result?.aumarketif?.buContract?.buFlg
        if (QrBuContractBuFlg.SMAPRE.state == buFlg) {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_SMAPRE.screenName)
        } else {
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_NOT_SMAPRE.screenName)
        }
    }
    /**
     * Request flags as passed in; "1" requests a section. couponId selects whether showCoupon
     * shows coupons at all.
     */
    private data class QrScreenInquirySetParam(
        val couponId : String?,
        val memberStatusFlg : String,
        val qrCodeFlg : String,
        val campaignBannerFlg : String,
        val couponbannerFlg : String,
        val couponNumFlg : String
    )

    /**
     * The only channel from this presenter to the screen. Its Boolean results (updateCouponsInfo,
     * startQrReadCamera, isVTKTEnabled, isCouponAreaFromCouponNum) steer the flow above.
     */
    interface QrCodeView{
        fun getCurrent(): QrViewPagerAdapter.QrViewPageIndex?
        fun updateCouponsInfo(coupons: Coupons?, buContract: BuContract?): Boolean
        /**
         * The -1 defaults are what showPrepaidArea passes when the balance is not to be shown.
         */
        fun updatePrepaidArea(chargeBtnFlag: Boolean, balance: Int = -1, preBalance: Int = -1)
        fun forwardCharge(jbankStatus: JbankStatus)
        fun updateCampaign(campaignBannerList: List<QrScreenInquiryInfo.Campaignbanner>?)
        fun updateCouponBanner(couponBannerList: List<QrScreenInquiryInfo.Couponbanner>?)
        fun updateProgressVisibility(isVisible: Boolean)
        fun updateQrCampaign(isVisible: Boolean)
        fun updateMemberStatus(memberStatusDisplay: QrScreenInquiryInfo.MemberStatusDisplay?, buFlag:String?)
        fun updateQrCodeView(qr: Bitmap, barCode: Bitmap, code: String, paySerNo: String?)
        fun isVTKTEnabled(resultCode: Int): Boolean
        fun startQrReadCamera(): Boolean
        fun startShowCampaignCouponDialog()
        fun startQrSettlementActivity(info: QrSettlementInfo?, debugSantarouFlg: Boolean = false,
                                      paymentType: QrCodeDefinitionConstants.PaymentType)
        fun showQrShortcut()
        fun showCouponAreaSearch()
        fun showError(errorState: Int)
        fun resetScheme()
        fun showSchemCoupon()
        /**
         * prepaidInfo and userInfo are read only in the ERROR prepaid-status fallback; null values
         * there lead to ERROR_QR_PUBLIC.
         */
        val prepaidInfo: PrepaidInfoEntity?
        val userInfo: UserEntity?
        fun sendPontaVirtualCardGA(isPontaLinked: Boolean?)
        fun onClickUseShop()
        fun autoScroll()
        fun addScrollArea()
        fun checkAgreementStatus()
        fun hideCouponArea()
        fun isCouponAreaFromCouponNum(couponNumFlg: String, totalCount: Int = 0): Boolean
        fun updateCouponGiveBanner(imageName: String?, url: String?)
        fun toggleCouponBannerArea(doesCouponBannerExist: Boolean)
        fun doesCouponBannerExist(): Boolean
        fun showPontaCardButton(isPontaLinked: Boolean)
        fun hidePontaCardButton()
        fun showValidityPeriodBarcode(validityPeriod:String)
        fun showPontaInteraction()
        fun hideCouponBannerArea()
        fun sendReproUserProfileSmaPreMemberStatus(buFlg: String)
    }
}
