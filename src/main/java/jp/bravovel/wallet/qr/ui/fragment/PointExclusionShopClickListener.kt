/*
 * Click listener that passes url and the settlement fragment's context to
 * WebViewBrowserTransHelper.moveWebView, ignoring taps that CoreSupport.isFastDoubleClick() flags.
 */
package jp.bravovel.wallet.qr.ui.fragment

import android.view.View
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * ポイント還元対象外加盟店Webへの遷移リスナ
 */
internal class PointExclusionShopClickListener(
    private val url: String,
    private val fragment: QrSettlementFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // 二重リクエスト対応
        if (!CoreSupport.isFastDoubleClick()) {
            // Webviewに遷移
            WebViewBrowserTransHelper.moveWebView(fragment.context, url)
        }
    }

}
