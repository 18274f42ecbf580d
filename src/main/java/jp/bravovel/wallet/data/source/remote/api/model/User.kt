/*
 * Wraps a user response that succeeds only when userif is present with an OK HTTP status and a
 * success result code.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class User(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val userif: Userif? = null
) {
    fun isResultsSuccess() = isUserifSuccess(userif)
    private fun isUserifSuccess(userif: Userif?) = userif?.let { result ->
        result.isHttpResponseOk() && result.isResultCodeSuccess()
    } == true
}
