package jp.bravovel.wallet.qr.ui.fragment

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.db.entity.CouponGiveEntity
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.ponta.PontaVirtualCardDialog
import jp.bravovel.wallet.ui.view.carousel.CarouselModel
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class QrFragment : Fragment(), QrPresenter.QrCodeView {
    private val autoScrollhandler = Handler()

    lateinit var qrReadFragment: QrReadFragment
    private var campaignCouponDialog: AlertDialog? = null
    private lateinit var appContext: Context
    private var isDialogShow = true

    fun qrScrollTo() {
        LogUtil.d("qrScrollTo()")
        LogUtil.d("xxx memberStatusArea.height ${view!!.findViewById<LinearLayout>(R.id.memberStatusArea)?.height}")
        LogUtil.d("xxx memberStatusArea.top ${view!!.findViewById<LinearLayout>(R.id.memberStatusArea)?.top}")
        LogUtil.d("xxx codeArea.top ${view!!.findViewById<LinearLayout>(R.id.codeArea)?.top}")

        // Only the QR code page scrolls. Other pages leave the scroll position unchanged.
        when (getCurrent()) {
            QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                // With a zero delay the scroll still runs as a later message on the handler, after
                // the current work finishes. It scrolls back to the top.
                postDelayed(autoScrollhandler, 0, 0)
            }
        }
    }

    /**
     * Scrolls qrScroll vertically to value and keeps its horizontal position. If the layout has no
     * qrScroll, nothing happens.
     */
    private fun postDelayed(handler: Handler, delay: Long, value: Int) {
        handler.postDelayed(
            {
                val qrScroll: ScrollView? = view!!.findViewById(R.id.qrScroll)
                if (qrScroll != null) {
                    qrScroll.smoothScrollTo(qrScroll.scrollX, value)
                }
            },
            delay
        )
    }

    /**
     * 端末がqr_shortcut_disabledの対象機種か判定
     */
    private fun isQrShortcutWhiteList(): Boolean {
        LogUtil.d("isQrShortcutWhiteList")
        var result: Boolean? = false
        // The result stays false when there is no control info, no row starting with
        // qr_shortcut_disabled, an empty model list, or no context.
        WalletApplication.getInstance().let { application ->
            ControlUrlInfoHelper.getControlUrlInfo(application)?.let {
                val list = it.whiteList.filter { row ->
                    row.url.startsWith("qr_shortcut_disabled")
                }
                if (list.isNotEmpty()) {
                    // Only the first matching row is used. The prefix is stripped so that
                    // "qr_shortcut_disabled=ABC1,XYZ2" leaves "ABC1,XYZ2".
                    val whiteList = list.first().url.replace("qr_shortcut_disabled=", "")

                    if (whiteList.isEmpty()) {
                        result = false
                    } else {
                        context?.let { context ->
                            val uaString = WebView(context).settings.userAgentString
                            // A model matches when the user agent contains "<model> Build". For
                            // the list above, a user agent containing "XYZ2 Build" gives true.
                            result = whiteList.split(",").any { modelName ->
                                Regex("$modelName Build").containsMatchIn(uaString)
                            }
                        }
                    }
                }
            }
        }
        return result ?: false
    }

    // region debug

    private fun debugQrSettlementInfo(baseInfo: QrSettlementInfo): QrSettlementInfo {
        // Copies every field except the fifth, which is replaced by a fixed timestamp string.
        return QrSettlementInfo(
            baseInfo.auId, baseInfo.payId, baseInfo.paySerNo, baseInfo.payErrMsg,
            "20190303120000", baseInfo.procType, baseInfo.procTypeName, baseInfo.payWay, baseInfo.voucherNo,
            baseInfo.merchantId, baseInfo.merchantName, baseInfo.storeId, baseInfo.storeName, baseInfo.payAmt,
            baseInfo.dscntAmt, baseInfo.cpnId, baseInfo.cpnErrCd, baseInfo.cpnApplyErrMsg, baseInfo.paymntAmt,
            baseInfo.inqTo, baseInfo.isInvoicePay, baseInfo.billingDate, baseInfo.barCode
        )
    }

    // endregion

    /**
     * Pontaバーチャルカードダイアログ生成
     * @return Pontaバーチャルカードダイアログ
     */
    private fun createPontaVirtualCardDialog(): PontaVirtualCardDialog {
        val pontaVirtualCardDialog = PontaVirtualCardDialog()

        LogUtil.d("createPontaVirtualCardDialog()")

        // The page is captured here, so the close listener acts on the page that was current when
        // the dialog was created.
        val current = getCurrent()
        when (current) {
            QrViewPagerAdapter.QrViewPageIndex.QR_READ -> {
                // Barcode reading is paused while the dialog is open on the read page.
                qrReadFragment.onBarcodeView(false)
                qrReadFragment.setPontaVirtualCardDialog(pontaVirtualCardDialog)
            }
            QrViewPagerAdapter.QrViewPageIndex.QR_CODE -> {
                pontaVirtualCardDialog.isShouldMaximizeBrightWhenDismissed = true
            }
            else -> {
            }
        }

        // Not cancelable, so only the close icon dismisses it. On the read page that path also
        // resumes reading.
        pontaVirtualCardDialog.isCancelable = false

        pontaVirtualCardDialog.setOnCloseIconClickListener {
            // 読み取り画面から開いた場合はバーコード読み取りを再開
            if (current == QrViewPagerAdapter.QrViewPageIndex.QR_READ) {
                qrReadFragment.onBarcodeView(true)
            }
            pontaVirtualCardDialog.dismiss()
        }

        return pontaVirtualCardDialog
    }

    /*
     * キャンペーンクーポンの付与
     * couponGiveEntity : キャンペーンクーポン付与情報
     * */
    private fun showCampaignCouponDialog(
        couponGiveEntity: CouponGiveEntity,
        campaignId: String
    ) {
        LogUtil.d("showCampaignCouponDialog")

        // URLがない場合は処理なし
        if (couponGiveEntity.url.isNullOrEmpty()) {
            return
        }

        // 詳細を見る
        val campaignCouponDialogPositiveClickListener =
            DialogInterface.OnClickListener { di, which ->
                LogUtil.d("詳細を見る")

                // Rapid repeated taps are ignored, so the log is sent and the web view opened at
                // most once per tap burst.
                if (!CoreSupport.isFastDoubleClick()) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.QR_DIALOG_CAMPAIGN_COUPON_DETAIL.actionName,
                            campaignId
                        )
                    )
                    forwardWebView(couponGiveEntity.url)
                    campaignCouponDialog?.dismiss()
                    campaignCouponDialog = null
                }
            }

        // 閉じる
        val campaignCouponDialogNegativeClickListener =
            DialogInterface.OnClickListener { di, which ->
                LogUtil.d("閉じる")

                if (!CoreSupport.isFastDoubleClick()) {
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_CLICK.categoryName,
                        String.format(
                            GaFbConstants.Action.QR_DIALOG_CAMPAIGN_COUPON_CLOSE.actionName,
                            campaignId
                        )
                    )
                    campaignCouponDialog?.dismiss()
                    campaignCouponDialog = null
                }
            }

        // The dialog is built from appContext, not from the fragment's activity.
        val builder = AlertDialog.Builder(appContext)
        builder.setMessage(couponGiveEntity.message ?: "")
        builder.setPositiveButton(
            getString(R.string.campaign_coupon_dialog_detail_show),
            campaignCouponDialogPositiveClickListener
        )
        builder.setNegativeButton(
            getString(R.string.campaign_coupon_dialog_close),
            campaignCouponDialogNegativeClickListener
        )
        builder.setCancelable(false)
        campaignCouponDialog = builder.create()

        // When isDialogShow is false, the dialog is built but discarded and never shown.
        if (isDialogShow) {
            // GA/FB(画面)
            WalletLogger.sendGaCxaDispLog(
                String.format(
                    GaFbConstants.Screen.QR_COUPON_DIALOG_CAMPAIGN_COUPON_ID.screenName,
                    campaignId
                )
            )
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.QR_COUPON_DIALOG_CAMPAIGN_COUPON.screenName)
            campaignCouponDialog?.show()
            // The stored campaign ID is reset to an empty string only after the dialog is actually
            // shown.
            AuPayCampaignHelper.updateCampaignId(WalletApplication.getInstance(), "")
        } else {
            campaignCouponDialog = null
        }
    }

    /*
    * JSONから取得したQR画面用キャンペーンバナーリストから表示用リストを生成する
    * */
    private fun createCampaignBannerData(
        campaignBannerListJson: List<QrScreenInquiryInfo.Campaignbanner>?
    ): List<CarouselModel> {
        // A null list gives an empty result. Banners that fail canDisplay are dropped after
        // mapping.
        return mutableListOf<CarouselModel>()
            .apply {
                if (campaignBannerListJson != null) {
                    for (campaignBanner in campaignBannerListJson) {
                        add(
                            CarouselModel(
                                campaignbannerId = campaignBanner.campaignbannerId,
                                campaignbannerNaviUrl = campaignBanner.campaignbannerOutUrl,
                                campaignbannerImageUrl = GlobalConfig.getWebServiceUrl(
                                    "campaignBanner"
                                ) + campaignBanner.campaignbannerImg
                            )
                        )
                    }
                }
            }.filter { it.canDisplay() }
    }

    /**
     * 600dp smallest width is the threshold that separates 7-inch tablets from phones.
     */
    private val TABLET7_SMALLEST_WIDTH_DP = 600

    internal fun addEmptyAreaHeight() {
        if (!isAdded) {
            return
        }

        // These are the whole display's metrics, not the window's or the fragment's.
        val systemDisplayMetrics = Resources.getSystem().displayMetrics
        val prepaidAreaHeight = view!!.findViewById<RelativeLayout>(R.id.prepaidArea).height

        // On tablets the empty area is a quarter of the display height, for example 1920 px gives
        // 480. On phones it equals the prepaid area height plus the member status area height.
        if (resources.configuration.smallestScreenWidthDp >= TABLET7_SMALLEST_WIDTH_DP) {
            // 画面高の1/4の高さ
            view!!.findViewById<LinearLayout>(R.id.emptyArea).layoutParams.height =
                (systemDisplayMetrics.heightPixels * 0.25).toInt()
        } else {
            view!!.findViewById<LinearLayout>(R.id.emptyArea).layoutParams.height =
                prepaidAreaHeight + view!!.findViewById<LinearLayout>(R.id.memberStatusArea).height
        }
    }

    private fun setMaskBalanceIconResource(off: Boolean) {
        // off = true means the balance is shown unmasked, so the mask-invalid action is logged and
        // the off icon is set.
        if (off) {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_BALANCE_MASK_INVALID.actionName
            )

            view!!.findViewById<ImageView>(R.id.maskBalanceImage).setImageResource(R.drawable.qr_balance_mask_icon_off)
            notMaskBalance()
        } else {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.QR_CLICK.categoryName,
                GaFbConstants.Action.QR_BALANCE_MASK_VALID.actionName
            )

            view!!.findViewById<ImageView>(R.id.maskBalanceImage).setImageResource(R.drawable.qr_balance_mask_icon_on)
            maskBalance()
        }
    }

    fun moveToHomeTab() {
        // ホームタブに遷移
        (activity as? WalletMainActivity)?.moveToHomeTab()
    }

    /*
      ブラウザ遷移
     */
    fun moveBrowserForResult(url: String) {
        try {
            // ブラウザ表示
            startActivityForResult(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)), 1007
            )
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("ActivityNotFoundException")
            // ホームタブに遷移
            moveToHomeTab()
        }
    }

    fun isAgreementErrorShowed(): Boolean {
        val qrError: ConstraintLayout? = view!!.findViewById(R.id.qrError)
        // True only when the error layout is visible and its text is one of the two agreement
        // messages.
        return qrError?.visibility == View.VISIBLE &&
            (view!!.findViewById<TextView>(R.id.errorTxt).text == getText(R.string.qr_error_not_agreement_message) ||
                view!!.findViewById<TextView>(R.id.errorTxt).text == getText(R.string.qr_error_agreement_message))
    }

    /**
     * QR画面状態
     *
     */
    enum class ChildUpdateState(val status: Int) {
        /** 全部更新 */
        ALL_UPDATE(0),

        /** 単品更新 */
        SINGLE_UPDATE(1),

        /** 更新しない */
        NO_UPDATE(2),

        /** 再試行 */
        RETRY(3),

        /** キャンペーン更新 */
        CAMPAIGN_UPDATE(4)
    }

    /*
     * 画面遷移用(startActivityForResult)の情報格納
     * */
    private data class ActivityResultInfo(
        val requestCode: Int,
        val resultCode: Int,
        val intent: Intent?
    )

    companion object {
        /**
         * インスタンス生成
         */
        fun newInstance(): QrFragment {
            return QrFragment()
        }
    }
}
