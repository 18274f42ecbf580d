/*
 * Checks whether the device can run the feature this helper guards, based on NFC hardware and the
 * OS version.
 */
package jp.bravovel.wallet.util

import android.app.Activity
import android.content.Context
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.Build

object MynaPointHelper {

    /**
     * マイナポイントが動作可能か判断します。
     * @return true 動作可能
     */
    fun isTargetDevice(activity: Activity): Boolean {
        // On API 21 and later, the result is true only when a default NFC adapter exists; whether
        // NFC is switched on is not checked. Older versions always return false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val nfcManager: NfcManager =
                activity.getSystemService(Context.NFC_SERVICE) as NfcManager
            val nfcAdapter: NfcAdapter? = nfcManager.getDefaultAdapter()
            (nfcAdapter != null)
        } else {
            false
        }
    }
}
