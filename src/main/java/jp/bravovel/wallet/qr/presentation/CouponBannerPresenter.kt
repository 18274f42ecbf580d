/*
 * Forwards coupon banner data to its view on the main thread, through a coroutine scope whose
 * single job parents all launched work. onLoad launches the update. onFinish cancels the job, and
 * after that, coroutines launched by onLoad no longer run.
 */
package jp.bravovel.wallet.qr.presentation

import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class CouponBannerPresenter(
    private val couponBannerView: CouponBannerView
) : CoroutineScope {

    private val job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    interface CouponBannerView {
        fun updateBannerInfo(bannerInfo: List<QrScreenInquiryInfo.Couponbanner>?)
        fun closeBannerInfo()
    }

    fun onLoad(bannerInfo: List<QrScreenInquiryInfo.Couponbanner>?) {
        launch(Dispatchers.Main) { couponBannerView.updateBannerInfo(bannerInfo) }
    }
    fun onFinish() = job.cancel()
}
