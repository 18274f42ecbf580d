/*
 * Hands out the use history returned after registering a game result, only when it has HTTP OK
 * plus either result code S00001 or the normal flyer status.
 */
package jp.bravovel.wallet.model.flyer

import jp.bravovel.wallet.constants.HttpConst
import jp.bravovel.wallet.enums.FlyerStatus
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.util.WalletLogger

/**
 * チラシクーポン遊技結果登録＋回数一覧取得
 */
data class FlyerRegistUseHistoryInfo(
    val createDate: String?,
    val codeisyif: Codeisyif?,
    val useHistory: UseHistory?,
    val flyerUseCount: FlyerUseCount?
) : BaseParameter() {
    fun getCallUseHistory(): UseHistory? {
        return useHistory?.let {
            if (it.httpResCd == HttpConst.OK) {
                if (it.resultCd == "S00001" || it.flyerStatus == FlyerStatus.NORMAL.value) {
                    useHistory
                } else {
                    // Logging happens only on this branch; a non-OK HTTP code drops the history
                    // without sending any event.
                    WalletLogger.sendGaCxaDispLog("Chirashi_Bonus_error_${it.flyerStatus}")
                    null
                }
            } else {
                null
            }
        }
    }
}
