/*
 * Fetches top-screen data using prepaid and QR-code flags, an ignored flow limit and the cached
 * coupon id, which may be null, then updates pay-code info or clears the barcode.
 */
package jp.bravovel.wallet.presentation.home

import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomePresenter.loadQuicheInfoTask() {

    val param = GetTopScreenDataParam.Builder()
        .setPrepaidFlg(true)
        .setQrCodeFlg(true)
        .setCid(PaymentInfoCacheHelper.getCoupon()?.cid)
        .setIgnoreFlowLimit(true)
        .build()

    val response = topScreenInfoRepository.getTopScreenInfo(param)
    // Any result other than Success, whatever its payload type, counts as failure.
    if (response is Result.Success<*>) {
        updatePayCodeInfo()
    } else {
        // On failure the barcode view is cleared on the main thread
        withContext(Dispatchers.Main) { homeView.updateBarcodeFragment(null) }
    }
}
