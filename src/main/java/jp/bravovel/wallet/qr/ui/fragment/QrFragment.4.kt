package jp.bravovel.wallet.qr.ui.fragment

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.constants.GaFbConstants.Category
import jp.bravovel.wallet.constants.GaFbConstants.Screen
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.WafersWebSocketHelper
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CouponGiveDao
import jp.bravovel.wallet.enums.CouponGiveResultCdType
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.ShortCutType
import jp.bravovel.wallet.qr.domain.QrShortCutHelper
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class QrFragment : Fragment(), QrPresenter.QrCodeView {

    companion object {
        private const val REQ_CODE_COUPON_WEBVIEW = 1003
    }

    private lateinit var appContext: Context

    private lateinit var qrReadFragment: QrReadFragment

    private lateinit var qrCodeFragment: QrCodeFragment

    private lateinit var qrPresenter: QrPresenter

    private var schemeUrl: String = ""

    private var couponDetailUrl: String? = null

    /** クーポンバナーが存在するかどうかのフラグ */
    private var doesCouponBannerExist = false

    private var isShowCouponSetDialog = false

    enum class ChildUpdateState(val status: Int) {
        ALL_UPDATE(0),
        SINGLE_UPDATE(1),
        NO_UPDATE(2),
        RETRY(3),
        CAMPAIGN_UPDATE(4)
    }

    override fun startQrReadCamera(): Boolean {
        LogUtil.d("startQrReadCamera()")
        hideError()
        return qrReadFragment.startQrReadCamera()
    }

    override fun addScrollArea() {
        addEmptyAreaHeight()
    }

    override fun showValidityPeriodBarcode(validityPeriod: String) {
        qrCodeFragment.updateTimerText(validityPeriod)
    }

    /**
     * クーポンエリアを非表示にする
     */
    override fun hideCouponArea() {
        LogUtil.d("hideCouponArea()")
        requireView().findViewById<LinearLayout?>(R.id.couponArea)?.visibility = View.GONE
    }

    /**
     * クーポンバナーエリア(クーポン詳細URLがある場合)を非表示にする
     */
    override fun hideCouponBannerArea() {
        LogUtil.d("hideCouponBannerArea()")
        requireView().findViewById<LinearLayout?>(R.id.couponBannerArea)?.visibility = View.GONE
    }

    /** クーポンバナー(クーポン詳細URLがある場合)の表示を切り替える
     * @param doesCouponBannerExist クーポンバナーが存在するか否か
     */
    override fun toggleCouponBannerArea(doesCouponBannerExist: Boolean) {
        LogUtil.d("toggleCouponBannerArea()")
        // クーポンエリア検索がenableの場合、couponBannerAreaを表示しない
        if (ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList("coupon_area_search_enbled") == true) {
            return
        }

        if (doesCouponBannerExist) {
            requireView().findViewById<LinearLayout?>(R.id.couponBannerArea)?.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout?>(R.id.couponBannerArea)?.visibility = View.GONE
        }
    }

    override fun doesCouponBannerExist(): Boolean {
        return doesCouponBannerExist
    }

    override fun showQrShortcut() {
        LogUtil.d("showQrShortcut()")
        if (isQrShortcutWhiteList()) {
            requireView().findViewById<LinearLayout?>(R.id.qrShortCutButton)?.gone()
        } else {
            requireView().findViewById<LinearLayout?>(R.id.qrShortCutButton)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!CoreSupport.isFastDoubleClick()) {
                            if (isAdded) {
                                QrShortCutHelper.createShortCut(
                                    appContext, ShortCutType.QR_PAY
                                )
                            }
                        }
                    }
                })
            requireView().findViewById<LinearLayout?>(R.id.qrShortCutButton)?.visible()
        }
    }

    /**
     * クーポンエリア検索の表示切り替え
     * */
    override fun showCouponAreaSearch() {
        LogUtil.d("changeCouponAreaSearch()")
        // whiteリストにある場合、クーポンエリア検索を表示する
        if (ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList("coupon_area_search_enbled") == true) {
            // couponAreaSearchを表示
            requireView().findViewById<LinearLayout>(R.id.couponAreaSearch).visible()
            // couponBannerAreaを非表示
            hideCouponBannerArea()
        } else {
            // couponAreaSearchを非表示
            requireView().findViewById<LinearLayout>(R.id.couponAreaSearch).gone()
            // couponBannerAreaを表示
            requireView().findViewById<LinearLayout>(R.id.couponBannerArea).visible()
        }
    }

    private fun createQrPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                LogUtil.d("createQrPageChangeListener() onPageSelected : $position")
                qrScrollTo()
                when (getCurrent()) {
                    QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                        if (PaymentInfoCacheHelper.payCodeInfo != null
                            && !barCodeTimerCheck()
                        ) {
                            if (schemeUrl.isEmpty()) {
                                qrPresenter.showQr(true)
                            }
                            return
                        } else {
                            childTabUpdate(
                                ChildUpdateState.SINGLE_UPDATE,
                                "1",
                                "0"
                            )
                            WalletLogger.sendGaCxaDispLog(Screen.QR_CODE_PAY_TAB.screenName)
                            WalletLogger.sendGaCxaCategoryActionLog(
                                Category.QR_CLICK.categoryName,
                                Action.QR_CODE_PAY_TAB.actionName
                            )
                        }
                    }

                    null -> {
                    }

                    else -> {
                        qrPresenter.stopBarcodePeriodTimer()
                        qrReadFragment.startQrReadCamera()
                        WalletLogger.sendGaCxaDispLog(Screen.QR_READ_TAB.screenName)
                        FirebaseAnalyticsHelper.logScreenEvent(Screen.QR_READ_TAB.screenName)
                        WalletLogger.sendGaCxaCategoryActionLog(
                            Category.QR_CLICK.categoryName, Action.QR_READ_TAB.actionName
                        )
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
    }

    override fun autoScroll() {
        qrScrollTo()
    }

    private fun maskBalance() {
        requireView().findViewById<LinearLayout?>(R.id.prepaidBalance)?.visibility = View.GONE
        requireView().findViewById<TextView?>(R.id.prepaidBalanceNoAmount)
            ?.let { prepaidBalanceNoAmount ->
                prepaidBalanceNoAmount.visibility = View.VISIBLE
                prepaidBalanceNoAmount.text = "---"
                prepaidBalanceNoAmount.typeface(FontType.AVENIR_LIGHT)
            }
    }

    private fun notMaskBalance() {
        if (!isRepresentingDigits()) {
            return
        }
        requireView().findViewById<LinearLayout?>(R.id.prepaidBalance)?.visibility = View.VISIBLE
        requireView().findViewById<TextView?>(R.id.prepaidBalanceNoAmount)?.visibility = View.GONE
    }

    fun setSchemeUrl(scheme: String?) {
        LogUtil.d("setSchemeUrl scheme_$scheme")
        if (scheme != null) {
            schemeUrl = scheme
            val couponID = getCouponID(schemeUrl)
            if (!couponID.isNullOrEmpty()) {
                LogUtil.d("setSchemeUrl is coupon scheme")
                PaymentInfoCacheHelper.clearPayCode()
            }
        }
    }

    fun disconnectWafers() {
        LogUtil.d("disconnectWafers()")
        (activity as? WalletMainActivity)?.wafersDisconnect(WafersWebSocketHelper.RequestedScreen.QR)
    }

    fun qrReadRetryClear() {
        LogUtil.d("qrReadRetryClear()")
        qrReadFragment.retryInfoClear()
    }

    private fun start() {
        LogUtil.d("start()")
        if (comeBackReadFragment()) {
            return
        }
        LogUtil.d("schemeUrl $schemeUrl")
        if (schemeUrl.startsWith(SchemeType.PAY_COUPON2.schemeUrl)) {
            val urlKey = "?url="
            val urlKeyIndex = schemeUrl.indexOf(urlKey)
            if (urlKeyIndex != -1) {
                couponDetailUrl = schemeUrl.substring(urlKeyIndex + urlKey.length)
            }
            schemeUrl = ""
        }
        LogUtil.d("couponDetailUrl $couponDetailUrl")
        if (schemeUrl.startsWith(SchemeType.PAYMENT_SERVICE_MINI.schemeUrl)) {
            SchemePaymentInfoCacheHelper.set(schemeUrl, SchemePaymentInfoCacheHelper.ReadPaymentRoot.SCHEME)
            if(!PaymentInfoCacheHelper.coupon?.cid.isNullOrEmpty()){//クーポンのcidがある場合、決済情報のキャッシュをクリアする
                PaymentInfoCacheHelper.clear()
            }
            schemeUrl = ""
        }
        when (getCurrent()) {
            QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                if (!barCodeTimerCheck()) {
                    updateQr()
                    return
                }
            }

            else -> {}
        }
        qrPresenter.onResume()
        val couponID = getCouponID(schemeUrl)
        if (!couponID.isNullOrEmpty()) {
            isShowCouponSetDialog = false
            PaymentInfoCacheHelper.setCouponId(couponID)
        }
        LogUtil.d("couponID : $couponID")

        schemeUrl = ""

        childTabUpdate(ChildUpdateState.ALL_UPDATE)
    }

    override fun resetScheme() {
        LogUtil.d("resetScheme()")
        couponDetailUrl = ""
        schemeUrl = ""
    }

    override fun showSchemCoupon() {
        LogUtil.d("showSchemCoupon()")
        forwardWebViewForResult(couponDetailUrl, REQ_CODE_COUPON_WEBVIEW)
        resetScheme()
    }

    override fun showPontaCardButton(isPontaLinked: Boolean) {
        LogUtil.d("showPontaCardButton($isPontaLinked)")
        requireView().findViewById<FrameLayout>(R.id.pontaCardButtonArea).visible()
        if (isPontaLinked) {
            requireView().findViewById<ImageButton>(R.id.pontaCardButton)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!CoreSupport.isFastDoubleClick()) {
                            WalletLogger.sendGaCxaCategoryActionLog(
                                Category.QR_CLICK.categoryName,
                                Action.QR_PONTA_LINKED_PONTA_CARD.actionName
                            )
                            createPontaVirtualCardDialog().apply {
                                this@QrFragment.activity?.supportFragmentManager?.beginTransaction()?.add(
                                    this, "PontaVirtualCardDialog"
                                )?.commitAllowingStateLoss()
                            }
                        }
                    }
                })
        } else {
            requireView().findViewById<ImageButton>(R.id.pontaCardButton)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!CoreSupport.isFastDoubleClick()) {
                            WalletLogger.sendGaCxaCategoryActionLog(
                                Category.QR_CLICK.categoryName,
                                Action.QR_PONTA_NOT_LINKED_PONTA_CARD.actionName
                            )
                            WebViewBrowserTransHelper.moveWebView(
                                context, R.string.ponta_id_not_linked_url_for_qr_screen
                            )
                            WalletLogger.sendGaCxaDispLog(Screen.QR_PONTA_ID_LINKED.screenName)
                        }
                    }
                })
        }
    }

    override fun hidePontaCardButton() {
        requireView().findViewById<FrameLayout>(R.id.pontaCardButtonArea).gone()
    }

    override fun sendPontaVirtualCardGA(isPontaLinked: Boolean?) {
        if (isPontaLinked == null) {
            return
        }

        val pontaCardButtonArea = requireView().findViewById<FrameLayout>(R.id.pontaCardButtonArea)
        if (pontaCardButtonArea.visibility == View.VISIBLE) {
            if (isPontaLinked) {
                WalletLogger.sendGaCxaDispLog(Screen.QR_LINKED_PONTA_CARD.screenName)
            } else {
                WalletLogger.sendGaCxaDispLog(Screen.QR_NOT_LINKED_PONTA_CARD.screenName)
            }
        }
    }

    override fun showPontaInteraction() {
        val finishFlag =
            PrefUtil.getSpValBoolean(WalletApplication.getInstance(), "key_ponta_link_finish_flag", false)
        LogUtil.d("KEY_PONTA_LINK_FINISH_FLAG should $finishFlag")
        if (finishFlag) {
            LogUtil.d("SCREEN_VIEW_PONTA_INTERACTION_QR")
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_PONTA_INTERACTION_QR)
        }
        PrefUtil.putSpValBoolean(WalletApplication.getInstance(), "key_ponta_link_finish_flag", false)
    }

    /**
     * キャンペーンクーポンダイアログの表示開始
     */
    override fun startShowCampaignCouponDialog() {
        LogUtil.d("startShowCampaignCouponDialog")
        if (!isAdded) {
            return
        }
        val campaignId = AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
        LogUtil.d("campaignId: $campaignId")
        if (campaignId.isEmpty()) {
            return
        }
        // クーポン付与情報を取得する
        val couponGive =
            CouponGiveDao(DbManager(WalletApplication.getInstance())).couponGive
        LogUtil.d("couponGiveEntity: $couponGive")
        if (couponGive?.resultCd == null) {
            return
        }
        // キャンペーンクーポンダイアログの表示
        showCampaignCouponDialog(couponGive, campaignId)

        // couponListButtonBadgeFlagの設定
        when (couponGive.resultCd) {
            CouponGiveResultCdType.SUCCES.type -> {
                requireView().findViewById<LinearLayout>(R.id.couponListBadge)?.visible()
                PrefUtil.putSpValBoolean(
                    WalletApplication.getInstance(), "qrCouponListButtonBadgeFlag", true
                )
            }
            CouponGiveResultCdType.ERROR.type -> {
            }
            else -> { // 有効キャンペーンIDをクリアする
                AuPayCampaignHelper.updateCampaignId(
                    WalletApplication.getInstance(), ""
                )
            }
        }

    }

    /**
     * クーポンバナーを更新
     * @param imageName イメージの名称
     * @param url クーポン詳細URL
     */
    override fun updateCouponGiveBanner(imageName: String?, url: String?) {
        LogUtil.d("updateCouponGiveBanner")
        val iconBaseUrl = GlobalConfig.getWebServiceUrl(
            "memberStatus"
        )
        val imageUrl = iconBaseUrl + imageName
        LogUtil.d("imageUrl : $imageUrl")
        Picasso.with(appContext).load(imageUrl)
            .into(
                requireView().findViewById<ImageView>(R.id.memberStatusView),
                object : Callback {
                    override fun onSuccess() {
                        doesCouponBannerExist = true
                        // バナータップでクーポン詳細を表示する
                        view?.findViewById<ImageView?>(R.id.memberStatusView)?.setOnClickListener {
                            if (!CoreSupport.isFastDoubleClick()) {
                                forwardWebViewForResult(url, REQ_CODE_COUPON_WEBVIEW)
                            }
                        }
                    }

                    override fun onError() {
                        doesCouponBannerExist = false
                    }
                }
            )
    }
}
