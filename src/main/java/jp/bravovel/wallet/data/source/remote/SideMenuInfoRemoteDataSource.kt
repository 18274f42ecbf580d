package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SideMenuInfoDataSource
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.SimpleInteger

/**
 * The side menu comes with the top screen's answer (UpdateTopScreenInfoLogic): the same request as
 * TopScreenInfoRemoteDataSource, which this hands on to.
 */
class SideMenuInfoRemoteDataSource private constructor(val context: Application) : SideMenuInfoDataSource {
    override suspend fun getSideMenuInfo(requestParameter: RequestParameter): Result<SimpleInteger> =
        TopScreenInfoRemoteDataSource.getInstance(context).getTopScreenInfo(requestParameter)

    override suspend fun cancel() = TopScreenInfoRemoteDataSource.getInstance(context).cancel()

    companion object {

        private var instance: SideMenuInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): SideMenuInfoRemoteDataSource {
            return instance ?: run { SideMenuInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
