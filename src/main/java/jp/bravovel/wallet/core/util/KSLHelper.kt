/*
 * Wraps the KSLJava calls that turn hex strings, byte arrays and files into UTF-8 text and back.
 * It also parses one key=value cookie piece. Each method that takes an Application first calls
 * KSLInit through isKSLInitialized and returns null or false when the result is nonzero. The file
 * methods follow open, then read or write, then close, using a handle stored in a one-element
 * IntArray. Any nonzero return code ends the call, and a failed read or write still closes the
 * handle first.
 */
package jp.bravovel.wallet.core.util

import android.app.Application

import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import jp.bravovel.wallet.KSLJava
import jp.bravovel.wallet.core.extension.hexStringToByteArray
import jp.bravovel.wallet.util.LogUtil

object KSLHelper {
    /**
     * Returns null when KSLInit or KSLMemoryDecrypt returns nonzero. Otherwise the hex input is
     * converted to bytes and decoded through getKSLDecryptToString.
     */
    fun decrypt(applicationContext: Application, encrypt: String): String? {
        if (!applicationContext.isKSLInitialized()) {
            return null
        }

        // 復号化
        return getKSLDecryptToString(encrypt.hexStringToByteArray())
    }

    fun getFullPath(applicationContext: Application, fileName: String): String{
        // Joins the path with a literal slash and does not check whether the file exists or create
        // it.
        return applicationContext.filesDir.path + "/" + fileName
    }

    fun delete(fullPath: String){
        val file = File(fullPath)
        // Does nothing when the file is absent, and ignores the result of File.delete, so a failed
        // delete is silent.
        if (file.exists()) {
            file.delete()
        }
    }

    fun decryptFile(applicationContext: Application, decodedFile: String): String? {
        if (!applicationContext.isKSLInitialized()) {
            return null
        }

        var result: String? = null

        // Out-parameter: KSLOpenFile writes the handle into index 0, and the read and close calls
        // use that value.
        val arrHandle = IntArray(1)
        var nRet = KSLJava.KSLOpenFile(decodedFile, 1, arrHandle, 0)
        if (nRet.isKSLResultError()) {
            return null
        }

        // Fixed 10000-byte buffer. Only the first readSize[0] bytes, as set by KSLRead, become the
        // returned text.
        val buffer = ByteArray(10000)
        val readSize = IntArray(1)
        nRet = KSLJava.KSLRead(arrHandle[0], buffer, readSize)
        if (nRet.isKSLResultError()) {
            // Closes the handle before returning on a read error; the result of that close is
            // ignored.
            KSLJava.KSLClose(arrHandle[0])
            return null
        }

        // A failed close throws away data that was already read and returns null.
        nRet = KSLJava.KSLClose(arrHandle[0])
        if (nRet.isKSLResultError()) {
            return null
        }

        try {
            result = String(buffer, 0, readSize[0], Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            LogUtil.e(e)
        }
        return result
    }

    fun encryptFile(applicationContext: Application, encodedFile: String, cookie: String): Boolean {
        if (!applicationContext.isKSLInitialized()) {
            return false
        }

        val arrHandle = IntArray(1)
        // Opens with mode value 4, where decryptFile uses 1; the handle is handled the same way.
        var nRet = KSLJava.KSLOpenFile(encodedFile, 4, arrHandle, 0)
        if (nRet.isKSLResultError()) {
            return false
        }

        try {
            val gstrText = cookie.toByteArray(charset("UTF-8"))
            // The last argument is a fresh one-element array, and whatever KSLWrite stores there
            // is never read.
            nRet = KSLJava.KSLWrite(arrHandle[0], gstrText, IntArray(1))
            if (nRet.isKSLResultError()) {
                KSLJava.KSLClose(arrHandle[0])
                return false
            }
        } catch (e: UnsupportedEncodingException) {
            LogUtil.e(e)
        }

        // Success depends on the close result as well as on the write.
        nRet = KSLJava.KSLClose(arrHandle[0])
        return !nRet.isKSLResultError()
    }

    /**
     * 指定キーワードの対応する値を取得
     * nullはキーワードない
     */
    fun getKeyWord(cookies: String?, keyword: String): String? {
        // Null and "" both return null before any splitting.
        if (cookies.isNullOrEmpty()) return null

        // Removes every character at or below a space, which covers control characters as well as
        // spaces.
        val trimmedCookie = cookies.trim { it <= ' ' }
        // Splits at the first '=' and drops trailing empty pieces. "a=" gives ["a"] and returns
        // null, "k=v=w" gives "v=w", and " id = 42 " with keyword "id" gives "42".
        val splitIgnoreNoNeedSpace =
            trimmedCookie.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (splitIgnoreNoNeedSpace.isEmpty()) return null
        // The key is trimmed and then compared exactly, so the match is case-sensitive.
        splitIgnoreNoNeedSpace[0] = splitIgnoreNoNeedSpace[0].trim { it <= ' ' }
        if (splitIgnoreNoNeedSpace.size > 1
            && splitIgnoreNoNeedSpace[0] == keyword
            && splitIgnoreNoNeedSpace[1] != ""
        ) {
            return splitIgnoreNoNeedSpace[1].trim { it <= ' ' }
        }
        return null
    }

    private fun Application.isKSLInitialized(): Boolean {
        // Calls KSLInit on every check and treats only 0 as initialized.
        return KSLJava.KSLInit(this) == 0
    }

    fun getKSLDecryptToString(encrypt: ByteArray): String? {
        val result: String

        val pcbText = IntArray(1)
        // The output buffer has the ciphertext's length. KSLMemoryDecrypt sets pcbText[0] to the
        // number of bytes to decode.
        val decrypt = ByteArray(encrypt.size)
        val nRet = KSLJava.KSLMemoryDecrypt(decrypt, encrypt, pcbText)

        if (nRet != 0) {
            return null
        }
        result = String(decrypt, 0, pcbText[0], charset("UTF-8"))
        return result
    }

    fun getKSLEncrypt(text: String): ByteArray? {
        val encrypt = text.toByteArray(charset("UTF-8"))
        // The output buffer is twice the UTF-8 byte length, so 5 bytes of text give 10. The whole
        // buffer is returned without trimming to pcbText[0].
        val sectEncrypt = ByteArray(encrypt.size * 2)
        val pcbText = IntArray(1)
        val nRet = KSLJava.KSLMemoryEncrypt(sectEncrypt, encrypt, pcbText, 0)

        return if (nRet != 0) {
            null
        } else {
            sectEncrypt
        }
    }

    private fun Int.isKSLResultError(): Boolean {
        // Any nonzero return code counts as an error.
        return this != 0
    }
}
