/*
 * Models a response that combines a user-info part and a MynaPoint status part, either of which
 * may be null, and derives the member type and MynaPoint linkage status from them. When userif is
 * null, both isPersonalUser and isResultsSuccess are false.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import jp.bravovel.wallet.data.source.remote.api.enum_.MochiResultCode

/**
 * マイナポイントステータス取得結果
 */
data class MynaPointGetToken(
    /**
     * 日付時刻
     */
    val createDate: String = "",
    /**
     * 独自レスポンス部
     */
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    /**
     * ユーザ情報取得レスポンス
     */
    val userif: Userif? = null,
    /**
     * マイナポイントステータス取得レスポンス
     */
    val mynapointif: MynaPointIf? = null
) {
    /**
     * csType is compared with CsType.type strings, and a null csType is what makes
     * isResultsSuccess false.
     */
    data class Userif(
        val httpResCd: Int = -1,
        val resultCd: String? = null,
        /**
         * 会員状態
         */
        val csType: String? = null
    )

    /**
     * resultCd drives getMynaPointLinkageStatus, and getMynaPointState returns state unchanged.
     */
    data class MynaPointIf(
        val httpResCd: Int = -1,
        val resultCd: String? = null,
        val state: String? = null
    )

    /**
     * 個人ユーザー判定
     */
    val isPersonalUser: Boolean
        get() = userif?.csType == CsType.PERSONAL_USER.type

    /**
     * 情報取得結果チェック
     */
    val isResultsSuccess: Boolean
        get() = userif?.csType != null

    /**
     * マイナポイントステータス判定
     */
    fun getMynaPointLinkageStatus(): MynaPointLinkageStatus {
        // The success code means not yet linked, so registration is offered. Registered means
        // already linked, and closed means linking has ended. Any other value gives ERROR.
        return when (mynapointif?.resultCd) {
            MochiResultCode.SUCCESS.code -> MynaPointLinkageStatus.REGISTRATION
            MochiResultCode.REGISTERED.code -> MynaPointLinkageStatus.REGISTERED
            MochiResultCode.REGISTRATION_CLOSED.code -> MynaPointLinkageStatus.REGISTRATION_CLOSED
            else -> MynaPointLinkageStatus.ERROR
        }
    }

    /**
     * マイナポイントステータス取得
     */
    fun getMynaPointState(): String? = mynapointif?.state

    /**
     * Mochi会員状態
     */
    enum class CsType(val type: String) {
        /**
         * ホーム（一般）
         */
        PERSONAL_USER("1"),

        /**
         * 企業ユーザ
         */
        CORPORATION_USER("2"),

        /**
         * 店主ユーザ
         */
        BUSINESS_USER("3"),

        /**
         * Only PERSONAL_USER is tested in this class; the other types just count as non-personal.
         */
        OWNER_USER("4")
    }
}
