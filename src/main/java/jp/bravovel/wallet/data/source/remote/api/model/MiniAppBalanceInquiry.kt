/*
 * Converts a balance inquiry result into the JSON a mini app receives. toJson uses Moshi to
 * serialize whatever createMiniAppBalanceInquiryJson picks, and falls back to "{}" when that
 * fails. The choice depends on whether displayBalance parses as an Int and whether createDate is
 * empty.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Moshi

data class MiniAppBalanceInquiry(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val prepaidif: Prepaidif? = null
) {
    data class Prepaidif(val displayBalance: String)
    data class MiniAppBalanceInquiryJson(
        override val resultCode: String = MiniAppBalanceInquiryResultType.SUCCESS.resultCode,
        override val message: String? = MiniAppBalanceInquiryResultType.SUCCESS.message,
        val balance: Int? = null,
    ) : DefaultMiniApp

    enum class MiniAppBalanceInquiryResultType(val resultCode: String, val message: String) {
        SUCCESS("000", "処理が正常に終了しました。"),
        CONNECTION_ERROR("201", "情報が取得できませんでした。時間をおいて再度お試しください。"),
        NO_DATA("200", "情報が取得できませんでした。")
    }

    fun toJson(): String {
        return runCatching {
            Moshi.Builder().build().adapter(MiniAppBalanceInquiryJson::class.java).toJson(
                createMiniAppBalanceInquiryJson()
            ) ?: "{}"
        }.getOrDefault("{}")
    }

    private fun createMiniAppBalanceInquiryJson(): MiniAppBalanceInquiryJson {
        // A balance that parses wins and is sent with code "000". Otherwise an empty createDate
        // gives CONNECTION_ERROR "201", and a filled createDate gives NO_DATA "200". getBalance
        // parses again on each call.
        return if (getBalance() != null) {
            MiniAppBalanceInquiryJson(
                balance = getBalance()
            )
        } else if (createDate.isEmpty()) {
            MiniAppBalanceInquiryJson(
                MiniAppBalanceInquiryResultType.CONNECTION_ERROR.resultCode,
                MiniAppBalanceInquiryResultType.CONNECTION_ERROR.message,
                null
            )
        } else {
            MiniAppBalanceInquiryJson(
                MiniAppBalanceInquiryResultType.NO_DATA.resultCode,
                MiniAppBalanceInquiryResultType.NO_DATA.message,
                null
            )
        }
    }

    /**
     * Returns null when prepaidif or displayBalance is null or the text is not a plain Int. For
     * example, "1,200" makes toInt throw and yields null, while "1200" gives 1200.
     */
    private fun getBalance(): Int? {
        return kotlin.runCatching {
            prepaidif?.displayBalance?.toInt()
        }.getOrNull()
    }
}
