/*
 * Smart loan response; success is judged only from the nested Smartloanif, and a null one counts
 * as failure.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class SmartLoan(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(
        -1, null
    ),
    val smartloanif: Smartloanif? = null) {

    fun isResultsSuccess(): Boolean {
        return isSmartloanifSuccess(smartloanif)
    }


    /**
     * スマートローンの結果確認
     *
     * HTTPレスポンスが成功かつ結果コードが成功の場合のみ正常とする
     */
    private fun isSmartloanifSuccess(smartloanif: Smartloanif?): Boolean {
        // Short-circuits on null before calling either check.
        return (smartloanif != null && smartloanif.isHttpResponseOk() && smartloanif.isResultCodeSuccess())
    }
}
