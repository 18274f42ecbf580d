/*
 * Collects optional user and account statuses and turns them into query parameters on a redirect
 * URL. toRedirectUrl parses the URL with OkHttp, appends one parameter for each non-null field in
 * a fixed order, and returns the rebuilt string.
 */
package jp.bravovel.wallet.model

import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.enums.CreditCardContractStatus
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PontaLink
import okhttp3.HttpUrl

data class RedirectInfo(
    val userType: UserType? = null,
    val creditCardStatus: CreditCardStatus? = null,
    val creditCardContractStatus: CreditCardContractStatus? = null,
    val jibunBank: JbankStatus? = null,
    val pontaLink: PontaLink? = null,
    val smartLoanContractStatusCode: SmartLoanContractStatusCode? = null
) {
    /**
     * RedirectInfoの情報をもとに遷移先URLにクエリパラメータを付与する。
     */
    fun toRedirectUrl(redirectUrl: String): String {
        // HttpUrl.parse returns null for a string it cannot read as an http or https URL, and the
        // elvis at the end then returns the input unchanged.
        val httpUrl = HttpUrl.parse(redirectUrl)
        return httpUrl
            ?.newBuilder()
            ?.apply {
                // Each present field adds one parameter and an absent field adds nothing, so a
                // RedirectInfo with every field null gives back the parsed URL with no new
                // parameters. For example, AU_USER adds user_type=1. Values are passed as already
                // encoded.
                userType?.let { userType ->
                    addEncodedQueryParameter(
                        "user_type",
                        userType.type.toString()
                    )
                }
                creditCardStatus?.let { creditCardStatus ->
                    addEncodedQueryParameter(
                        "credit",
                        creditCardStatus.status.toString()
                    )
                }
                creditCardContractStatus?.let { creditCardContractStatus ->
                    addEncodedQueryParameter(
                        "credit_contract",
                        creditCardContractStatus.status.toString()
                    )
                }
                jibunBank?.let { jibunBank ->
                    addEncodedQueryParameter(
                        "jibunbank",
                        jibunBank.status.toString()
                    )
                }
                // The pontalink and smartloan values are taken from status and code as they are,
                // without toString.
                pontaLink?.status?.let {
                    addEncodedQueryParameter(
                        "pontalink",
                        it
                    )
                }
                smartLoanContractStatusCode?.code?.let {
                    addEncodedQueryParameter(
                        "smartloan",
                        it
                    )
                }
            }
            ?.build()
            ?.toString()
            ?: redirectUrl
    }
}
