/*
 * Holds the result of a screen inquiry: a creation date plus optional sections for a code block,
 * ID info, point balances with points due to become invalid, and LM message info. Sections default
 * to null and the date to an empty string, so callers must null-check each section, and only
 * LMInfoIf adds logic, for barcode display.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.remittance.remote.model.Codeisyif

class PontaVirtualScreenInquiry(
    val createDate: String = "",
    val codeisyif: Codeisyif? = null,
    val idInfoif: IdInfoIf? = null,
    val pointif: PointIf? = null,
    val lmInfoif: LMInfoIf? = null,
) : BaseParameter() {

    data class IdInfoIf(
        val httpResCd: Int,
        val resultCd: String?,
        val pontaLink: String?,
        val pontaId: String?
    )

    data class PointIf(
        val pointStatus: String?,
        val useableCmnPoint: Int?,
        val useableAuIdPoint: Int?,
        val useablePontaPoint: Int?,
        val useablePointTotal: Int?,
        val toBeInvalidPointInfo: ToBeInvalidPointInfo? = null,
        val tempObtnPoint: Int?,
        val pointUseable: String?,
    )

    data class ToBeInvalidPointInfo(
        val tobeInvalidCmnPoint: Int?,
        val toBeInvalidAuIdPoint: Int?,
        val toBeInvalidPontaPoint: Int?,
        val toBeInvalidPointTotal: Int?,
        val toBeInvalidDate: String?
    )

    data class LMInfoIf(
        val httpResCd: Int,
        val resultCd: String?,
        val messageCd: String?,
        val isBarcodeDisplay: String?,
        val message: String?,
        val linkUrl: String?,
    ) {
        /**
         * True only when isBarcodeDisplay equals exactly "1"; null or any other value, such as
         * "0", gives false.
         */
        fun isBarcodeDisplayEnabled(): Boolean {
            return isBarcodeDisplay == BARCODE_ENABLED
        }
    }

    companion object {
        private const val BARCODE_ENABLED = "1"
    }
}
