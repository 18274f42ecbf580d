package jp.bravovel.wallet.data.source.remote

import android.app.Application

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import jp.bravovel.wallet.data.source.AdIdInfoDataSource
import jp.bravovel.wallet.util.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks Google Play services for the advertising ID. The interface has no error path, so an
 * unavailable ID gives an empty string, which callers treat as "no ID".
 */
class AdIdInfoRemoteDataSource private constructor(val context: Application) : AdIdInfoDataSource {
    override suspend fun getAdIdInfo(): String {
        // The lookup blocks, so it must stay off the main thread.
        return withContext(Dispatchers.IO) {
            try {
                AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
            } catch (e: Exception) {
                LogUtil.e(e)
                ""
            }
        }
    }

    override suspend fun cancel() {
        // The lookup is not an OkHttp call, so there is nothing to cancel.
    }

    companion object {

        private var instance: AdIdInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): AdIdInfoRemoteDataSource {
            return instance ?: run { AdIdInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
