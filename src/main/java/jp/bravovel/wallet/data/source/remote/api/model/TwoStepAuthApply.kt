/*
 * Models the response to applying two-step authentication, which combines up to three stage
 * results. isResultsSuccess passes in two cases: all three stages succeed, or only the third stage
 * is present, succeeds and has a non-empty redirectUrl. hasError looks only at the first and
 * second stages.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class TwoStepAuthApply(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val onetmIdif: OnetmIdif? = null,
    val mailAddressif: MailAddressif? = null,
    val twoStepAuthResultif: TwoStepAuthResultif? = null
) {
    // 結果が成功か判定
    val isResultsSuccess: Boolean
        get() {
            // For example, if onetmIdif and mailAddressif are both null and the third stage is OK
            // with the success code and a redirectUrl, the second branch returns true; if only one
            // of them is null, both branches fail.
            when {
                // 1段階目、2段階目それぞれのエラーのチェック後、redirectUrlのチェック
                isOnetmIdifSuccess &&
                        isMailAddressifSuccess &&
                        isTwoStepAuthResultifSuccess -> return true
                // 1段階目、2段階目の結果がない場合はredirectUrlのみチェック
                onetmIdif == null && mailAddressif == null && isTwoStepAuthResultifSuccess -> return true
                else -> return false
            }
        }

    // エラーを確認
    fun hasError(): Boolean {
        // A stage counts as an error only when it did not succeed and its own hasError returns
        // true; a null stage yields false, and the third stage never affects this result.
        if (!isOnetmIdifSuccess && this.onetmIdif?.hasError() == true) return true
        if (!isMailAddressifSuccess && this.mailAddressif?.hasError() == true) return true
        return false
    }

    // 1段階目の成否
    private val isOnetmIdifSuccess: Boolean
        get() = onetmIdif?.isHttpResponseOk == true && onetmIdif?.isResultCodeSuccess == true

    // 2段階目の成否
    private val isMailAddressifSuccess: Boolean
        get() = mailAddressif?.isHttpResponseOk() == true && mailAddressif?.isResultCodeSuccess() == true

    // 3段階目の成否
    private val isTwoStepAuthResultifSuccess: Boolean
        get() = twoStepAuthResultif?.isHttpResponseOk == true && twoStepAuthResultif?.isResultCodeSuccess == true && twoStepAuthResultif?.redirectUrl?.isNotEmpty() == true
}
