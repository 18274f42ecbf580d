/*
 * Keeps one SmartLoan in memory in front of a remote source and implements the same interface, so
 * callers can use it in place of the remote source. getSmartLoanInfo returns the cached value
 * until refresh marks it stale or while it has no createDate. Otherwise it fetches from the remote
 * source and stores a success through refreshCache. One instance is shared through getInstance
 * until clearInstance drops it.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.SmartLoanInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoan

class SmartLoanInfoRepository(
    private val smartLoanInfoRemoteDataSource: SmartLoanInfoDataSource
) : SmartLoanInfoDataSource {

    private var cachedSmartLoan: SmartLoan = SmartLoan()
    private var cacheIsDirty: Boolean = false

    /**
     * スマートローン情報を取得する
     */
    override suspend fun getSmartLoanInfo(): Result<SmartLoan> {
        // A cached value with an empty createDate counts as not loaded, so the remote source is
        // queried.
        if (cachedSmartLoan.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedSmartLoan)
        }
        // On an Error, the cache and the dirty flag stay as they were, so the next call fetches
        // again.
        when (val result = smartLoanInfoRemoteDataSource.getSmartLoanInfo()) {
            is Result.Success -> refreshCache(result.data)
            is Result.Error -> return Result.Error(result.exception)
        }
        return Result.Success(cachedSmartLoan)
    }

    override suspend fun refresh() {
        // Nothing is fetched here; the next getSmartLoanInfo call does the fetch.
        cacheIsDirty = true
    }

    override suspend fun cancel() = smartLoanInfoRemoteDataSource.cancel()

    private fun refreshCache(smartLoan: SmartLoan) {
        cachedSmartLoan = smartLoan
        cacheIsDirty = false
    }

    companion object {
        @JvmStatic
        private var instance: SmartLoanInfoRepository? = null

        @JvmStatic
        fun getInstance(smartLoanInfoRemoteDataSource: SmartLoanInfoDataSource)
                : SmartLoanInfoRepository {
            // The source argument is used only when no instance exists yet; later calls get the
            // existing instance and its first source.
            return instance ?: SmartLoanInfoRepository(smartLoanInfoRemoteDataSource).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
