/*
 * Exposes one nullable flag whose reads and writes go through a property delegate over the given
 * SharedPreferences.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences
import jp.bravovel.wallet.core.extension.nullableBoolean

class QuicheConnectStatusCache(sharedPreferences: SharedPreferences) {

    /**
     * キッシュと連携するかどうかのフラグ（未設定の場合は null）
     */
    var shouldConnectToQuiche: Boolean? by sharedPreferences.nullableBoolean()
}
