/*
 * Keeps one Boolean flag in the given SharedPreferences through a property delegate, so each
 * access reads or writes it.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences
import jp.bravovel.wallet.core.extension.boolean

class TwoStepAuthVerifiedCache(sharedPreferences: SharedPreferences) {
    /**
     * 2段階認証を通過済みかどうかのフラグ（既定値は false）
     */
    var twoStepAuthVerified: Boolean by sharedPreferences.boolean()
}
