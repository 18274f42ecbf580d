/*
 * Holds the amounts and disable-reason code for an easy-pay charge check and turns that code into
 * display resources. The balance is read only through a getter that clamps negative values. Both
 * lookup methods match the same ten ChargeUseDisableReason codes, so they stay in step.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.ChargeUseDisableReason

data class EasyPayChargeable(
    val chargeUseAbds: Int = 0,
    val chargeUseAbleAmt: Int = 0,
    private val _chargeUseAbleBalAmt: Int = 0,
    val chargeUseDisableReason: String = "",
) {
    /**
     * Clamps the raw balance to zero or more: -500 reads as 0, while 1200 stays 1200.
     */
    val chargeUseAbleBalAmt: Int
        get() {
            if (_chargeUseAbleBalAmt < 0) return 0
            return _chargeUseAbleBalAmt
        }

    /**
     * Returns the message resource of the enum entry whose code equals the reason string exactly.
     * Any value that matches none of the ten codes falls back to CHARGE_ERROR_UNDEFINED.
     */
    fun getChargeUseDisableReasonMessageResourceId(): Int = when (chargeUseDisableReason) {
        ChargeUseDisableReason.CHARGE_ERROR_001.code -> ChargeUseDisableReason.CHARGE_ERROR_001.messageId
        ChargeUseDisableReason.CHARGE_ERROR_002.code -> ChargeUseDisableReason.CHARGE_ERROR_002.messageId
        ChargeUseDisableReason.CHARGE_ERROR_003.code -> ChargeUseDisableReason.CHARGE_ERROR_003.messageId
        ChargeUseDisableReason.CHARGE_ERROR_004.code -> ChargeUseDisableReason.CHARGE_ERROR_004.messageId
        ChargeUseDisableReason.CHARGE_ERROR_005.code -> ChargeUseDisableReason.CHARGE_ERROR_005.messageId
        ChargeUseDisableReason.CHARGE_ERROR_006.code -> ChargeUseDisableReason.CHARGE_ERROR_006.messageId
        ChargeUseDisableReason.CHARGE_ERROR_007.code -> ChargeUseDisableReason.CHARGE_ERROR_007.messageId
        ChargeUseDisableReason.CHARGE_ERROR_008.code -> ChargeUseDisableReason.CHARGE_ERROR_008.messageId
        ChargeUseDisableReason.CHARGE_ERROR_009.code -> ChargeUseDisableReason.CHARGE_ERROR_009.messageId
        ChargeUseDisableReason.CHARGE_ERROR_010.code -> ChargeUseDisableReason.CHARGE_ERROR_010.messageId
        else -> ChargeUseDisableReason.CHARGE_ERROR_UNDEFINED.messageId
    }

    /**
     * Matches the same way as the message lookup but returns the URL resource. A new reason code
     * has to be added to both when blocks, or the message and URL will disagree.
     */
    fun getChargeUseDisableReasonUrlResourceId(): Int = when (chargeUseDisableReason) {
        ChargeUseDisableReason.CHARGE_ERROR_001.code -> ChargeUseDisableReason.CHARGE_ERROR_001.urlId
        ChargeUseDisableReason.CHARGE_ERROR_002.code -> ChargeUseDisableReason.CHARGE_ERROR_002.urlId
        ChargeUseDisableReason.CHARGE_ERROR_003.code -> ChargeUseDisableReason.CHARGE_ERROR_003.urlId
        ChargeUseDisableReason.CHARGE_ERROR_004.code -> ChargeUseDisableReason.CHARGE_ERROR_004.urlId
        ChargeUseDisableReason.CHARGE_ERROR_005.code -> ChargeUseDisableReason.CHARGE_ERROR_005.urlId
        ChargeUseDisableReason.CHARGE_ERROR_006.code -> ChargeUseDisableReason.CHARGE_ERROR_006.urlId
        ChargeUseDisableReason.CHARGE_ERROR_007.code -> ChargeUseDisableReason.CHARGE_ERROR_007.urlId
        ChargeUseDisableReason.CHARGE_ERROR_008.code -> ChargeUseDisableReason.CHARGE_ERROR_008.urlId
        ChargeUseDisableReason.CHARGE_ERROR_009.code -> ChargeUseDisableReason.CHARGE_ERROR_009.urlId
        ChargeUseDisableReason.CHARGE_ERROR_010.code -> ChargeUseDisableReason.CHARGE_ERROR_010.urlId
        else -> ChargeUseDisableReason.CHARGE_ERROR_UNDEFINED.urlId
    }
}
