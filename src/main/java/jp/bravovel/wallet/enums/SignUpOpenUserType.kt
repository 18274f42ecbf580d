/*
 * Describes each screen of the sign-up flow: the layout to inflate, a string resource tied to that
 * screen, and whether the back key is allowed there. A screen holding canBackKey false is expected
 * to ignore back presses.
 */
package jp.bravovel.wallet.enums

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import jp.bravovel.wallet.R

/**
 * +P 新規会員登録 画面遷移 ENUM
 */
enum class SignUpOpenUserType(@LayoutRes val layoutId: Int, @StringRes val urlId: Int, val canBackKey: Boolean) {
    /**
     * The entries are declared in flow order, from agreement through the SMS steps to
     * registration, confirmation and completion.
     */
    AGREEMENT(R.layout.fragment_signup_openuser_agreement,
              R.string.signup_openuser_agreement,
              canBackKey = false),
    SMS(R.layout.fragment_signup_openuser_sms,
        R.string.signup_openuser_sms,
        canBackKey = false),
    SMS_TEL(R.layout.fragment_signup_openuser_sms_tel,
            R.string.signup_openuser_sms_tel,
            canBackKey = false),
    SMS_CODE(R.layout.fragment_signup_openuser_sms_code,
             R.string.signup_openuser_sms_code,
             canBackKey = false),
    SMS_END(R.layout.fragment_signup_openuser_sms_end,
            R.string.signup_openuser_sms_end,
            canBackKey = false),
    REGISTRATION(R.layout.fragment_signup_openuser_registration,
                 R.string.signup_openuser_registration,
                 canBackKey = false),
    /**
     * CONFIRMATION is the only screen with canBackKey true; the other screens set it false.
     * Each entry pairs a layout with a string resource.
     */
    CONFIRMATION(R.layout.fragment_signup_openuser_confirmation,
                 R.string.signup_openuser_confirmation,
                 canBackKey = true),
    COMPLETED(R.layout.fragment_signup_openuser_completed,
              R.string.signup_openuser_completed,
              canBackKey = false);
}
