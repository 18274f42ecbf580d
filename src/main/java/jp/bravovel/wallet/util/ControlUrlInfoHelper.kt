/*
 * Reads app control URL information through a repository backed by a cache data source, returning
 * the data on success and null for any other result.
 */
package jp.bravovel.wallet.util

import android.app.Application
import jp.bravovel.wallet.data.repository.ControlUrlInfoRepository
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.cache.ControlUrlInfoCacheDataSource
import jp.bravovel.wallet.data.source.remote.api.model.ControlUrl

object ControlUrlInfoHelper {
    /**
     * アプリ制御情報を取得する.
     *
     * @param applicationContext [Application]
     * @return アプリ制御情報 (取得エラー時は null)
     */
    fun getControlUrlInfo(applicationContext: Application): ControlUrl? {
        // getInstance is called on every request, with the cache data source obtained for the
        // given application.
        val repository = ControlUrlInfoRepository.getInstance(
            ControlUrlInfoCacheDataSource.getInstance(applicationContext)
        )
        return getControlUrlInfoForRepository(repository)
    }

    private fun getControlUrlInfoForRepository(repository: ControlUrlInfoRepository): ControlUrl? {
        val result = repository.getControlUrlInfo()
        // Any result that is not Result.Success becomes null, so callers cannot tell why the data
        // is missing.
        return if (result is Result.Success) {
            result.data
        } else null
    }
}
