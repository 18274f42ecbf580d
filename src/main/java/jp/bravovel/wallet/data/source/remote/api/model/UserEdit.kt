/*
 * Bundles several optional edit-result blocks from one response, and judges overall success from
 * two of them.
 */
package jp.bravovel.wallet.data.source.remote.api.model

data class UserEdit(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val editUserResultif: EditUserResultif? = null,
    val editCsPwdif: EditCsPwdif? = null,
    val editTelNoif: EditTelNoif? = null,
    val issueAuidCardif: IssueAuidCardif? = null
) {
    /**
     * editUserResultif and issueAuidCardif must both be present and succeed, and a null block
     * counts as failure; editCsPwdif and editTelNoif are not consulted.
     */
    fun isResultsSuccess(): Boolean = isEditUserResultifSuccess() && isIssueAuidCardifSuccess()

    private fun isEditUserResultifSuccess() = editUserResultif?.let { result ->
        result.isHttpResponseOk() && result.isResultCodeSuccess()
    } == true

    private fun isIssueAuidCardifSuccess() = issueAuidCardif?.let { result ->
        result.isHttpResponseOk() && result.isResultCodeSuccess()
    } == true
}
