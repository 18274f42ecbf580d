/*
 * Declares key-based reads, writes and removals of stored values, each reporting its outcome as a
 * Result instead of throwing.
 */
package jp.bravovel.wallet.data.source

interface SharedPreferencesDataSource {
    fun getStringValue(key: String): Result<String>
    fun getIntValue(key: String): Result<Int>
    fun getBooleanValue(key: String): Result<Boolean>
    fun putValue(pair: Pair<String, Any>): Result<Boolean>
    fun getLongValue(key: String) : Result<Long>
    fun removeKey(key: String): Result<Boolean>
    fun cancel()
}
