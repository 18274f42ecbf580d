/*
 * Sends the token through Nazs with that library's logging switched off first.
 */
package jp.bravovel.wallet.core.util

import android.app.Application
import com.briravio.nazs.Nazs

object CCAANCHHelper {
    fun send(applicationContext: Application, token: String) {
        Nazs.setLogEnabled(false)
        Nazs.sendId(applicationContext, token)
    }
}
