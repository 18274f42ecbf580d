/*
 * Picks, from a usage-count response, the flyer slot that matches the time of day the response was
 * created. getCallFlyerInfo applies the same HTTP OK and status rule as the other flyer wrappers.
 * It then asks isCreateDateMorning whether to choose the 06:00:00 slot or the 20:00:00 slot.
 */
package jp.bravovel.wallet.model.flyer

import java.util.Calendar

import jp.bravovel.wallet.constants.HttpConst
import jp.bravovel.wallet.enums.FlyerStatus
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.WalletLogger

/**
 * チラシクーポン回数情報
 */
data class FlyerUsageCountInfo(
    val createDate: String?,
    val codeisyif: Codeisyif?,
    val flyerUseCount: FlyerUseCount?
) : BaseParameter() {
    fun getCallFlyerInfo(): FlyerInfo? {
        return flyerUseCount?.let {
            if (it.httpResCd == HttpConst.OK) {
                if (it.resultCd == "S00001" || it.flyerStatus == FlyerStatus.NORMAL.value) {
                    it.flyerInfoList?.run {
                        this.forEach { info ->
                            if (info.isViewableTimeStart("06:00:00") && isCreateDateMorning() ||
                                info.isViewableTimeStart("20:00:00") && !isCreateDateMorning()) {
                                // return@let leaves the let block with the first matching slot; if
                                // no slot matches or the list is null, control falls through to
                                // the null below.
                                return@let info
                            }
                        }
                    }
                } else {
                    WalletLogger.sendGaCxaDispLog("Chirashi_Bonus_error_${it.flyerStatus}")
                }
                null
            } else {
                null
            }
        }
    }

    // 作成日時が当日 06:00:00〜19:59:59 の間かどうか
    fun isCreateDateMorning(): Boolean {
        val dateGET = DateUtil.convertStringToDate(createDate, "yyyyMMddHHmmss")
        val calendar = Calendar.getInstance()
        calendar.time = dateGET

        // Calendar months are zero-based, so one is added before the day string is built for the
        // window bounds.
        val currentday = String.format("%d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        val morningStart = DateUtil.convertStringToDate(currentday + "060000", "yyyyMMddHHmmss")
        val morningEnd = DateUtil.convertStringToDate(currentday + "195959", "yyyyMMddHHmmss")

        // Both ends are inclusive: 06:00:00 and 19:59:59 count as morning, but 05:59:59 and
        // 20:00:00 do not.
        return dateGET.compareTo(morningStart) >= 0 && morningEnd.compareTo(dateGET) >=0
    }
}
