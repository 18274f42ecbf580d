/*
 * Carries no fields of its own; createErrorInfo builds an instance and then sets the result code
 * inherited from BaseParameter.
 */
package jp.bravovel.wallet.qr.remote.model.response

import jp.bravovel.wallet.model.BaseParameter

/**
 * QRコード業務での更新後に返却されるデータ
 */
class UpdateAgreementState : BaseParameter() {

    companion object {

        fun createErrorInfo(resultCode: Int): UpdateAgreementState {
            val state = UpdateAgreementState()
            state.resultCode = resultCode
            return state
        }
    }

}
