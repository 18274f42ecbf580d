package jp.bravovel.wallet.qr.presentation

import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil

class QrCodePresenter(private val qrGetViewInfoPresenter: QrGetViewInfoPresenter) {

    fun onPause() {
        LogUtil.d("onPause()")
        qrGetViewInfoPresenter.onPause()
    }

    /**
     * QR表示画面表示に伴う必要な初期情報を全て取得する
     *
     * @param couponId : クーポンID
     * @param couponNumFlg : クーポン枚数取得フラグ
     */
    fun updateAll(couponId: String?, couponNumFlg: String) {
        LogUtil.d("updateAll() $couponId")
        // The trace is started before the calls are issued, so it covers their duration.
        FirebasePerformanceHelper.startTrace(FirebaseCustomTrace.LOAD_QR_INFO)
        // Four fixed "1" flags precede couponNumFlg. Only the coupon count flag comes from the
        // caller.
        qrGetViewInfoPresenter.parallelCallQr(couponId, "1", "1", "1", "1", couponNumFlg)
    }

    /**
     * QRコード情報タイマー発火に伴い、QRコード情報のみを再取得する
     *
     * @param couponId : クーポン ID
     * @param memberStatusFlg : 会員状態取得フラグ
     * @param qrCodeFlg : QRコード取得フラグ
     * @param campaignbannerFlg : キャンペーンバナー取得フラグ
     * @param couponbannerFlg : クーポンバナー取得フラグ
     * @param couponNumFlg : クーポン枚数取得フラグ
     */
    fun updateQr(
        couponId: String?,
        memberStatusFlg: String,
        qrCodeFlg: String,
        campaignbannerFlg: String,
        couponbannerFlg: String,
        couponNumFlg: String
    ) {
        LogUtil.d("updateQr() " + couponId + " " + memberStatusFlg + " " + qrCodeFlg + " " + campaignbannerFlg)
        qrGetViewInfoPresenter.reGetQrCode(couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
    }

    /**
     * バナー情報更新に伴い、QR決済バナー情報のみを再取得する
     *
     * @param couponId : クーポン ID
     * @param memberStatusFlg : 会員状態取得フラグ
     * @param qrCodeFlg : QRコード取得フラグ
     * @param campaignbannerFlg : キャンペーンバナー取得フラグ
     * @param couponNumFlg ： クーポン枚数取得フラグ
     * @param couponbannerFlg ： クーポンバナー取得フラグ
     */
    fun updateCampaign(
        couponId: String?,
        memberStatusFlg: String,
        qrCodeFlg: String,
        campaignbannerFlg: String,
        couponNumFlg: String,
        couponbannerFlg: String
    ) {
        LogUtil.d("updateCampaign() " + couponId + " " + memberStatusFlg + " " + qrCodeFlg + " " + campaignbannerFlg)
        // This method declares couponNumFlg before couponbannerFlg, but getCampaign receives them
        // in the opposite order. Callers must follow this method's parameter order.
        qrGetViewInfoPresenter.getCampaign(couponId, memberStatusFlg, qrCodeFlg, campaignbannerFlg, couponbannerFlg, couponNumFlg)
    }

    /**
     * QR決済API用情報通知
     *
     * @param info : QR決済API用情報
     */
    fun notificationQrSettlementInfo(info: QrSettlementInfo, debugSantarouFlg: Boolean) {
        LogUtil.d("notificationQuicheMessage ")
        // The payment type is always CPM here, and the debug flag is forwarded unchanged.
        qrGetViewInfoPresenter.notificationQrSettlementInfo(info, debugSantarouFlg, QrCodeDefinitionConstants.PaymentType.CPM)
    }
}
