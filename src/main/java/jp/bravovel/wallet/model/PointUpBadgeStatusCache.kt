/*
 * Holds three badge on/off flags as Boolean properties whose reads and writes go through the given
 * SharedPreferences via delegates.
 */
package jp.bravovel.wallet.model

import android.content.SharedPreferences

import jp.bravovel.wallet.core.extension.boolean

class PointUpBadgeStatusCache(sharedPreferences: SharedPreferences) {

    var homePointUpBadgeStatus: Boolean by sharedPreferences.boolean()

    var pointPrePointUpBadgeStatus: Boolean by sharedPreferences.boolean()

    var pointShoppingUsablePrePointUpBadgeStatus: Boolean by sharedPreferences.boolean()

}
