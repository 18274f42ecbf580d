package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SideMenuInfoDataSource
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
class SideMenuInfoRemoteDataSource private constructor(val context: Application) : SideMenuInfoDataSource {
    override suspend fun getSideMenuInfo(requestParameter: RequestParameter): Result<SimpleInteger> {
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

        private var instance: SideMenuInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): SideMenuInfoRemoteDataSource {
            return instance ?: run { SideMenuInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
