/*
 * Shows coupon banners in a carousel and logs and opens the banner a user taps. The presenter is
 * created in onAttach with this fragment as its view. Callers pass banner data to updateViews,
 * which hands it to the presenter, and the presenter answers through updateBannerInfo or
 * closeBannerInfo. updateBannerInfo builds one model per banner, flags banners whose coupon id is
 * already stored locally, and always adds a fixed coupon-list entry at the end.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.CouponIdDao
import jp.bravovel.wallet.qr.presentation.CouponBannerPresenter
import jp.bravovel.wallet.qr.presentation.CouponBannerPresenter.CouponBannerView
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo.Couponbanner
import jp.bravovel.wallet.ui.view.carousel.CarouselAdapter
import jp.bravovel.wallet.ui.view.carousel.CarouselHolder
import jp.bravovel.wallet.ui.view.carousel.CarouselModel
import jp.bravovel.wallet.ui.view.carousel.CarouselView
import jp.bravovel.wallet.ui.view.carousel.CouponBannerModel
import jp.bravovel.wallet.util.GoogleAnalyticsHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * クーポンバナーフラグメント
 *
 */
class CouponBannerFragment : Fragment(), CouponBannerView {
    /**
     * Assigned in onAttach, so updateViews and onDestroy must not run before the fragment is
     * attached.
     */
    lateinit var presenter: CouponBannerPresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = CouponBannerPresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_coupon_banner, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the fragment is finishing, after the base class has torn down.
        presenter.onFinish()
    }

    override fun updateBannerInfo(bannerInfo: List<Couponbanner>?) {
        // getString in the click handler and in createCouponBannerModel needs an attached
        // fragment, so a callback arriving after detach is dropped.
        if (!isAdded) return
        val bannerView = requireView().findViewById<View>(R.id.bannerView) as CarouselView?
        bannerView?.setItemClickListener(object : CarouselAdapter.OnItemClickListener {
            override fun onItemClick(
                v: View, position: Int, item: CarouselModel
            ) {
                // Taps that CoreSupport reports as a fast double click are ignored.
                if (!CoreSupport.isFastDoubleClick()) {
                    // An item with a null or empty URL does nothing: it is neither logged nor
                    // opened.
                    if (item.url.isNullOrEmpty()) {
                        return
                    }
                    // The trailing entry from getCouponListInfo carries this URL, so taps on it
                    // are logged under their own action.
                    if (item.url == getString(R.string.au_pay_coupon_list_url)) {
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.QR_CLICK.categoryName,
                            GaFbConstants.Action.QR_SEND_COUPON_LIST.actionName
                        )
                    }
                    else {
                        // For any other banner, only the query part of the URL is sent; a URL
                        // ending in ?a=1&b=2 sends "a=1&b=2", and a URL without a query sends
                        // nothing.
                        val sendCouponUrl = Uri.parse(item.url)
                        sendCouponUrl.query?.let {
                            GoogleAnalyticsHelper.sendCouponBannerInfoCustomDimension(
                                GaFbConstants.Action.QR_SEND_COUPON_BANNER.actionName,
                                it
                            )
                        }
                    }
                    // Items flagged isDefault are logged but not opened.
                    if (!item.isDefault) requireView().findViewById<CarouselView>(R.id.bannerView)
                        .openContents(item.url)
                }
            }
        })

        // Both image load callbacks do nothing.
        bannerView?.setImageLoadListener(object : CarouselHolder.OnImageLoadListener {
            override fun onError(v: View, position: Int, item: CarouselModel) {
            }

            override fun onSuccess(v: View, position: Int, item: CarouselModel) {
            }
        })

        // Each call replaces the carousel items with freshly built models and then makes the
        // carousel visible.
        requireView().findViewById<CarouselView>(R.id.bannerView)?.updateViews(
            createCouponBannerModel(
                bannerInfo
            )
        )
        requireView().findViewById<CarouselView>(R.id.bannerView)?.visible()
    }

    override fun closeBannerInfo() {
        (requireView().findViewById<View>(R.id.bannerView) as CarouselView).visibility = View.GONE
    }

    fun updateViews(bannerInfo: List<Couponbanner>?) {
        presenter.onLoad(bannerInfo)
    }

    /**
     * Null bannerInfo gives a list holding only the coupon-list entry. Each image URL is the
     * configured base URL with the banner's image path appended.
     */
    private fun createCouponBannerModel(bannerInfo: List<Couponbanner>?):
            List<CouponBannerModel> {
        val couponIds = CouponIdDao(DbManager(context)).findAll()
        val bannerList: MutableList<CouponBannerModel> = mutableListOf()
        val baseUrl = GlobalConfig.getWebServiceUrl("qrCouponBanner")
        bannerInfo?.forEach {
            // True only when a stored coupon id equals the banner's getCid(); a null result from
            // findAll gives false.
            val isUsedCoupon = couponIds?.firstOrNull { coupon -> coupon.couponId == it.getCid() }?.let { true } ?: false
            bannerList.add(
                CouponBannerModel(
                    it.couponbannerId,
                    it.couponbannerText,
                    it.couponbannerOutUrl,
                    it.userStatusCode,
                    it.smartPassFlg,
                    "$baseUrl${it.couponbannerImg}",
                    (it.couponbannerOutUrl.equals(getString(R.string.au_pay_coupon_list_url))),
                    isUsedCoupon
                )
            )
        }
        // Always added last, so the list has one more item than bannerInfo; for example, 3 banners
        // give 4 items.
        bannerList.add(getCouponListInfo())
        return bannerList.toList()
    }

    /**
     * Every string is empty except the coupon-list URL; the seventh flag is true and the used flag
     * is false.
     */
    private fun getCouponListInfo() : CouponBannerModel {
        return CouponBannerModel("", "", getString(R.string.au_pay_coupon_list_url), "",
            "", "", true, false
        )
    }

    companion object {
        fun newInstance(): CouponBannerFragment {
            return CouponBannerFragment()
        }
    }
}
