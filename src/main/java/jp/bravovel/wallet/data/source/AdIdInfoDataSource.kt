/*
 * Declares a suspend getAdIdInfo returning a bare String rather than a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

interface AdIdInfoDataSource {
    suspend fun getAdIdInfo(): String
    suspend fun cancel()
}
