/*
 * Suspending function that forwards the activity to OPOHelper.sendOpoStatus.
 */
package jp.bravovel.wallet.presentation.home

import android.app.Activity

import jp.bravovel.wallet.core.util.OPOHelper

internal suspend fun sendOpoStatusAsync(activity: Activity) {
    OPOHelper.sendOpoStatus(activity)
}
