/*
 * Hands out the game result of a point-grant check only when it has HTTP OK plus either result
 * code S00001 or the normal flyer status.
 */
package jp.bravovel.wallet.model.flyer

import jp.bravovel.wallet.constants.HttpConst
import jp.bravovel.wallet.enums.FlyerStatus
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.util.WalletLogger

/**
 * チラシクーポン遊技結果付与可否判定
 */
data class FlyerGrantPointInfo(
    val createDate: String?,
    val codeisyif: Codeisyif?,
    val gameResult: GameResult?,
    val flyerUseCount: FlyerUseCount?
) : BaseParameter() {
    fun getCallGameResult(): GameResult? {
        return gameResult?.let {
            if (it.httpResCd == HttpConst.OK) {
                if (it.resultCd == "S00001" || it.flyerStatus == FlyerStatus.NORMAL.value) {
                    gameResult
                } else {
                    // An OK response with any other status is logged with its status number in the
                    // event name, while a non-OK code returns null without logging.
                    WalletLogger.sendGaCxaDispLog("Chirashi_Bonus_error_${it.flyerStatus}")
                    null
                }
            } else {
                null
            }
        }
    }
}
