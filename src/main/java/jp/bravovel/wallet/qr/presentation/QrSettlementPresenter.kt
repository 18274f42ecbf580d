/*
 * Drives the screen shown after a QR payment completes. getQrFinish shows a progress indicator and
 * asks QrCodeRemote for the finish info. The callback built by createQrCodeCallback then decides
 * what the view shows from the response's nested sections, checked in this order: the result code
 * through the view's isVTKTEnabled, then the gacha section, then the point section, and last the
 * banner and municipal campaign helpers. swallowRetry is the only mutable state. It is cleared on
 * each request and set only when the view rejects result code 310, and isRetry reports it.
 */
package jp.bravovel.wallet.qr.presentation

import jp.bravovel.wallet.common.ActionConstants
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.LoyaltyPgmTkyKbn
import jp.bravovel.wallet.qr.enums.QrBuContractBuFlg
import jp.bravovel.wallet.qr.remote.QrCodeRemote
import jp.bravovel.wallet.qr.remote.model.response.GetQrFinishInfo
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * Holds only the view and remote passed in, and every screen change goes through QrSettlementView.
 */
class QrSettlementPresenter(
    private val qrSettlementView: QrSettlementView,
    private val qrCodeRemote: QrCodeRemote
) {
    /**
     * True only after a finish response with result code 310 that isVTKTEnabled rejected. It is
     * reset to false by every getQrFinish call and by any other rejected code, and left unchanged
     * when the view accepts the code.
     */
    private var swallowRetry = false

    /**
     * isVTKTEnabled is the only member that returns a value, and its answer gates every later view
     * call in the callback.
     */
    interface QrSettlementView {
        fun updateProgressVisibility(isVisible: Boolean)
        /**
         * Only the call that shows the area passes a url, and the calls that hide it rely on the
         * default.
         */
        fun updateGachaAreaVisibility(isVisible: Boolean, url: String? = "")
        fun showWalletPointView(basePoint: Int, smaPrePoint: Int, merchantPoint: Int)
        fun isVTKTEnabled(resultCode: Int): Boolean
        fun doneAnimation()
        fun showSantaro(
            isMember: Boolean,
            santaroPointBanner: GetQrFinishInfo.SantaroPointBanner,
            point: Int?,
            isStar: Boolean,
            campaignInfo: GetQrFinishInfo.CampaignInfoIf?
        )
        fun showJichitaiCampaignView(jichitaiCampaignDetailList: List<GetQrFinishInfo.JichitaiCampaignDetail>?)
        fun updatePointExclusionShopView(getQrFinishInfo: GetQrFinishInfo)
    }

    fun onResume() {

    }

    fun onPause() {
        // Pausing calls cancelAllTasks on the remote, which includes a getQrFinish request that is
        // still pending.
        qrCodeRemote.cancelAllTasks()
    }

    fun onDestroy() {

    }

    /**
     * Clears swallowRetry before sending, so isRetry reflects only this call's response. The
     * progress indicator shown here is hidden as the first step of onFinish.
     */
    fun getQrFinish(
        payAmt: String,
        payDateTime: String,
        merchantId: String,
        paySerNo: String,
        userStatusCode: String,
        onetmQrCd: String,
        storeId: String
    ) {
        LogUtil.d("getQrFinish $payAmt $payDateTime $merchantId $paySerNo $userStatusCode $onetmQrCd $storeId")
        swallowRetry = false
        qrSettlementView.updateProgressVisibility(true)
        qrCodeRemote.getQrFinishAsync(
            createQrCodeCallback(),
            payAmt,
            payDateTime,
            merchantId,
            paySerNo,
            userStatusCode,
            onetmQrCd,
            storeId
        )
    }

    /**
     * Returns false before any response arrives, because getQrFinish clears the flag when it
     * sends.
     */
    fun isRetry() : Boolean {
        LogUtil.d("isRetry $swallowRetry")
        return swallowRetry
    }

    /**
     * The returned object captures the presenter, so onFinish writes swallowRetry and drives
     * qrSettlementView directly.
     */
    private fun createQrCodeCallback(): QrCodeRemote.QrCodeCallback<GetQrFinishInfo> {
        return object : QrCodeRemote.QrCodeCallback<GetQrFinishInfo?> {
            override fun onFinish(result: GetQrFinishInfo?) {
                // Progress is hidden for every response, and a null result does nothing beyond
                // that.
                qrSettlementView.updateProgressVisibility(false)
                if (result != null) {
                    // When the view rejects the code, no animation or area is shown. Only
                    // swallowRetry changes: true for 310, false for any other code.
                    if (!qrSettlementView.isVTKTEnabled(result.resultCode)) {
                        LogUtil.d("isVTKTEnabled Error")
                        if (result.resultCode != 310) {
                            swallowRetry = false
                        } else {
                            swallowRetry = true
                        }
                        return
                    }

                    // Runs for every accepted code, whether or not it equals SUCCESS.
                    qrSettlementView.doneAnimation()
                    // Accepted codes other than SUCCESS fall to the last branch, which hides gacha
                    // and shows zero points.
                    if (result.resultCode == ActionConstants.ResultCode.SUCCESS) {
                        // ガチャレスポンスチェック
                        if (result.gachaif != null
                            && result.gachaif.gacha != null
                            && result.gachaif.isHttpResCd
                            && result.gachaif.isResultCd
                            && result.gachaif.gacha.ticketCount > 0
                        ) {
                            // Gacha shows only when both response flags pass and ticketCount is at
                            // least 1. For example, ticketCount 0 takes the else branch, which
                            // logs and hides the area.
                            qrSettlementView.updateGachaAreaVisibility(true, result.gachaif.gacha.url)
                        } else {
                            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_GACHA_TORUTSUME.screenName)
                            qrSettlementView.updateGachaAreaVisibility(false)
                        }

                        // 付与ポイントレスポンスチェック
                        if (result.aumarketif != null
                            && result.aumarketif.isHttpResCd()
                            && result.aumarketif.isResultCd()
                        ) {
                            // SMAPRE contracts show all three point values. Other contracts pass 0
                            // for the SmaPre point and go through the star banner checks.
                            if (result.aumarketif.buContract.buFlg == QrBuContractBuFlg.SMAPRE.state) {
                                // If impartingpointif is missing, zeros are shown and the santaro
                                // banner is skipped.
                                result.impartingpointif?.let { impartingpointif ->
                                    qrSettlementView.showWalletPointView(
                                        impartingpointif.impartingBasePoint,
                                        impartingpointif.impartingSmaPrePoint,
                                        impartingpointif.impartingMerchantPoint ?: 0
                                    )

                                    // サンタロポイントバナー表示
                                    if (impartingpointif.impartingSantaroPoint == null ||
                                        (impartingpointif.impartingSantaroPoint != 0)) {
                                        // A null santaro point still shows the banner, with point
                                        // null; only an explicit 0 suppresses it.
                                        showSantaroPointBanner(result.santaroPointBannerIf, true, impartingpointif.impartingSantaroPoint, false, result.campaignInfoIf)
                                    }
                                } ?: run {
                                    qrSettlementView.showWalletPointView(0, 0, 0)
                                }
                            } else {
                                // The screen log is sent before any points are shown.
                                WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_NOT_SMAPRE.screenName)
                                result.impartingpointif?.let { impartingpointif ->
                                    qrSettlementView.showWalletPointView(
                                        impartingpointif.impartingBasePoint,
                                        0,
                                        impartingpointif.impartingMerchantPoint
                                            ?: 0
                                    )
                                } ?: run {
                                    qrSettlementView.showWalletPointView(0, 0, 0)
                                }

                                // スター付与数が0ptの場合は付与さんたろ表示しない
                                if (result.biscuitif != null
                                    && result.biscuitif.isHttpResCd
                                    && result.biscuitif.isResultCd
                                    && result.biscuitif.loyaltyPgmInfAttrib != null
                                ) {
                                    // When the program is not applied, the banner is shown with
                                    // point 0 and isStar false, whatever the star points are.
                                    if (result.biscuitif.loyaltyPgmInfAttrib.loyaltyPgmTkyKbn != LoyaltyPgmTkyKbn.APPLY.status) {
                                        showSantaroPointBanner(result.santaroPointBannerIf, false, 0, false, result.campaignInfoIf)
                                    } else {
                                        // Uses the same null-or-nonzero rule as the SMAPRE branch,
                                        // applied to impartingStarPoint and passed with isStar
                                        // true.
                                        if (result.impartingpointif?.impartingStarPoint == null ||
                                            (result.impartingpointif?.impartingStarPoint != 0)) {
                                            showSantaroPointBanner(
                                                result.santaroPointBannerIf,
                                                false,
                                                result.impartingpointif?.impartingStarPoint,
                                                true,
                                                result.campaignInfoIf
                                            )
                                        }
                                    }
                                } else {
                                    // Without usable biscuit data this returns early, so
                                    // non-SMAPRE contracts then skip the campaign area and the
                                    // point-exclusion view.
                                    return
                                }
                            }

                            // 事後自治体キャンペーン情報表示
                            showJichitaiCampaignArea(result.jichitaicampaigninfoif)

                            // Reached by SMAPRE contracts, and by other contracts only when the
                            // biscuit checks passed; it receives the whole response.
                            qrSettlementView.updatePointExclusionShopView(result)
                        }
                        else {
                            // When the point section fails its checks, the gacha state set above
                            // stays and points show as zeros. The campaign and exclusion views are
                            // not updated.
                            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_POINT_TORUTSUME.screenName)
                            qrSettlementView.showWalletPointView(0, 0, 0)
                        }
                    }
                    else {
                        // 電文トルツメ
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.QR_COMPLETE_POINT_GACHA_TORUTSUME.screenName)
                        // Both the gacha area and points are reset here because neither was
                        // touched earlier in this path.
                        qrSettlementView.updateGachaAreaVisibility(false)
                        qrSettlementView.showWalletPointView(0, 0, 0)
                    }
                }
            }
        }
    }

    private fun showSantaroPointBanner(santaroPointBannerIf: GetQrFinishInfo.SantaroPointBannerIf?, isMember: Boolean, point: Int?, isStar: Boolean, campaignInfo: GetQrFinishInfo.CampaignInfoIf?) {
        LogUtil.d("showSantaroPointBanner()")
        // A null wrapper or a null list skips the banner without logging anything beyond the entry
        // line.
        santaroPointBannerIf?.santaroPointBanner?.let { santaroPointBanner ->
            if (santaroPointBanner.size <= 0) {
                // The empty check guards the first() calls below, which need at least one element.
                return
            }

            // Picks the banner with the latest openDate by its natural ordering. Because the sort
            // is stable, among equal dates the one listed first in the response wins.
            santaroPointBanner.sortedByDescending { it.openDate }.let { list ->
                LogUtil.d("santaroPointBannerId ${list.first().santaroPointBannerId}")
                LogUtil.d(
                    "openDate ${list.first().openDate}"
                )
                LogUtil.d(
                    "closeDate ${list.first().closeDate}"
                )
                LogUtil.d(
                    "santaropointbannerText1 ${list.first().santaroPointBannerText1}"
                )
                LogUtil.d(
                    "santaroPointBannerText2 ${list.first().santaroPointBannerText2}"
                )
                LogUtil.d(
                    "santaropointbannerImg ${list.first().santaroPointBannerImg}"
                )

                // Only the newest banner reaches the view; the others are dropped.
                qrSettlementView.showSantaro(isMember, list.first(), point, isStar, campaignInfo)
            }
        }
    }

    private fun showJichitaiCampaignArea(jichitaiCampaignInfoif: GetQrFinishInfo.JichitaiCampaignInfoif?) {
        LogUtil.d("showJichitaiCampaignArea()")
        // Both the info object and its detail list must be non-null for the area to appear.
        jichitaiCampaignInfoif?.jichitaiCampaignDetail?.let { jichitaiCampaignDetail ->
            if (jichitaiCampaignInfoif.jichitaiCampaignDetailCount <= 0) {
                // The count field, not the list size, gates display: a count of 0 hides the area
                // even when the list has entries.
                return
            }

            // Only entries whose canDisplay returns true are passed on, and if none do, the view
            // is not called.
            jichitaiCampaignDetail.filter { it.canDisplay() }.let { list ->
                if (list.isNotEmpty()) {
                    qrSettlementView.showJichitaiCampaignView(list)
                }
            }
        }
    }
}
