package jp.bravovel.wallet.data.source.remote.api.enum_

/**
 * HTTPステータスコード
 *
 */
enum class HttpStatusCode(val code: Int) {

    /**
     * TIMEOUT below uses 0, which is not a real HTTP status.
     */
    OK(200),

    /** NW エラー (NWタイムアウトを想定) */
    TIMEOUT(0),

}
