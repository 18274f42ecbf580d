/*
 * Holds a user's profile as read back from the server, along with the HTTP status and the result
 * code for that read. The profile fields default to empty strings, so a missing value reads as
 * blank rather than null.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.BiscuitResultCode
import jp.bravovel.wallet.data.source.remote.api.enum_.HttpStatusCode

data class Userif(
    val httpResCd: Int,
    val resultCd: String = "",
    val userNameKanjiLast: String = "", // 空白の場合もあり
    val userNameKanjiFirst: String = "", // 空白の場合もあり
    val userNameKanaLast: String = "", // 空白の場合もあり
    val userNameKanaFirst: String = "", // 空白の場合もあり
    val selfConfrmTelno: String = "", // 空白の場合もあり
    val userZipCode: String = "", // 空白の場合もあり
    val userAddress: String = "", // 空白の場合もあり
    val userSex: String = "", // 空白の場合もあり
    val userBirthday: String = "", // 空白の場合もあり
    val csPwdStatus: String = "" // 空白の場合もあり
) {
    /**
     * Checks only the HTTP status; the server's own result code is checked separately by
     * isResultCodeSuccess.
     */
    fun isHttpResponseOk(): Boolean {
        return httpResCd == HttpStatusCode.OK.code
    }

    /**
     * Compares the result code as a string against the SUCCESS code.
     */
    fun isResultCodeSuccess(): Boolean {
        return resultCd == BiscuitResultCode.SUCCESS.code
    }
}
