/*
 * Pairs each ADG SDK error code with a Japanese description, and gives a lookup that turns a raw
 * SDK code into the matching entry.
 */
package jp.bravovel.wallet.ui.home.campaign.enums

import com.socdm.d.adgeneration.ADGConsts

enum class AdgShowErrorType(
        val errorCode: ADGConsts.ADGErrorCode,
        val errorMsg: String
) {
    UNKNOWN(ADGConsts.ADGErrorCode.UNKNOWN, "不明なエラーが発生しました。"),
    COMMUNICATION_ERROR(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR, "アドサーバー間通信/連携しているアドネットワークSDKとの接続等でエラーが発生しました。"),
    RECEIVED_FILLER(ADGConsts.ADGErrorCode.RECEIVED_FILLER, "白板検知されました。"),
    NO_AD(ADGConsts.ADGErrorCode.NO_AD, "接続先アドネットワーク全て広告在庫切れが返却されました。"),
    NEED_CONNECTION(ADGConsts.ADGErrorCode.NEED_CONNECTION, "デバイスがネットワークに接続されていません。"),
    EXCEED_LIMIT(ADGConsts.ADGErrorCode.EXCEED_LIMIT, "エラー回数が上限に達しました。"),
    TEMPLATE_FAILED(ADGConsts.ADGErrorCode.TEMPLATE_FAILED, "サイズ指定の誤りなどの要因により広告の形成に失敗しました。");

    companion object{
        // Falls back to UNKNOWN when no entry matches the given error code
        fun valueOf(errorCode: ADGConsts.ADGErrorCode): AdgShowErrorType{
            // Scans entries in declaration order, so a code listed twice would resolve to the
            // first entry.
            return values().firstOrNull { it.errorCode == errorCode } ?: UNKNOWN
        }
    }
}
