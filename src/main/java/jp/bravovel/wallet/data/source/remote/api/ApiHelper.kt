/*
 * Supplies the fixed User-Agent string that API requests send.
 */
package jp.bravovel.wallet.data.source.remote.api

object ApiHelper {

    /**
     * 共通User-Agent取得
     *
     * @return 共通User-Agent
     */
    fun getUserAgent(): String {
        return "auWALLET 9.4.4 (Android)"
    }
}
