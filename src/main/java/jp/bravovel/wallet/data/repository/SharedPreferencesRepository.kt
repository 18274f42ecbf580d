/*
 * Puts a SharedPreferencesDataSource behind one shared repository instance with the same
 * synchronous, non-suspending interface. The reads, removeKey and cancel return or run the
 * source's call directly. putValue alone inspects the result: it returns a success unchanged and
 * turns an error into a new Result.Error carrying the same exception.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SharedPreferencesDataSource

/**
 * SharedPreferencesRepository
 * <p/>
 */
class SharedPreferencesRepository(private val sharedPreferencesCacheDataSource: SharedPreferencesDataSource) :
    SharedPreferencesDataSource {

    companion object {

        private var instance: SharedPreferencesRepository? = null

        @Suppress("unused")
        @JvmStatic
        fun getInstance(sharedPreferencesCacheDataSource: SharedPreferencesDataSource) =
            instance ?: SharedPreferencesRepository(sharedPreferencesCacheDataSource).apply {
                instance = this
            }

        @Suppress("unused")
        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    override fun putValue(pair: Pair<String, Any>): Result<Boolean> {
        // The pair is passed on whole, so how its key and value type are handled is left to the
        // source.
        return when (val result = sharedPreferencesCacheDataSource.putValue(pair)) {
            is Result.Success -> {
                result
            }

            is Result.Error -> {
                Result.Error(result.exception)
            }
        }
    }

    override fun removeKey(key: String): Result<Boolean> {
        return sharedPreferencesCacheDataSource.removeKey(key)
    }

    override fun getStringValue(key: String): Result<String> {
        return sharedPreferencesCacheDataSource.getStringValue(key)
    }

    override fun getIntValue(key: String): Result<Int> {
        return sharedPreferencesCacheDataSource.getIntValue(key)
    }

    override fun getLongValue(key: String): Result<Long> {
        return sharedPreferencesCacheDataSource.getLongValue(key)
    }

    override fun getBooleanValue(key: String): Result<Boolean> {
        return sharedPreferencesCacheDataSource.getBooleanValue(key)
    }

    override fun cancel() {
        sharedPreferencesCacheDataSource.cancel()
    }

}
