/*
 * Picasso callback for the member-status banner: on load it shows memberStatusArea and makes it a
 * link to memberStatusDisplayOutUrl, and on failure it hides the area. Each click sends a GA event
 * chosen by whether buFlag equals the SMAPRE state. As with the coupon banner, both outcomes then
 * scroll the QR content to the top and adjust the empty-area height.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.view.View
import android.widget.LinearLayout
import com.squareup.picasso.Callback
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.qr.enums.QrBuContractBuFlg
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * 会員ステータスバナー読み込みコールバック
 */
internal class MemberStatusCallback(
    private val fragment: QrFragment,
    private val memberStatusDisplay: QrScreenInquiryInfo.MemberStatusDisplay?,
    private val buFlag: String?
) : Callback {
    /**
     * Does nothing if the fragment's view no longer exists. This writes the same
     * memberStatusArea that CouponGiveBannerCallback uses.
     */
    override fun onSuccess() {
        LogUtil.d("updateMemberStatus() onSuccess")

        val rootView = fragment.view ?: return
        val memberStatusArea = rootView.findViewById<LinearLayout>(R.id.memberStatusArea)
        memberStatusArea?.visibility = View.VISIBLE

        rootView.findViewById<LinearLayout>(R.id.memberStatusArea)?.setOnClickListener {
            LogUtil.d("memberStatusArea.setOnClickListener")
            // Unlike the coupon banner, the url check comes before the GA log, so taps with a null
            // or empty url, or a null memberStatusDisplay, send nothing.
            if (!CoreSupport.isFastDoubleClick()) {

                // リンク先がない場合、無視
                if (memberStatusDisplay?.memberStatusDisplayOutUrl.isNullOrEmpty()) {
                    return@setOnClickListener
                }

                // SMAPREユーザの場合
                if (buFlag == QrBuContractBuFlg.SMAPRE.state) {
                    // ＧＡ設定
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_CLICK.categoryName,
                        GaFbConstants.Action.QR_SMAPRE_CLICK.actionName
                    )
                } else {
                    // ＧＡ設定
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.QR_CLICK.categoryName,
                        GaFbConstants.Action.QR_NOT_SMAPRE_CLICK.actionName
                    )
                }

                // 掲出画面に遷移
                fragment.forwardWebView(memberStatusDisplay?.memberStatusDisplayOutUrl)
            }
        }

        // コンテンツを上詰めにする
        fragment.qrScrollTo()

        // 空きエリアの高さ調整
        fragment.addEmptyAreaHeight()
    }

    /**
     * Returns before scrolling or adjusting the height when the fragment's view is gone.
     */
    override fun onError() {
        LogUtil.d("updateMemberStatus() onError")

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
