/*
 * Holds the shared literals of the remittance screens: default amount and message, error-type and
 * result codes, URL separator characters, and JavaScript call templates for a web view.
 */
package jp.bravovel.wallet.remittance.common

/**
 * 送金の定義定数.
 */
object RemitDefinitionConstants {

    /**
     * Kept as a string because the amount is carried as URL parameter text, and "0" stands in when
     * no amount is given.
     */
    const val AMOUNT_DEFAULT = "0"
    const val MESSAGE_DEFAULT = ""
    const val ERROR_TYPE_DEFAULT = 0
    const val ERROR_TYPE_LINE = 1
    const val ERROR_TYPE_MAIL = 2
    const val RESULT_CODE_CANCEL_REMIT_URL = 30
    const val REQUEST_CODE_REMIT_URL = 20
    const val RESULT_FAILURE_CCA54009 = "CCA54009"
    const val RESULT_SUCCESS_CCA00000 = "CCA00000"
    const val RESULT_CODE_CANCEL = 999
    // 集金金額
    const val CHARGE_REQUEST_AMOUNT = 100
    // エラーパターン
    const val RESULT_NETWORK_ERROR = 0
    const val RESULT_ONETIME_CODE_ERROR = 1 // 異常ワンタイムコード
    const val RESULT_ONETIME_CODE_TIMEOUT_ERROR = 2 // タイムアウトエラー

    /** URL パラメータ **/
    const val QUERY_PARAM_FIRST = "?"
    /**
     * Together with QUERY_PARAM_FIRST and QUERY_PARAM_AND these build "name=value" pairs after a
     * path, as in "?amount=100&serial=1".
     */
    const val QUERY_PARAM_VALUE = "="
    const val QUERY_PARAM_AND = "&"
    const val QUERY_PARAM_FRAGMENT = "#"
    /** JAVASCRIPT_QUERY : javascriptクエリ **/
    private const val JAVASCRIPT_QUERY = "javascript:"
    /** JS_METHOD_SET_URL : URLをJavaScriptに渡す **/
    const val JS_METHOD_SET_URL = JAVASCRIPT_QUERY + "setUrl('%s')"
    /** JS_METHOD_SET_QR : QRコードをJavaScriptに渡す **/
    const val JS_METHOD_SET_QR = JAVASCRIPT_QUERY + "setQrCode('%s')"

}
