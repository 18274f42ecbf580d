/*
 * Coordinates the loads behind the QR payment screen and passes their results to a QrPresenter.
 * parallelCallQr starts a top-screen-info load and a QR screen inquiry at the same time. A
 * successful top load then chains into a wallet-info load, and whichever branch finishes second
 * hands top, wallet and QR info to the presenter, with getTopEnd and getQrEnd acting as the join
 * flags. getCampaign runs the same join with only wallet info on the top side. reedQrCode and
 * qrPay wrap remote calls, mark a scheme payment's API status while they run, and forward the
 * result to the caller's callback.
 */
package jp.bravovel.wallet.qr.presentation

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.core.util.AuPayCampaignHelper
import jp.bravovel.wallet.core.util.QuicheConnectStatusHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper
import jp.bravovel.wallet.data.repository.TopScreenInfoRepository
import jp.bravovel.wallet.data.repository.WalletInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.QrCodeRemote
import jp.bravovel.wallet.qr.remote.model.response.QrPayInfo
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo
import jp.bravovel.wallet.qr.remote.model.response.ReadQrCodeInfo
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

/**
 * Holds the shared join state in public vars. Coroutines run on Dispatchers.Default under one Job,
 * and onPause cancels remote tasks and repository loads.
 */
class QrGetViewInfoPresenter(
        private val qrCodeRemote:QrCodeRemote,
        private  val qrPresenter:QrPresenter,
        private val topScreenInfoRepository: TopScreenInfoRepository,
        private val walletInfoRepository: WalletInfoRepository
) : CoroutineScope{

    /**
     * Parent Job of every coroutine started by launch here, through coroutineContext.
     */
    private val  job: Job = Job()
    /**
     * Latest QR inquiry result. Each of the three inquiry callbacks writes it, and it is read when
     * a join fires.
     */
    var qrCodeInfo: QrScreenInquiryInfo? = null
    /**
     * Set once top info is done. That is either when wallet info has finished, or when top info
     * returned a non-zero result code or an error. In getCampaign it is set when wallet info alone finishes.
     */
    var  getTopEnd = false
    /**
     * Set by createQrCodeCallback and getCampaignCallback. It is reset at the start of
     * parallelCallQr and getCampaign. reGetQrCode leaves it untouched.
     */
    var  getQrEnd = false
    /**
     * Nothing here resets this between loads. If top info fails and wallet info is skipped, the
     * join passes whatever an earlier load stored, or null.
     */
    var  currentWalletInfo: WalletInfo? =  null
    /**
     * Null when the top-screen request did not return Result.Success.
     */
    var  topInfo: SimpleInteger? =  null
    /**
     * Stored so the anonymous remote callback can forward to it. A second qrPay before the first
     * finishes sends both results to the newer callback.
     */
    private var qrPayCallback: QrCodeRemote.QrCodeCallback<in QrPayInfo>? = null
    private var readQrCodeCallback: QrCodeRemote.QrCodeCallback<in ReadQrCodeInfo>? = null

    /**
     * launch therefore runs off the main thread. Steps that touch the presenter switch with
     * withContext(Dispatchers.Main).
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job


    fun onPause() {
        // The cached scheme payment is dropped only while reedQrCode or qrPay has marked a call as
        // running.
        if (SchemePaymentInfoCacheHelper.existsPaymentInfo() && SchemePaymentInfoCacheHelper.isCommunicatingApi()) {
            SchemePaymentInfoCacheHelper.clear()
        }
        qrCodeRemote.cancelAllTasks()
        launch {
            topScreenInfoRepository.cancel()
            walletInfoRepository.cancel(object :WalletInfoDataSource.CancelCallback{
                override fun onCancel() {
                    LogUtil.d("WalletInfo canceled")
                }
            })
        }
        // Hides any progress that qrPay showed, because its finish callback may never arrive once
        // tasks are cancelled.
        qrPresenter.showProgress(false)
    }


    fun parallelCallQr(couponId: String?, memberStatusFlg: String, qrCodeFlg: String,
                 campaignbannerFlg: String, couponbannerFlg: String, couponNumFlg: String) {

        LogUtil.d("updateQrCode $couponId, $memberStatusFlg $qrCodeFlg $campaignbannerFlg $couponbannerFlg $couponNumFlg")

        // Both flags are cleared before either request starts, so a flag left over from an earlier
        // load cannot trigger the join early.
        getTopEnd = false
        getQrEnd = false

        qrPresenter.showSwallowSendingView(couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
        loadTopScreenInfo()


        // The inquiry starts without waiting for the top load, so either branch may finish first.
        // Its callback checks getTopEnd.
        qrCodeRemote.qrScreenInquiryAsync(createQrCodeCallback(), couponId, memberStatusFlg,
                qrCodeFlg,campaignbannerFlg, couponbannerFlg, couponNumFlg)
    }

    private fun loadTopScreenInfo(){
        LogUtil.d("loadTopScreenInfo()")

        launch {
            val param =  GetTopScreenDataParam.Builder()
                    .setPrepaidFlg(true)
                    .setJBankFlg(true)
                    .setPointFlg(true)
                    .setUserFlg(true)
                    .setStaticFlg(true)

            // Campaign id and use-pay status are added to the request only when the id is
            // non-empty.
            val campaignId = AuPayCampaignHelper.getCampaignId(WalletApplication.getInstance())
            LogUtil.d("campaignId: $campaignId")
            if (campaignId.isNotEmpty()) {
                param.setCampaignId(campaignId)
                param.setUsePayStatus(getUsePayStatus())
            }

            // True only when shouldConnectToQuiche is exactly true (null counts as false) and
            // isAuPayUnregistered returns false.
            param.setAppSettingFlg(QuicheConnectStatusHelper.getQuicheConnectStatus(WalletApplication.getInstance()).shouldConnectToQuiche == true && !SignUpCampaignInfoHelper.isAuPayUnregistered())
            // Each optional field is set only when the sign-up info and that field are both
            // non-null.
            SignUpCampaignInfoHelper.getSignUpCampaignInfo()?.auPayRegistDate?.let {
                param.setAuPayRegistDate(it)
            }
            SignUpCampaignInfoHelper.getSignUpCampaignInfo()?.campaignStatusCd?.let {
                param.setCampaignStatusCd(it)
            }

            val result = topScreenInfoRepository.getTopScreenInfo(param.build())
            LogUtil.d("getTopScreenInfo onFinish()")

            // Any non-Success result becomes null. A null topInfo then fails the result-code check
            // below and takes the early-finish path.
            topInfo = if (result is Result.Success) result.data else null
            // An error or a non-zero result code skips wallet info entirely. Top is marked done
            // straight away, and the screen is shown only if the QR inquiry already finished.
            if (topInfo?.resultCode != ActionConstants.ResultCode.SUCCESS) {
                withContext(Dispatchers.Main) {
                    getTopEnd = true
                    if (getQrEnd) {
                        qrPresenter.screenInfo(topInfo, currentWalletInfo, qrCodeInfo)
                    }
                }
                return@launch
            }
            // On success, getTopEnd stays false until loadWalletInfo's finish callback. That makes
            // wallet info the last step of the top branch.
            withContext(Dispatchers.Main) {
                loadWalletInfo()
                SignUpCampaignInfoHelper.getSignUpCampaignInfo()?.campaignStatus?.let {
                    ReproUtil.sendEventTracking(it)
                }
            }

        }
    }

    /**
     * Refreshes only the QR inquiry. No join flags are involved, and the result goes straight to
     * reGetQR.
     */
    fun reGetQrCode(couponId: String?, memberStatusFlg: String, qrCodeFlg: String,
                    campaignbannerFlg: String, couponbannerFlg: String, couponNumFlg: String){
        LogUtil.d("reGetQrCode couponId: $couponId, $memberStatusFlg $qrCodeFlg $campaignbannerFlg $couponbannerFlg $couponNumFlg")
        qrPresenter.showSwallowSendingView(couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
        qrCodeRemote.qrScreenInquiryAsync(reGetQrCodeCallback(), couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
    }

    /**
     * Same join as parallelCallQr, but wallet info alone counts as the top side and the join ends
     * in showCampaign.
     */
    fun getCampaign(couponId: String?, memberStatusFlg: String, qrCodeFlg: String,
                    campaignbannerFlg: String, couponbannerFlg: String, couponNumFlg: String) {
        LogUtil.d("reGetQrCode couponId: $couponId, $memberStatusFlg $qrCodeFlg $campaignbannerFlg $couponbannerFlg $couponNumFlg")
        getTopEnd = false
        getQrEnd = false

        // The request is saved and the cached QR code is shown, instead of showing the swallow
        // sending view.
        qrPresenter.saveSwallowRequest(couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
        qrPresenter.showCachedQrCode()
        qrCodeRemote.qrScreenInquiryAsync(getCampaignCallback(), couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)


        // Null progress callback, so no intermediate wallet info is cached on this path. Wallet
        // info is fetched directly, with no top-screen request.
        walletInfoRepository.getWalletInfo(
                null,
                object :WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo>{
                    override fun onFinish(result: WalletInfo) {
                        LogUtil.d("WalletInfoFinishedCallback onFinish()")

                        currentWalletInfo = result

                        getTopEnd = true
                        LogUtil.d("WalletInfoFinishedCallback $getTopEnd $getQrEnd")
                        if (getQrEnd) showCampaign()
                    }
                }
        )
    }

    /**
     * Passes the Quiche settlement message straight through to the presenter.
     */
    fun notificationQrSettlementInfo(info: QrSettlementInfo, debugSantarouFlg: Boolean, paymentType: QrCodeDefinitionConstants.PaymentType) {
        LogUtil.d("notificationQuicheMessage ")
        qrPresenter.receiveQuicheMessage( info, debugSantarouFlg, paymentType)
    }

    /**
     * The caller's callback is stored and called after the scheme status is set back to
     * NO_COMMUNICATING.
     */
    fun reedQrCode(callback: QrCodeRemote.QrCodeCallback<in ReadQrCodeInfo>, qrCd: String){
        this.readQrCodeCallback = callback
        // READ_QR_RUNNING is what lets onPause know a call is in flight and clear the scheme
        // payment cache.
        if (SchemePaymentInfoCacheHelper.existsPaymentInfo()) {
            SchemePaymentInfoCacheHelper.setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.READ_QR_RUNNING)
        }
        qrCodeRemote.readQrCodeAsync(object : QrCodeRemote.QrCodeCallback<ReadQrCodeInfo> {
            override fun onFinish(result: ReadQrCodeInfo) {
                LogUtil.d("onFinish")
                if (SchemePaymentInfoCacheHelper.existsPaymentInfo()) {
                    SchemePaymentInfoCacheHelper.setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.NO_COMMUNICATING)
                }

                readQrCodeCallback?.onFinish(result)
            }
        }, qrCd)
    }

    fun qrPay(callback: QrCodeRemote.QrCodeCallback<in QrPayInfo>, procNo: String, onetmQrCd: String,
              payAmt: String, couponId: String, isInvoicePay: String) {
        LogUtil.d("qrPay $payAmt $couponId")

        // Progress is hidden again in onFinish, or by onPause if the task is cancelled.
        qrPresenter.showProgress(true)
        this.qrPayCallback = callback
        // QR_PAY_RUNNING is set only when a scheme payment is cached. It mirrors the status
        // handling in reedQrCode.
        if (SchemePaymentInfoCacheHelper.existsPaymentInfo()) {
            SchemePaymentInfoCacheHelper.setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.QR_PAY_RUNNING)
        }
        qrCodeRemote.qrPayAsync(object : QrCodeRemote.QrCodeCallback<QrPayInfo> {
            override fun onFinish(result: QrPayInfo) {
                LogUtil.d("onFinish")
                qrPresenter.showProgress(false)
                if (SchemePaymentInfoCacheHelper.existsPaymentInfo()) {
                    SchemePaymentInfoCacheHelper.setApiCommunicationStatus(SchemePaymentInfoCacheHelper.ApiCommunicationStatus.NO_COMMUNICATING)
                }
                qrPayCallback?.onFinish(result)
            }
        }, procNo, onetmQrCd, payAmt, couponId, isInvoicePay)
    }

    fun onClickUseShop(){
        qrPresenter.onClickUseShop()
    }

    fun hideCouponArea(){
        qrPresenter.hideCouponArea()
    }

    fun hideCouponBannerArea(doesCouponBannerExist: Boolean) {
        qrPresenter.hideCouponBannerArea(doesCouponBannerExist)
    }

    fun doesCouponBannerExist(): Boolean {
        return qrPresenter.doesCouponBannerExist()
    }

    fun resetScheme(){
        qrPresenter.resetScheme()
    }

    fun showSchemCoupon(){
        qrPresenter.showSchemCoupon()
    }

    /**
     * Called on the main thread after a successful top load. Finishing it completes the top side
     * of the parallelCallQr join.
     */
    internal fun loadWalletInfo(){
        LogUtil.d("loadWalletInfo()")
        walletInfoRepository.getWalletInfo(
                object :WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo>{
                    // Intermediate wallet info goes to savePreWalletInfo only. currentWalletInfo
                    // is set only by the final result.
                    override fun progressUpdate(result: WalletInfo) {
                        LogUtil.d("WalletInfoProgressCallback progressUpdate()")
                        qrPresenter.savePreWalletInfo(result)
                    }
                }, object :WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo>{
            override fun onFinish(result: WalletInfo) {
                LogUtil.d("WalletInfoFinishedCallback onFinish()")
                currentWalletInfo = result

                getTopEnd = true
                LogUtil.d("WalletInfoFinishedCallback $getTopEnd $getQrEnd")
                // The screen is built only when the QR inquiry has already finished. Otherwise
                // createQrCodeCallback builds it.
                if (getQrEnd) qrPresenter.screenInfo(topInfo, currentWalletInfo, qrCodeInfo)
            }
        }
        )
    }

    /**
     * Fresh callback per call. It records the inquiry result and completes the QR side of the
     * parallelCallQr join.
     */
    private fun createQrCodeCallback(): QrCodeRemote.QrCodeCallback<QrScreenInquiryInfo> {
        return object : QrCodeRemote.QrCodeCallback<QrScreenInquiryInfo> {
            override fun onFinish(result: QrScreenInquiryInfo) {
                LogUtil.d("createQrCodeCallback onFinish")
                qrCodeInfo = result
                getQrEnd = true
                LogUtil.d("createQrCodeCallback $getTopEnd $getQrEnd")
                // Example: if the QR result arrives first, getTopEnd is false and nothing is
                // shown. The wallet-info finish later sees getQrEnd true and calls screenInfo.
                if (getTopEnd) {
                    qrPresenter.screenInfo(topInfo, currentWalletInfo, qrCodeInfo)
                }
            }
        }
    }

    /**
     * Overwrites qrCodeInfo and updates only the QR part of the screen through reGetQR.
     */
    private fun reGetQrCodeCallback(): QrCodeRemote.QrCodeCallback<QrScreenInquiryInfo> {
        return object : QrCodeRemote.QrCodeCallback<QrScreenInquiryInfo> {
            override fun onFinish(result: QrScreenInquiryInfo) {
                LogUtil.d("reGetQrCodeCallback onFinish")
                LogUtil.d("onFinish_result.resultCode=" + result + ".resultCode")
                qrCodeInfo = result
                qrPresenter.reGetQR(qrCodeInfo)
            }
        }
    }

    /**
     * QR side of the getCampaign join. It shows the campaign only if wallet info has already
     * finished.
     */
    private fun getCampaignCallback(): QrCodeRemote.QrCodeCallback<QrScreenInquiryInfo> {
        return object : QrCodeRemote.QrCodeCallback<QrScreenInquiryInfo> {
            override fun onFinish(result: QrScreenInquiryInfo) {
                LogUtil.d("getCampaignCallback onFinish")
                LogUtil.d("onFinish_result.resultCode=" + result + ".resultCode")
                getQrEnd = true
                qrCodeInfo = result
                if (getTopEnd) showCampaign()
            }
        }
    }

    /**
     * Shared end point of both getCampaign branches. Whichever finishes second calls it.
     */
    private fun showCampaign() {
        qrPresenter.getCampaign(qrCodeInfo, currentWalletInfo)
    }


    // "1" if either agreement status is "1", otherwise "0"
    internal fun getUsePayStatus(): String {
        // Reads the PPM agreement status from shared preferences and the Quiche agreement status
        // from QrPreferences.
        val ppmAgreementStatus = PrefUtil.getSpValStr(WalletApplication.getInstance(), "keyPpmQrAgreementStatus")
        val quicheAgreementStatus = QrPreferences.getQrAgreementStatus(WalletApplication.getInstance())
        LogUtil.d("getUsePayStatus: $ppmAgreementStatus $quicheAgreementStatus")
        // Example: PPM "0" and Quiche "1" gives "1". Both null gives "0", because "1" == null is
        // false.
        var usePayStatus = "0"

        if ("1" == ppmAgreementStatus || "1" == quicheAgreementStatus) {
            usePayStatus = "1"
        }
        LogUtil.d("usePayStatus: $usePayStatus")
        return usePayStatus
    }
}
