package jp.bravovel.wallet.remittance.presenter.contract

import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.remittance.remote.model.response.GetRemittanceOneTimeCodeInfo

/**
 * 送金ワンタイムコード関連
 */
class RemittanceOneTimeCodeContract {

    /**
     * 送金ワンタイムコード 照合 Contract
     */
    interface CheckRemittanceOneTimeCodeContract {
        /**
         * 送金ワンタイムコード 照合 通信成功時
         * @param checkRemittanceOneTimeCodeInfo 送金ワンタイムコード 照合 精算対象有無取得結果
         */
        fun onSuccess(checkRemittanceOneTimeCodeInfo: CheckRemittanceOneTimeCodeInfo)

        /**
         * 送金ワンタイムコード 照合 通信失敗時
         * @param errorType エラータイプ
         */
        fun onError(errorType: Int)

        /**
         * Called with every non-null response's resultCode, before isVTKTEnabled and before
         * success or error is decided.
         */
        fun vtktResultCode(resultCode: Int)

        /**
         * Returning false stops the use case silently, so neither onSuccess nor onError is called.
         */
        fun isVTKTEnabled(resultCode: Int): Boolean
    }

    /**
     * 送金・リクエスト用ワンタイムコード取得 Contract
     */
    interface GetRemittanceOneTimeCodeContract {
        /**
         * 送金・リクエスト用ワンタイムコード取得 通信成功時
         * @param getRemittanceOneTimeCodeInfo 送金・リクエスト用ワンタイムコード取得結果
         */
        fun onSuccess(getRemittanceOneTimeCodeInfo: GetRemittanceOneTimeCodeInfo)

        /**
         * 送金・リクエスト用ワンタイムコード取得 通信失敗時
         * @param errorType エラータイプ
         */
        fun onError(errorType: Int)

        /**
         * Called with every non-null response's resultCode, before isVTKTEnabled is asked.
         */
        fun vtktResultCode(resultCode: Int)

        /**
         * Returning false suppresses both onSuccess and onError.
         */
        fun isVTKTEnabled(resultCode: Int): Boolean
    }
}
