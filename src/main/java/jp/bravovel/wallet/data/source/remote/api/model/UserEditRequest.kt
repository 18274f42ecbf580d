/*
 * Holds the profile fields sent when a user's details are edited, and is passed on as a
 * RequestParameter.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.model.RequestParameter

/**
 * Every field is nullable, so a caller may leave any of them unset.
 */
data class UserEditRequest(
    val userNameKanjiLast: String?,
    val userNameKanjiFirst: String?,
    val userNameKanaLast: String?,
    val userNameKanaFirst: String?,
    val userMobileTelNo: String?,
    val userZipCode: String?,
    val userAddress: String?,
    val userSex: String?,
    val userBirthday: String?,
    val csPwd: String?,
    val onetmId: String?
) : RequestParameter()
