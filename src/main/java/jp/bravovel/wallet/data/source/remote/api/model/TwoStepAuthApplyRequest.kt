package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

/**
 * リクエストパラメータ
 *
 * @param onetmId1 1段階目ワンタイムID
 * @param onetmPwd1 1段階目ワンタイムパスワード
 * @param onetmId2 2段階目ワンタイムID
 * @param onetmPwd2 2段階目ワンタイムパスワード
 * @param returnUrl リダイレクトURL
 */
data class TwoStepAuthApplyRequest(
    val onetmId1: String? = null,
    val onetmPwd1: String? = null,
    val onetmId2: String? = null,
    val onetmPwd2: String? = null,
    val returnUrl: String = twoStepAuthApplyRedirectUrl
) : RequestParameter()

/**
 * Requests built without an explicit returnUrl all send this fixed page as the redirect target.
 */
const val twoStepAuthApplyRedirectUrl = "https://app.example/contents/sp/app/two_step_close.html"
