/*
 * Handles the close button of a PontaVirtualCardDialog using the page index captured at
 * construction, not whatever page the pager shows at click time.
 */
package jp.bravovel.wallet.qr.ui.fragment

import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.ui.ponta.PontaVirtualCardDialog

/**
 * ポンタ仮想カードダイアログの閉じるボタン押下リスナ
 * 表示中のページが QR_READ の場合はカメラを再生成し、ダイアログの参照を解除する
 * @see PontaVirtualCardDialog.OnCloseButtonClickListener
 */
internal class PontaVirtualCardCloseListener(
    private val currentItem: QrViewPagerAdapter.QrViewPageIndex?,
    private val dialog: PontaVirtualCardDialog,
    private val fragment: QrFragment
) : PontaVirtualCardDialog.OnCloseButtonClickListener {
    override fun onClick() {
        when (currentItem) {
            QrViewPagerAdapter.QrViewPageIndex.QR_READ -> {
                fragment.qrReadFragment.createCameraSource()
                fragment.qrReadFragment.pontaVirtualCardDialog = null
            }
            else -> {}
        }
        // Dismissal happens for every page index, including null, and comes after the camera work
        // for QR_READ.
        dialog.dismiss()
    }
}
