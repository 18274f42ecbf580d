package jp.bravovel.wallet.data.source.cache

import android.app.Application

import jp.bravovel.wallet.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SharedPreferencesDataSource
import jp.bravovel.wallet.util.PrefUtil

/**
 * Reads and writes the app's SharedPreferences through PrefUtil. A key that was never stored
 * gives Error(CacheDataNotFoundException); so does a value of a type PrefUtil cannot store.
 */
class SharedPreferencesCacheDataSource private constructor(val context: Application) :
    SharedPreferencesDataSource {
    override fun getStringValue(key: String): Result<String> =
        read(key) { PrefUtil.getSpValStr(context, key) }

    override fun getIntValue(key: String): Result<Int> =
        read(key) { PrefUtil.getSpValInt(context, key) }

    override fun getBooleanValue(key: String): Result<Boolean> =
        read(key) { PrefUtil.getSpValBoolean(context, key) }

    override fun getLongValue(key: String): Result<Long> =
        read(key) { PrefUtil.getSpValLong(context, key) }

    override fun putValue(pair: Pair<String, Any>): Result<Boolean> {
        val (key, value) = pair
        when (value) {
            is String -> PrefUtil.putSpValStr(context, key, value)
            is Int -> PrefUtil.putSpValInt(context, key, value)
            is Boolean -> PrefUtil.putSpValBoolean(context, key, value)
            is Long -> PrefUtil.putSpValLong(context, key, value)
            else -> return Result.Error(CacheDataNotFoundException())
        }
        return Result.Success(true)
    }

    override fun removeKey(key: String): Result<Boolean> {
        PrefUtil.removeSpKey(context, key)
        return Result.Success(true)
    }

    override fun cancel() {
        // Preference reads and writes are not cancelled.
    }

    private fun <T : Any> read(key: String, value: () -> T?): Result<T> {
        if (!PrefUtil.hasSpKey(context, key)) {
            return Result.Error(CacheDataNotFoundException())
        }
        return value()?.let { Result.Success(it) } ?: Result.Error(CacheDataNotFoundException())
    }

    companion object {

        private var instance: SharedPreferencesCacheDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): SharedPreferencesCacheDataSource {
            return instance ?: run { SharedPreferencesCacheDataSource(context).also { instance = it } }
        }
    }
}
