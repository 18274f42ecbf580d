/*
 * Assembles a top-screen data request, fetches it, and on success starts the follow-up loads for
 * the home screen. The builder is filled in stages: fixed section flags, optional QR flow fields
 * when the barcode area is showing, an app-setting flag, and sign-up campaign fields. The result
 * decides the next step. A success that passes homeView.isVTKTEnabled sends profiles and loads
 * either easy-pay or wallet info. Any other result cancels the home performance traces. Only
 * notifyLoadingBarcode and setProgressIndicatorOn are switched onto Dispatchers.Main; everything
 * else runs on the caller's context.
 */
package jp.bravovel.wallet.presentation.home

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.QuicheConnectStatusHelper
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.ui.home.service.ServiceViewAuPagerAdapter
import jp.bravovel.wallet.util.AuPayAgreementStatusHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomePresenter.loadTopScreenInfoTask(shouldIgnoreQrFlowLimit: Boolean) {
    // Most sections are requested on every call, but credit is requested only while
    // shouldUpdateCreditInfo is true. That flag is cleared after a successful load.
    val getTopScreenDataParamBuilder = GetTopScreenDataParam.Builder()
        .setUserFlg(true)
        .setPrepaidFlg(true)
        .setCreditFlg(shouldUpdateCreditInfo)
        .setJBankFlg(true)
        .setPointFlg(true)
        .setStaticFlg(true)
        .setWowPointFlg(true)
        .setConvenientFlg(true)
        .setBannerFlg(true)
        .setTextAdFlg(true)
        .setAppControlFlg(true)
        .setUsePayStatus(AuPayAgreementStatusHelper.getStatus())

    // QR flow fields are only considered while the keyIsShowingBarcodeArea preference reads true.
    if(PrefUtil.getSpValBoolean(
        WalletApplication.getInstance(),
        "keyIsShowingBarcodeArea",
    )) {
        // QR更新
        val gimeInfoResult = gimeInfoRepository.getGimeInfo()
        // A failed lookup leaves gimeInfo null, and that null is what isQrCacheEnabled receives.
        val gimeInfo = (gimeInfoResult as? Result.Success)?.data

        val isQrFlowInformationEnabled = PaymentInfoCacheHelper.isQrCacheEnabled(gimeInfo)
        val isAuPayAgreement = PaymentInfoCacheHelper.isAuPayAgreement()
        LogUtil.d("(shouldIgnoreQrFlowLimit,isAuPayAgreement,isQrCacheEnabled)=(${shouldIgnoreQrFlowLimit},${isAuPayAgreement}, ${isQrFlowInformationEnabled})")
        // QRフロー情報更新
        if (isAuPayAgreement && (shouldIgnoreQrFlowLimit || !isQrFlowInformationEnabled)) {
            // For example, with agreement true, shouldIgnoreQrFlowLimit false and the QR cache
            // enabled, this is skipped. With the cache disabled, QR data is requested.
            getTopScreenDataParamBuilder
                .setQrCodeFlg(true)
                .setCid(PaymentInfoCacheHelper.getCoupon()?.cid)
                .setIgnoreFlowLimit(shouldIgnoreQrFlowLimit)
            withContext(Dispatchers.Main){
                notifyLoadingBarcode()
            }
        }
    }

    // Because of the == true comparison, a null shouldConnectToQuiche counts as false.
    if(QuicheConnectStatusHelper.getQuicheConnectStatus(WalletApplication.getInstance()).shouldConnectToQuiche == true
        && !SignUpCampaignInfoHelper.isAuPayUnregistered()) {
        getTopScreenDataParamBuilder.setAppSettingFlg(true)
    } else{
        getTopScreenDataParamBuilder.setAppSettingFlg(false)
    }
    // Campaign fields are set only when present, so a missing campaign info leaves both unset.
    SignUpCampaignInfoHelper.getSignUpCampaignInfo()?.auPayRegistDate?.let {
        getTopScreenDataParamBuilder.setAuPayRegistDate(it)
    }
    SignUpCampaignInfoHelper.getSignUpCampaignInfo()?.campaignStatusCd?.let {
        getTopScreenDataParamBuilder.setCampaignStatusCd(it)
    }

    val topScreenInfoResult = topScreenInfoRepository.getTopScreenInfo(getTopScreenDataParamBuilder.build())

    when {
        (topScreenInfoResult is Result.Success) -> {
            // The trace is stopped only on Success; every other result goes to cancelHomeTraces
            // instead.
            FirebasePerformanceHelper.stopTrace(FirebaseCustomTrace.LOAD_TOP_SCREEN_INFO)

            // Success alone is not enough; the response's resultCode must also pass this view
            // check before any follow-up work runs.
            if(homeView.isVTKTEnabled(topScreenInfoResult.data.resultCode)) {
                ReproUtil.sendLoginStatusProfile()
                setPaymaUserProfile(loadWowPointInfo())
                sendZipCodeProfile()
                // Clearing the flag means later calls stop requesting credit data.
                if(shouldUpdateCreditInfo){
                    shouldUpdateCreditInfo = false
                }
                // The visible service page picks the follow-up. On the easy-pay page, the progress
                // indicator is turned on before loadEasyPayInfo(true) runs.
                val isEasyPayScreen = isCurrentServicePage(ServiceViewAuPagerAdapter.easyPayPageIndex)
                when(isEasyPayScreen){
                    true -> {
                        withContext(Dispatchers.Main){
                            setProgressIndicatorOn()
                        }
                        loadEasyPayInfo(true)
                    }
                    else ->{
                        loadWalletInfo()
                    }
                }
            }
        }
        else -> {
            FirebasePerformanceHelper.cancelHomeTraces()
        }
    }
}
