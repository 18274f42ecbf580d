/*
 * Forwards side-menu requests to a remote SideMenuInfoDataSource through one shared repository
 * instance, with no caching. getSideMenuInfo returns the source's success unchanged and wraps an
 * error's exception in a new Result.Error; cancel goes straight to the source.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SideMenuInfoDataSource
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.SimpleInteger

/**
 * SideMenuInfoRepository
 * <p/>
 */
class SideMenuInfoRepository(private val sideMenuInfoRemoteDataSource: SideMenuInfoDataSource) :
    SideMenuInfoDataSource {

    companion object {

        private var instance: SideMenuInfoRepository? = null

        @Suppress("unused")
        @JvmStatic
        fun getInstance(sideMenuInfoRemoteDataSource: SideMenuInfoDataSource) =
            instance ?: SideMenuInfoRepository(sideMenuInfoRemoteDataSource).apply {
                instance = this
            }

        @Suppress("unused")
        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    override suspend fun getSideMenuInfo(requestParameter: RequestParameter): Result<SimpleInteger> {
        // Each call reaches the source with the given parameter, so repeated calls repeat the
        // request.
        return when (val result = sideMenuInfoRemoteDataSource.getSideMenuInfo(requestParameter)) {
            is Result.Success -> {
                result
            }

            is Result.Error -> {
                Result.Error(result.exception)
            }
        }
    }

    override suspend fun cancel() {
        sideMenuInfoRemoteDataSource.cancel()
    }

}
