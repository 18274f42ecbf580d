/*
 * Holds user profile fields for an edit flow and fills them from the query parameters of an
 * incoming Uri. setUri can take a cached instance, and each wrapped field keeps that instance's
 * editable flag. createUserEditRequest sends only editable text and sends the password only while
 * needSetPwd holds. hasParamEmpty checks the same fields, with csPwdStatus deciding whether the
 * password counts.
 */
package jp.bravovel.wallet.model.registuser

import android.net.Uri
import com.squareup.moshi.Json
import jp.bravovel.wallet.core.extension.decode
import jp.bravovel.wallet.data.source.remote.api.model.UserEditRequest

/**
 * onetmId is transient, so it stays out of the JSON form, but it is still copied into the request.
 */
data class OpenUserEdit(
    @Transient
    var onetmId: String? = null
) {
    var userNameKanjiLast: OpenUserEditString? = null
    var userNameKanjiFirst: OpenUserEditString? = null
    var userNameKanaLast: OpenUserEditString? = null
    var userNameKanaFirst: OpenUserEditString? = null
    var userMobileTelNo: String? = null
    var userZipCode: String? = null
    var userAddress: String? = null
    var userSex: OpenUserEditString? = null
    var userBirthday: OpenUserEditString? = null

    /**
     * Serialized under the JSON name pwd, the same key setUri reads from the Uri.
     */
    @field:Json(name = "pwd")
    var csPwd: OpenUserEditString? = null

    @Transient
    var hasCompleted = false

    /**
     * needSetPwd only checks whether this equals "1". A null or any other value means the password
     * is still to be set.
     */
    @Transient
    var csPwdStatus: String? = null

    fun setUri(uri: Uri?, cachedOpenUserEdit: OpenUserEdit? = null) {
        uri ?: return

        // When the cached instance has no such field, editable defaults to true. A parameter
        // missing from the Uri leaves the current wrapped value untouched.
        uri.getQueryParameter("userNameKanjiLast")?.let { userNameKanjiLast ->
            val editable = cachedOpenUserEdit?.userNameKanjiLast?.editable ?: true
            this.userNameKanjiLast = OpenUserEditString(
                str = userNameKanjiLast.decode(),
                editable = editable
            )
        }
        uri.getQueryParameter("userNameKanjiFirst")?.let { userNameKanjiFirst ->
            val editable = cachedOpenUserEdit?.userNameKanjiFirst?.editable ?: true
            this.userNameKanjiFirst = OpenUserEditString(
                str = userNameKanjiFirst.decode(),
                editable = editable
            )
        }
        uri.getQueryParameter("userNameKanaLast")?.let { userNameKanaLast ->
            val editable = cachedOpenUserEdit?.userNameKanaLast?.editable ?: true
            this.userNameKanaLast = OpenUserEditString(
                str = userNameKanaLast.decode(),
                editable = editable
            )
        }
        uri.getQueryParameter("userNameKanaFirst")?.let { userNameKanaFirst ->
            val editable = cachedOpenUserEdit?.userNameKanaFirst?.editable ?: true
            this.userNameKanaFirst = OpenUserEditString(
                str = userNameKanaFirst.decode(),
                editable = editable
            )
        }

        // These three fields are always overwritten, so a missing parameter clears them to null.
        // Of the three, only the address goes through decode.
        userMobileTelNo = uri.getQueryParameter("userMobileTelNo")
        userZipCode = uri.getQueryParameter("userZipCode")
        userAddress = uri.getQueryParameter("userAddress")?.let { it.decode() }
        uri.getQueryParameter("userSex")?.let { userSex ->
            val editable = cachedOpenUserEdit?.userSex?.editable ?: true
            this.userSex = OpenUserEditString(
                str = userSex,
                editable = editable
            )
        }

        uri.getQueryParameter("userBirthday")?.let { userBirthday ->
            val editable = cachedOpenUserEdit?.userBirthday?.editable ?: true
            this.userBirthday = OpenUserEditString(
                str = userBirthday,
                editable = editable
            )
        }

        uri.getQueryParameter("pwd")?.let { csPwd ->
            val editable = cachedOpenUserEdit?.csPwd?.editable ?: true
            this.csPwd = OpenUserEditString(
                str = csPwd,
                editable = editable
            )
        }
    }

    /**
     * Example: a cached userSex with editable false makes setUri build a locked userSex. Its
     * requestString is null, so the request omits it.
     */
    fun createUserEditRequest(): UserEditRequest {
        return UserEditRequest(
            userNameKanjiLast = userNameKanjiLast?.requestString,
            userNameKanjiFirst = userNameKanjiFirst?.requestString,
            userNameKanaLast = userNameKanaLast?.requestString,
            userNameKanaFirst = userNameKanaFirst?.requestString,
            userMobileTelNo = userMobileTelNo,
            userZipCode = userZipCode,
            userAddress = userAddress,
            userSex = userSex?.requestString,
            userBirthday = userBirthday?.requestString,
            csPwd = getPwd(),
            onetmId = onetmId
        )
    }

    fun needSetPwd(): Boolean {
        return csPwdStatus != "1"
    }

    /**
     * Example: csPwdStatus "1" gives null here. A null status sends csPwd.requestString, which is
     * itself null when csPwd is locked.
     */
    private fun getPwd(): String? {
        return if (needSetPwd()) {
            csPwd?.requestString
        } else {
            null
        }
    }

    /**
     * A null name, sex or birthday field counts as filled, while a null or empty phone, zip code
     * or address counts as empty. A locked wrapped field reports empty through isEmpty.
     */
    fun hasParamEmpty(): Boolean {
        if (userNameKanjiLast?.isEmpty() == true) {
            return true
        }
        if (userNameKanjiFirst?.isEmpty() == true) {
            return true
        }
        if (userNameKanaLast?.isEmpty() == true) {
            return true
        }
        if (userNameKanaFirst?.isEmpty() == true) {
            return true
        }
        if (userMobileTelNo.isNullOrEmpty()) {
            return true
        }
        if (userZipCode.isNullOrEmpty()) {
            return true
        }
        if (userAddress.isNullOrEmpty()) {
            return true
        }
        if (userSex?.isEmpty() == true) {
            return true
        }
        if (userBirthday?.isEmpty() == true) {
            return true
        }
        // When the password is required, a null csPwd yields false, so only an empty or locked
        // value flags it.
        if (needSetPwd()) {
            return csPwd?.isEmpty() == true
        }
        return false
    }
}
