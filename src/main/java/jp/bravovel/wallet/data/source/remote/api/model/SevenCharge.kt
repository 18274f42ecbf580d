/*
 * Bundles a charge's results from two calls. Success requires both tradingreserveif and
 * sendqrinfoif to be present, each with an OK HTTP status and a success result code. A null result
 * counts as failure, and createDate and codeisyif play no part in the check.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.BaseParameter

data class SevenCharge(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val tradingreserveif: Tradingreserveif? = null,
    val sendqrinfoif: Sendqrinfoif? = null
) : BaseParameter() {

    /**
     * For example, a tradingreserveif that passes both checks with a null sendqrinfoif gives
     * false.
     */
    fun isResultsSuccess(): Boolean {
        return isTradingreserveifSuccess(tradingreserveif) && isSendqrinfoifSuccess(sendqrinfoif)
    }

    private fun isTradingreserveifSuccess(tradingreserveif: Tradingreserveif?): Boolean {
        // The null test comes first, so && stops before calling a method on a missing result and
        // smart-casts the rest.
        return tradingreserveif != null
                && tradingreserveif.isHttpResponseOk()
                && tradingreserveif.isResultCodeSuccess()
    }

    private fun isSendqrinfoifSuccess(sendqrinfoif: Sendqrinfoif?): Boolean {
        // Uses the same short-circuit order as the tradingreserveif check, so a null result
        // returns false without any call.
        return sendqrinfoif != null
                && sendqrinfoif.isHttpResponseOk()
                && sendqrinfoif.isResultCodeSuccess()
    }

}
