/*
 * Models the response to setting up two-step authentication. isResultsSuccess requires an app
 * response to be present and the user and two-step-auth sections to succeed. shouldSkipTwoStepAuth
 * skips when flow control signals a response limit or when the app response calls for marking the
 * user as verified.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class TwoStepAuthSet(
    val createDate: String = "",
    val flowControl: String? = null,
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val appResponseif: AppResponseif? = null,
    val userif: Userif? = null,
    val twoStepAuthif: TwoStepAuthif? = null
) {
    // 結果が成功か判定
    val isResultsSuccess: Boolean
        get() = (isAppResponseifSuccess && isUserifSuccess && isTwoStepAuthSetSuccess)

    // 2段階認証をスキップするか判定
    fun shouldSkipTwoStepAuth(): Boolean {
        return (isResponseLimit() || shouldUpdateTwoStepAuthVerified())
    }

    // 2段階認証済みに更新すべきか判定
    fun shouldUpdateTwoStepAuthVerified(): Boolean {
        // By De Morgan's law, this is true only when appResponseif is present and the user is not
        // a target user, is not a target, or has e-mail enabled; a null appResponseif gives false.
        return !((appResponseif == null ||
                appResponseif?.isTwoStepAuthTargetUser == true) &&
                (appResponseif == null ||
                        appResponseif?.isTwoStepAuthTarget == true) &&
                (appResponseif == null ||
                        appResponseif?.isEnabledEMailSetting != true))
    }

    // レスポンス抑制の判定
    fun isResponseLimit(): Boolean {
        // A null or non-numeric flowControl becomes null and never matches the limit status.
        return flowControl?.toIntOrNull() == ResponseLimitType.RESPONSE_LIMIT.status
    }

    // AppResponseifの成否
    private val isAppResponseifSuccess: Boolean
        get() = appResponseif?.let { true } ?: false

    // Userifの成否
    private val isUserifSuccess: Boolean
        get() = userif?.isHttpResponseOk() == true && userif?.isResultCodeSuccess() == true

    // 2段階目の申し込みの成否
    private val isTwoStepAuthSetSuccess: Boolean
        get() = twoStepAuthif?.isHttpResponseOk() == true && twoStepAuthif?.isResultCodeSuccess() == true
}
