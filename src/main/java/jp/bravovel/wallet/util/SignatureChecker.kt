/*
 * Checks whether an installed package is signed with a certificate whose SHA-1 digest matches an
 * expected hex string. The package's signatures are read through PackageManager, and each one is
 * hashed to lowercase hex by getSha1. A single match is enough to pass.
 */
package jp.bravovel.wallet.util

import android.content.pm.PackageManager
import android.content.pm.Signature
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 署名チェックに関するUtilクラス.
 */
object SignatureChecker {
    /**
     * Turns a signed byte into 0..255 before formatting. For example, byte -1 becomes 255, which
     * prints as "ff".
     */
    private const val BYTE_MASK = 0xff
    private const val HEX_FORMAT = "%02x"
    private const val SHA1_ALGORITHM = "SHA1"

    /**
     * 引数のパッケージ名が引数の署名チェック結果と一致するかをチェックします.
     * @param packageManager  PackageManagerオブジェクト
     * @param packageName チェック対象のパッケージ名
     * @param sha1Hash 署名のハッシュ値
     * @return チェック結果
     */
    fun checkSignature(
        packageManager: PackageManager,
        packageName: String,
        sha1Hash: String
    ): Boolean {
        // An unknown package name is logged as a warning and fails the check; no exception reaches
        // the caller.
        val packageInfo = try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.w("Unknown package $packageName")
            return false
        }
        for (signature: Signature in packageInfo.signatures) {
            val digestHex = getSha1(signature.toByteArray())
            // The comparison ignores case, so an uppercase expected hash matches the lowercase
            // output of getSha1. A null digest never matches.
            if (sha1Hash.equals(digestHex, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    private fun getSha1(bytes: ByteArray): String? {
        val digest = try {
            MessageDigest.getInstance(SHA1_ALGORITHM)
        } catch (e: NoSuchAlgorithmException) {
            // When SHA1 is unavailable this returns null, which makes every signature fail to
            // match.
            return null
        }
        digest.update(bytes)
        val messageDigest = digest.digest()

        // Two hex characters per byte: a 20-byte SHA-1 digest gives a 40-character string.
        val hexString = StringBuilder(messageDigest.size * 2)
        for (aMessageDigest in messageDigest) {
            val h = String.format(HEX_FORMAT, aMessageDigest.toInt() and BYTE_MASK)
            hexString.append(h)
        }
        return hexString.toString()
    }
}
