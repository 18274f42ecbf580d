/*
 * Bundles an activity result's request code, result code and optional returned intent.
 */
package jp.bravovel.wallet.model

import android.content.Intent

data class ActivityResult(val requestCode: Int, val resultCode: Int, val intent: Intent?)
