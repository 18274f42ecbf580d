/*
 * Starts the user agreement screen or the easy pay agreement screen from a context, and every
 * entry point does nothing when the context is null. The agreement type, the settings origin and
 * the optional intent flags go to UserAgreementActivity.createIntent. The plain variants pass true
 * as its third argument, and the for-result variant passes false.
 */
package jp.bravovel.wallet.util.trans

import android.app.Activity
import android.content.Context

import jp.bravovel.wallet.activity.EasyPayAgreementActivity
import jp.bravovel.wallet.activity.UserAgreementActivity

import kotlin.jvm.JvmStatic

object UserAgreementTransHelper {
    /** 規約同意 */
    fun moveUserAgreement(context: Context?, agreementType: Int, fromSettings: Boolean, intentFlags: Int) {
        context?.let {
            it.startActivity(UserAgreementActivity.createIntent(it, agreementType, true, fromSettings, intentFlags))
        }
    }

    /** 規約同意 */
    fun moveUserAgreement(context: Context?, agreementType: Int, fromSettings: Boolean) {
        context?.let {
            it.startActivity(UserAgreementActivity.createIntent(it, agreementType, true, fromSettings))
        }
    }

    /** 規約同意 */
    @JvmStatic
    fun moveUserAgreementForResult(context: Context?, agreementType: Int, fromSettings: Boolean, intentFlags: Int) {
        // Only an Activity can start for a result, so a non-Activity context is skipped silently;
        // the result comes back with request code 1.
        context?.let {
            (it as? Activity)?.startActivityForResult(UserAgreementActivity.createIntent(it, agreementType, false, fromSettings, intentFlags), 1)
        }
    }

    /** 規約同意 */
    fun moveEasyPayAgreement(context: Context?) {
        context?.let {
            it.startActivity(EasyPayAgreementActivity.createIntent(it))
        }
    }
}
