package jp.bravovel.wallet.qr.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.qr.presentation.QrAgreementProcessPresenter
import jp.bravovel.wallet.qr.presentation.QrPresenter
import jp.bravovel.wallet.qr.remote.model.BuContract
import jp.bravovel.wallet.qr.remote.model.Coupons
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.ui.QrViewPager
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.ui.view.carousel.CarouselAdapter
import jp.bravovel.wallet.ui.view.carousel.CarouselModel
import jp.bravovel.wallet.ui.view.carousel.CarouselView
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.co.evvefen.smartplatform.bridge.CoreSupport

class QrFragment : Fragment(), QrPresenter.QrCodeView {

    companion object {
        private const val FRAGMENT_TAG_COUPON_BANNER = "CouponBannerFragment"
    }

    lateinit var appContext: Context

    private var qrViewPagerAdapter: QrViewPagerAdapter? = null

    private var doesCouponBannerExist: Boolean = false

    private lateinit var qrPresenter: QrPresenter

    override fun checkAgreementStatus() {
        LogUtil.d("checkAgreementStatus()")
        // The progress indicator goes up before any early return, so every exit path has to turn
        // it off again.
        updateProgressVisibility(true)
        // 事前チュートリアルが未済の場合は同意文言チェックを行わない
        if (showTutorialThree()) {
            updateProgressVisibility(false)
            return
        }
        // Only open or UQ users can count as having no prepaid card. Missing prepaid info counts
        // as holding one (false).
        val isPrepaidNoHold =
            if (!qrPresenter.isOpenUser() && !qrPresenter.isUqUser()) {
                false
            } else {
                val prepaidInfo = getPrepaidInfo()
                prepaidInfo != null && prepaidInfo.prepaidCardStatus == PrepaidCardStatus.NO_HOLD.status
            }
        // The callback is registered before the check starts, so the check's result is delivered
        // back to this screen.
        QrAgreementProcessPresenter.setQrAgreementStatementCallbackFromQr(
            qrAgreementProcessCallback()
        )
        QrAgreementProcessPresenter.checkAgreementStatus(
            appContext,
            isPrepaidNoHold,
            qrPresenter.isOpenUser() || qrPresenter.isUqUser()
        )
    }


    override fun updateQrCodeView(qr: Bitmap, barCode: Bitmap, code: String, paySerNo: String?) {
        LogUtil.d("updateQrCodeView()")
        hideError()
        // Nothing is drawn until the pager adapter exists.
        qrViewPagerAdapter?.let { adapter ->
            val viewPager = requireView().findViewById<QrViewPager>(R.id.qrViewPager)
            viewPager?.let {
                // Page 0 must be a QrCodeFragment; any other fragment there makes this cast throw.
                val currentFragment = adapter.findFragmentByPosition(it, 0) as QrCodeFragment
                currentFragment.updateQrCode(qr, barCode, code, paySerNo)
            }
        }
    }

    override fun updateCouponsInfo(coupons: Coupons?, buContract: BuContract?): Boolean {
        LogUtil.d("updateCouponsInfo() $coupons $buContract")

        // Listeners are attached even when coupons or contract are null, so the button reflects
        // the error case too.
        setCouponButtonListener(coupons, buContract)

        if (PrefUtil.getSpValBoolean(
                WalletApplication.getInstance(),
                "qrCouponListButtonBadgeFlag", false
            )
        ) {
            requireView().findViewById<LinearLayout>(R.id.couponListBadge).visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.couponListBadge).gone()
        }

        val couponErrorDialogMessage = getCouponErrorDialogMessage(coupons, buContract)
        // Coupons are shown only when both objects are present and no error message was produced;
        // otherwise the message goes to the no-coupon path. The Boolean result comes from
        // whichever path runs.
        return if (coupons != null && buContract != null && couponErrorDialogMessage.isEmpty()) {
            this.updateSetCouponsInfo(coupons)
        } else {
            this.updateNotCouponsInfo(couponErrorDialogMessage)
        }
    }

    override fun updateCampaign(campaignBannerList: List<QrScreenInquiryInfo.Campaignbanner>?) {
        LogUtil.d("updateCampaign")
        // requireView() throws once detached, so late presenter callbacks are dropped here.
        if (!isAdded) {
            return
        }
        val carouselModelList = createCampaignBannerData(campaignBannerList)
        // An empty or null banner list hides the carousel and attaches no click listener.
        if (carouselModelList.size == 0) {
            requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView)?.gone()
            return
        }
        requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView).setItemClickListener(object: CarouselAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, item: CarouselModel) {
                LogUtil.d("onItemClick")
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }

                val url = item.url
                // Items without a URL ignore taps.
                if (url.isNullOrEmpty()) {
                    return
                } else if (item.isDefault) {
                    // おすすめのお店ページに遷移
                    (activity as? WalletMainActivity?)?.moveToAvailableShops() ?: return
                    return
                } else {
                    // キャンペーンページに遷移
                    val categoryName =
                        jp.bravovel.wallet.constants.GaFbConstants.Category.QR_CLICK.categoryName
                    // The item id is formatted into the action name, so each banner is logged
                    // separately.
                    val actionName = java.lang.String.format(
                        jp.bravovel.wallet.constants.GaFbConstants.Action.QR_CAMPAIGN_BANNER_CLICK.actionName,
                        item.id
                    )
                    WalletLogger.sendGaCxaCategoryActionLog(categoryName, actionName)
                    // 1004 is the request code that identifies the result of this web view.
                    forwardWebViewForResult(url, 1004)
                }
            }
        })

        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_CAMPAIGN.screenName)
        val campaignBannerFragment = requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView)
        campaignBannerFragment?.updateViews(carouselModelList)
        requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView).visible()
    }

    override fun updateCouponBanner(couponBannerList: List<QrScreenInquiryInfo.Couponbanner>?) {
        if (!isAdded) {
            return
        }
        // An empty list still counts as existing; only null clears the flag.
        doesCouponBannerExist = couponBannerList != null
        requireView().findViewById<LinearLayout>(R.id.couponBannerArea).visible()

        // With the badge shown, the label and arrow both get 6dp spacing for the icon; without it
        // they use 4dp and 4.5dp.
        if (PrefUtil.getSpValBoolean(
                WalletApplication.getInstance(),
                "qrCouponListButtonBadgeFlag", false
            )
        ) {
            requireView().findViewById<ImageView>(R.id.couponBadeIcon).visible()
            with(requireView().findViewById<TextView>(R.id.myCoupon)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    viewLayoutParams.leftMargin,
                    viewLayoutParams.topMargin,
                    WalletUtil.dpToPx(requireContext(), 6f),
                    viewLayoutParams.bottomMargin
                )
            }
            with(requireView().findViewById<ImageView>(R.id.myCouponArrow)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    WalletUtil.dpToPx(requireContext(), 6f),
                    viewLayoutParams.topMargin,
                    viewLayoutParams.rightMargin,
                    viewLayoutParams.bottomMargin
                )
            }
        } else {
            requireView().findViewById<ImageView>(R.id.couponBadeIcon).gone()
            with(requireView().findViewById<TextView>(R.id.myCoupon)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    viewLayoutParams.leftMargin,
                    viewLayoutParams.topMargin,
                    WalletUtil.dpToPx(requireContext(), 4f),
                    viewLayoutParams.bottomMargin
                )
            }
            with(requireView().findViewById<ImageView>(R.id.myCouponArrow)) {
                val viewLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                viewLayoutParams.setMargins(
                    WalletUtil.dpToPx(requireContext(), 4.5f),
                    viewLayoutParams.topMargin,
                    viewLayoutParams.rightMargin,
                    viewLayoutParams.bottomMargin
                )
            }
        }
        val couponBannerFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_COUPON_BANNER)
        if (couponBannerFragment != null) {
            with(couponBannerFragment as CouponBannerFragment) {
                // An early return here leaves the area visible and the margins updated, but the
                // banner contents are not refreshed.
                if (!this.isAdded) {
                    return
                }
                this.updateViews(couponBannerList)
            }
        }
    }

    override fun updatePrepaidArea(chargeBtnFlag: Boolean, balance: Int, preBalance: Int) {
        val qrChargeAreaView = requireView().findViewById<FrameLayout>(R.id.qrChargeArea)
        if (chargeBtnFlag) {
            qrChargeAreaView?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the charge area's space in the layout, so nearby views do not shift.
            qrChargeAreaView?.visibility = View.INVISIBLE
        }
        // 自動チャージエリア初期化
        initAutoChargeArea()
        //  チャージボタン初期化
        val qrChargeButton = requireView().findViewById<ImageButton>(R.id.qrChargeButton)
        qrChargeButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                val categoryName =
                    jp.bravovel.wallet.constants.GaFbConstants.Category.QR_CLICK.categoryName
                val actionName = jp.bravovel.wallet.constants.GaFbConstants.Action.QR_CHARGE.actionName
                WalletLogger.sendGaCxaCategoryActionLog(categoryName, actionName)
                qrPresenter.onChargeButtonClick()
            }

        })
        // 電子マネー残高
        if (balance >= 0 && balance.toString().length < 8) {
            // Balances are masked by default (true). The icon is only switched to the unmasked
            // state when the user has turned masking off.
            if (!PrefUtil.getSpValBoolean(
                    WalletApplication.getInstance(),
                    "key_mask_balance",
                    true
                )
            ) {
                showBalance(preBalance, balance)
                setMaskBalanceIconResource(false)
            } else {
                showBalance(preBalance, balance)
            }
        } else {
            showBalanceNoAmount()
            clearBalance()
        }
    }

    override fun updateQrCampaign(isVisible: Boolean) {
        val qrCampaign = requireView().findViewById<CarouselView>(R.id.qrCampaignBannerView)
        qrCampaign?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
