/*
 * Carries the outcome of a QR use-start request: a creation date, a Codeisyif value, the result of
 * reading and optionally writing a setting, and a mail-send result. The companion factory builds
 * an error instance that carries only a result code. QrUseSetting judges success by checking the
 * read step first and then the optional write step.
 */
package jp.bravovel.wallet.qr.remote.model.response

import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.qr.common.QrCodeDefinitionConstants
import jp.bravovel.wallet.qr.remote.model.Codeisyif

/**
 * QR利用開始情報.
 */
data class QrUseStartInfo(
    val createDate: String = "",
    val codeisyif: Codeisyif? = null,
    val quicheif: QrUseSetting? = null,
    val pjkoif: MailSend? = null): BaseParameter() {

    companion object {
        /**
         * エラー時の情報を生成する.
         */
        fun createErrorInfo(resultCode: Int): QrUseStartInfo {
            // The defaults leave createDate empty and every nested result null, so callers must
            // null-check them before use.
            return QrUseStartInfo().apply {
                setResultCode(resultCode)
            }
        }
    }

    /**
     * 設定の取得・変更結果.
     */
    data class QrUseSetting(
        private val getHttpResCd: Int,
        private val setHttpResCd: Int?,
        private val getResultCd: String?,
        private val setResultCd: String?) {

        /**
         * 設定が成功したかどうか確認する
         * @return trueは成功、falseは失敗.
         */
        fun checkQrUseSetting(): Boolean {
            // 取得結果コードが<200>ではない
            if(getHttpResCd != 200){
                return false
            }

            //結果コードが<QCH10000> or <QCH11000>以外
            if(getResultCd != QrCodeDefinitionConstants.RESULT_SUCCESS_QCH10000 && getResultCd != QrCodeDefinitionConstants.RESULT_SUCCESS_QCH11000){
                return false
            }

            // セットしない場合、ここまでは成功の処理.
            if(setHttpResCd == null && setResultCd == null){
                // When both write fields are null, no write took place. For example, a read of 200
                // with QCH11000 succeeds.
                return true
            }

            // 設定結果コードが<200>ではない
            if(setHttpResCd == null || setHttpResCd != 200){
                // If only setResultCd is present, the missing HTTP code counts as a failure.
                return false
            }

            //結果コードが<QCH10000>ではない
            if(setResultCd != QrCodeDefinitionConstants.RESULT_SUCCESS_QCH10000){
                // Only QCH10000 counts as success for the write step, while the read step also
                // accepts QCH11000.
                return false
            }

            // 設定成功の場合
            return true
        }
    }

    /**
     * メール送信結果.
     */
    data class MailSend(
        val httpResCd: Int,
        val resultCd: String?
    )
}
