package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class AllAgreementsif(
    val httpResCd: Int,
) {
    /**
     * http レスポンスコードをチェックする
     *
     * @return true ; リクエストは成功しています, false ; その他
     */
    fun isHttpResponseOk(): Boolean {
        // Only an exact match with the OK code counts as success.
        return httpResCd == HttpStatusCode.OK.code
    }
}
