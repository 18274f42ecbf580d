/*
 * Reads an "ACST" value from a KSLHelper-encrypted file. After the first read it caches an
 * encrypted copy in memory, so later calls skip the file. encrypt and delete both clear the cache
 * along with the file, so the cache never outlives the file. send passes a token to CxaHelper as a
 * form value.
 */
package jp.bravovel.wallet.core.util

import android.app.Application

import com.ixmefen.android.FormValue

import java.io.File

import jp.bravovel.wallet.util.CxaHelper

object ACSTHelper {

    /**
     * Null means the value has not been loaded yet, or was cleared.
     */
    private var acstEnc: ByteArray? = null

    fun decrypt(applicationContext: Application): String? {
        return if (acstEnc != null) {
            // The cached path does not check that the file still exists.
            KSLHelper.getKSLDecryptToString(acstEnc!!)
        } else {
            val path = getFullPath(applicationContext)
            val file = File(path)

            if (file.exists()) {
                val listKeyValue = KSLHelper.decryptFile(applicationContext, path)

                val acst = KSLHelper.getKeyWord(listKeyValue, "ACST")

                if (acst != null) {
                    // If re-encryption returns null, the value is still returned but not cached,
                    // so the next call reads the file again.
                    KSLHelper.getKSLEncrypt(acst)?.let {
                        acstEnc = it
                    }
                }
                acst
            } else {
                null
            }
        }
    }

    fun encrypt(applicationContext: Application, cookie: String): Boolean {
        // Clearing the cache first makes the next decrypt read the new file rather than return the
        // old value.
        delete(applicationContext)

        val path = getFullPath(applicationContext)
        // The cache is not filled here; it fills on the next decrypt.
        return KSLHelper.encryptFile(applicationContext, path, cookie)
    }

    fun delete(applicationContext: Application) {
        acstEnc = null
        KSLHelper.delete(getFullPath(applicationContext))
    }

    fun send(token: String) {
        CxaHelper.sendFormValues(FormValue("acst", "acst", token, null))
    }

    fun getFullPath(applicationContext: Application): String {
        return KSLHelper.getFullPath(applicationContext, "ACST.ksf")
    }
}
