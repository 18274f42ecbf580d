package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.TopScreenInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.UpdateTopScreenInfoLogic
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.SimpleInteger
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs UpdateTopScreenInfoLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class TopScreenInfoRemoteDataSource private constructor(val context: Application) : TopScreenInfoDataSource {
    override suspend fun getTopScreenInfo(requestParameter: RequestParameter): Result<SimpleInteger> {
        return withContext(Dispatchers.Default) {
            (UpdateTopScreenInfoLogic(context, requestParameter).execute() as? SimpleInteger)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.TOP_SCREEN)
    }

    companion object {

        private var instance: TopScreenInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): TopScreenInfoRemoteDataSource {
            return instance ?: run { TopScreenInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
