/*
 * Fetches auto-charge use-inquiry data over the network and wraps it as a Result. A single
 * instance is created lazily through getInstance and reused afterwards. The fetch runs on the
 * Default dispatcher, and cancel stops the HTTP request by its auto-charge use-inquiry tag.
 */
package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.AutoChargeUseInquiryInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.data.source.remote.api.AutoChargeUseInquiryApi
import jp.bravovel.wallet.data.source.remote.api.model.AutoChargeUseInquiry
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AutoChargeUseInquiryRemoteDataSource private constructor(val context: Application) :
    AutoChargeUseInquiryInfoDataSource {
    override suspend fun getAutoChargeUseInquiryInfo(): Result<AutoChargeUseInquiry> {
        return withContext(Dispatchers.Default) {
            // A null API response becomes an Error holding RemoteDataNotFoundException rather than
            // a Success.
            AutoChargeUseInquiryApi().getAutoChargeUseInquiry()?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        // Cancellation goes by the request tag, not by a handle kept from the fetch call.
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.AUTO_CHARGE_USE_INQUIRY)
    }

    companion object {

        private var instance: AutoChargeUseInquiryRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): AutoChargeUseInquiryRemoteDataSource {
            // Only the first caller's context is stored; later context arguments are ignored once
            // the instance exists.
            return instance
                ?: run { AutoChargeUseInquiryRemoteDataSource(context).also { instance = it } }
        }
    }
}
