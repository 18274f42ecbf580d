/*
 * Picasso callback for the coupon-grant banner: on load it shows memberStatusArea and makes a tap
 * log a GA event and pass url to forwardWebView, and on failure it hides the area. Both outcomes
 * then scroll the QR content to the top and adjust the empty-area height, after the area's
 * visibility has been set.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.view.View
import android.widget.LinearLayout
import com.squareup.picasso.Callback
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * クーポン付与バナー読み込みコールバック
 */
internal class CouponGiveBannerCallback(private val fragment: QrFragment, private val url: String?) : Callback {
    /**
     * Called by Picasso after the banner image loads. Does nothing if the fragment's view no longer
     * exists.
     */
    override fun onSuccess() {
        LogUtil.d("updateCouponGiveBanner() onSuccess")

        val rootView = fragment.view ?: return
        val memberStatusArea = rootView.findViewById<LinearLayout>(R.id.memberStatusArea)
        memberStatusArea?.visibility = View.VISIBLE

        // If the layout has no memberStatusArea, no listener is attached.
        rootView.findViewById<LinearLayout>(R.id.memberStatusArea)?.setOnClickListener {
            LogUtil.d("updateCouponGiveBanner.setOnClickListener")
            // Taps flagged by CoreSupport.isFastDoubleClick() are dropped entirely, GA log
            // included.
            if (!CoreSupport.isFastDoubleClick()) {
                // ＧＡ設定
                WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.QR_CLICK.categoryName,
                    GaFbConstants.Action.QR_DIALOG_CAMPAIGN_COUPON_BANNER.actionName
                )

                // リンク先がない場合、無視
                if (url.isNullOrEmpty()) {
                    // The GA event is sent before this check, so taps on a banner with a null or
                    // empty url are still logged.
                    return@setOnClickListener
                }

                // 掲出画面に遷移
                fragment.forwardWebView(url)
            }
        }

        // コンテンツを上詰めにする
        fragment.qrScrollTo()

        // 空きエリアの高さ調整
        fragment.addEmptyAreaHeight()
    }

    override fun onError() {
        LogUtil.d("updateCouponGiveBanner() onError")

        // ロード失敗のため非表示にする
        val rootView = fragment.view ?: return
        val memberStatusArea = rootView.findViewById<LinearLayout>(R.id.memberStatusArea)
        memberStatusArea?.visibility = View.GONE

        // コンテンツを上詰めにする
        fragment.qrScrollTo()

        // 空きエリアの高さ調整
        fragment.addEmptyAreaHeight()
    }
}
