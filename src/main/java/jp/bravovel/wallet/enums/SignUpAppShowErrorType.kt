/*
 * Pairs each sign-up error case with the message resource to show and the follow-up action code
 * for its button. The three SMS cases share one message and CLOSE_DLG. USER_STATUS_EDIT and
 * QR_USE_START share one message but differ in follow-up.
 */
package jp.bravovel.wallet.enums

import androidx.annotation.StringRes
import jp.bravovel.wallet.R

/**
 * +P 新規会員登録 画面遷移 エラーNEXT用
 *
 * @param messageId エラーメッセージのリソースID
 * @param actionResultCode NEXTボタン押下の後処理
 */
enum class SignUpAppShowErrorType(@StringRes val messageId: Int, val actionResultCode: SignUpActionResultCode) {

    AGREEMENT(R.string.signup_openuser_aggrement_com_error, SignUpActionResultCode.CLOSE_ACTIVITY),

    SMS(R.string.signup_openuser_sms_com_error, SignUpActionResultCode.CLOSE_DLG),

    SMS_TEL(R.string.signup_openuser_sms_com_error, SignUpActionResultCode.CLOSE_DLG),

    SMS_CODE(R.string.signup_openuser_sms_com_error, SignUpActionResultCode.CLOSE_DLG),

    USER_STATUS_EDIT(R.string.signup_openuser_userconfirmation_userstatusedit_com_error, SignUpActionResultCode.CLOSE_DLG),

    /**
     * Same message as USER_STATUS_EDIT, but the follow-up offers close or retry and targets the
     * activity rather than the dialog.
     */
    QR_USE_START(R.string.signup_openuser_userconfirmation_userstatusedit_com_error, SignUpActionResultCode.CLOSE_OR_RETRY_ACTIVITY),

    /**
     * The only entry whose follow-up offers continuing instead of closing or retrying.
     */
    SMS_TEL_EXIST_NEXT(R.string.signup_openuser_sms_tel_exist, SignUpActionResultCode.CLOSE_OR_NEXT_DLG),

    SYSTEM_ERROR(R.string.signup_openuser_system_error, SignUpActionResultCode.CLOSE_DLG),

    PARAM_ERROR(R.string.signup_openuser_param_error, SignUpActionResultCode.CLOSE_DLG);
}
