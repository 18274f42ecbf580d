/*
 * Execute response model that can turn itself into a JSON string with Moshi.
 */
package jp.bravovel.wallet.data.source.remote.api.model

import com.squareup.moshi.Moshi
import jp.bravovel.wallet.util.LogUtil

data class CokeOnPayExecute(
    val createDate: String = "",
    val codeisyif: Codeisyif = Codeisyif(-1, null),
    val cokeonpayif: CokeOnPayif? = null
) {
    /**
     * Builds a new Moshi instance on each call; any exception is logged and gives null.
     */
    fun toJson(): String? {
        return try {
            val moshi = Moshi.Builder().build()
            moshi.adapter(CokeOnPayExecute::class.java).toJson(this)
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
    }
}
