package jp.bravovel.wallet.ppm

import jp.bravovel.wallet.logic.param.GetAgreementContractTextParam
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.ppm.model.GetAgreementContractTextInfo
import jp.bravovel.wallet.ppm.model.GetAgreementStateInfo

/**
 * プライバシーポリシーマネージャモデル.<br/>
 * プライバシーポリシー情報を司るクラス。<br/>
 *
 */
interface PrivacyPolicyManagerModel {

    /**
     * プライバシーポリシーマネージャモデルコールバック.
     *
     */
    interface PrivacyPolicyManagerCallback<in T> {
        /**
         * 非同期処理が完了した時に呼ばれる.
         *
         * @param result 非同期または同期処理より返された結果.
         */
        fun onFinish(result: T)
    }

    /**
     * 個人情報取り扱い契約への同意状態を保存する.
     *
     * @param param 契約ステータス更新パラメータ
     * @param callback 個人情報取扱同意結果コールバック
     */
    fun updateAgreementStatusAsync(param: UpdateAgreementStateParam, callback: PrivacyPolicyManagerCallback<BaseParameter>)

    /**
     * 指定した契約番号の契約情報文を取得する.
     *
     * @param param 契約情報取得パラメータ
     * @param callback 個人情報取扱契約情報取得結果コールバック
     */
    fun getAgreementInfoAsync(param: GetAgreementContractTextParam, callback: PrivacyPolicyManagerCallback<GetAgreementContractTextInfo>)

    /**
     * 個人情報取扱同意ステータスを取得する.
     *
     * @param callback 個人情報取扱同意ステータス取得結果コールバック
     */
    fun getAgreementStateInfoAsync(callback: PrivacyPolicyManagerCallback<GetAgreementStateInfo>)

    /**
     * 非同期処理をすべてキャンセルする.
     */
    fun cancelAllTasks()

    /**
     * 契約書同意の有効期限が切れているか判定する.<br/>
     *
     * @return 有効期限切れならtrue、有効期限内ならfalse.
     */
    fun isLastAgreementDateExpired(): Boolean

    /**
     * 契約書同意の最終日時を更新する.<br/>
     */
    fun updateLastAgreementDate()
}
