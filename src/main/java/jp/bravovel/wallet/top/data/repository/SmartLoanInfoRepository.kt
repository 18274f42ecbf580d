/*
 * Keeps the last smart loan info fetched from the remote source in memory, returns it while it is
 * usable, and refetches otherwise. The dirty flag starts false, so whether the cache can be used
 * rests on createDate being non-empty. refresh forces a refetch, and getInstance and clearInstance
 * manage the shared singleton.
 */
package jp.bravovel.wallet.top.data.repository

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.top.data.source.SmartLoanInfoDataSource
import jp.bravovel.wallet.top.remote.api.model.SmartLoan

class SmartLoanInfoRepository(
    private val smartLoanInfoRemoteDataSource: SmartLoanInfoDataSource): SmartLoanInfoDataSource {

    companion object {
        private var instance: SmartLoanInfoRepository? = null

        @JvmStatic
        fun getInstance(smartLoanInfoRemoteDataSource: SmartLoanInfoDataSource): SmartLoanInfoRepository {
            if (instance == null) {
                instance = SmartLoanInfoRepository(smartLoanInfoRemoteDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

    private var cacheIsDirty = false
    private var cachedSmartLoan: SmartLoan = SmartLoan()

    override suspend fun getSmartLoanInfo(): Result<SmartLoan> {
        // Both conditions must hold, so a stored response with an empty createDate is fetched
        // again on every call even though the flag is false.
        if (cachedSmartLoan.createDate.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedSmartLoan)
        }

        // A failed fetch returns the error and leaves the earlier cached value and the flag as
        // they were.
        when (val newTask = smartLoanInfoRemoteDataSource.getSmartLoanInfo()) {
            is Result.Success -> {
                refreshCache(newTask.data)
                return Result.Success(cachedSmartLoan)
            }
            is Result.Error -> return Result.Error(newTask.exception)
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        return smartLoanInfoRemoteDataSource.cancel()
    }

    private fun refreshCache(smartLoan: SmartLoan) {
        cachedSmartLoan = smartLoan
        cacheIsDirty = false
    }
}
