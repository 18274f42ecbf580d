package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.OpenUserEditDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.registuser.OpenUserEdit

/**
 * Concrete implementation to load the OpenUserEdit from the data sources into a cache.
 */
class OpenUserEditRepository(private val openUserEditRemoteDataSource: OpenUserEditDataSource) : OpenUserEditDataSource {

    private var cachedOpenUserEdit: OpenUserEdit = OpenUserEdit()

    /**
     * Starts false, so until refresh runs, getOpenUserEdit returns the default OpenUserEdit and
     * never calls the remote source.
     */
    private var cacheIsDirty = false

    override suspend fun getOpenUserEdit(): Result<OpenUserEdit> {
        if (!cacheIsDirty) {
            return Result.Success(cachedOpenUserEdit)
        }

        val newInfo = openUserEditRemoteDataSource.getOpenUserEdit()
        // On error the cache stays dirty and keeps its old value, so the next call fetches again.
        return when (newInfo) {
            is Result.Success -> {
                refreshCache(newInfo.data)
                Result.Success(cachedOpenUserEdit)
            }
            is Result.Error -> Result.Error(newInfo.exception)
        }
    }

    override suspend fun refresh(openUserEdit: OpenUserEdit?) {
        openUserEditRemoteDataSource.refresh(openUserEdit)

        // Set only after the remote refresh returns, so the next get reloads from the remote
        // source.
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        openUserEditRemoteDataSource.cancel()
    }

    private fun refreshCache(openUserEdit: OpenUserEdit) {
        cachedOpenUserEdit = openUserEdit

        cacheIsDirty = false
    }

    companion object {

        private var INSTANCE: OpenUserEditRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(openUserEditRemoteDataSource: OpenUserEditDataSource) =
            INSTANCE ?: OpenUserEditRepository(openUserEditRemoteDataSource).apply {
                // Once set, later getInstance calls return this instance and ignore the data
                // source they pass.
                INSTANCE = this
            }


        /**
         * Used to force [getInstance] to create a new instance
         * next time it's called.
         */
        @JvmStatic
        fun clearInstance() {
            INSTANCE = null
        }
    }

}
