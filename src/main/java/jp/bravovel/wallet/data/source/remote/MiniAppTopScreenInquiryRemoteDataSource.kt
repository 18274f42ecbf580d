package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.MiniAppTopScreenInquiryDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs UpdateTopScreenInfoLogic, which stores the top-screen answer in the local tables. The
 * repository then reads the wallet info from its cache source, so the WalletInfo handed back here
 * carries only the logic's resultCode.
 */
class MiniAppTopScreenInquiryRemoteDataSource private constructor(val context: Application) : MiniAppTopScreenInquiryDataSource {
    override suspend fun getTopScreenInquiry(requestParameter: RequestParameter?): Result<WalletInfo> {
        return withContext(Dispatchers.Default) {
            UpdateTopScreenInfoLogic(context, requestParameter).execute()?.let {
                Result.Success(WalletInfo().apply { resultCode = it.resultCode })
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.TOP_SCREEN)
    }

    companion object {

        private var instance: MiniAppTopScreenInquiryRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): MiniAppTopScreenInquiryRemoteDataSource {
            return instance ?: run { MiniAppTopScreenInquiryRemoteDataSource(context).also { instance = it } }
        }
    }
}
