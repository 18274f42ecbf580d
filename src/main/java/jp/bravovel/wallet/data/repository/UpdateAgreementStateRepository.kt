package jp.bravovel.wallet.data.repository

import android.content.Context
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UpdateAgreementStateDataSource
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState

class UpdateAgreementStateRepository(
    private val updateAgreementStateRemoteDataSource: UpdateAgreementStateDataSource
) : UpdateAgreementStateDataSource {

    /**
     * Default-constructed state. It is replaced by the first successful fetch and is not
     * returned before then.
     */
    private var cachedUpdateAgreementState: UpdateAgreementState = UpdateAgreementState()

    private var cacheIsDirty = true

    override suspend fun getUpdateAgreementState(
        context: Context,
        infoList: List<AgreementInfo?>?
    ): Result<UpdateAgreementState> {
        // After a successful fetch and until refresh() is called, this returns the cached value and
        // makes no remote call. infoList is ignored whenever the cache is used.
        if (!cacheIsDirty) {
            return Result.Success(cachedUpdateAgreementState)
        }
        when (val result = updateAgreementStateRemoteDataSource.getUpdateAgreementState(context, infoList)) {
            is Result.Success -> {
                refreshCache(result.data!!)
                return Result.Success(cachedUpdateAgreementState)
            }

            is Result.Error -> {
                // The cache and the dirty flag stay unchanged, so the next call tries the remote
                // fetch again.
                return Result.Error(result.exception)
            }
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        updateAgreementStateRemoteDataSource.cancel()
    }

    private fun refreshCache(updateAgreementState: UpdateAgreementState) {
        cachedUpdateAgreementState = updateAgreementState
        cacheIsDirty = false
    }

    companion object {

        private var INSTANCE: UpdateAgreementStateRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.
         */
        @JvmStatic
        fun getInstance(
            updateAgreementStateRemoteDataSource: UpdateAgreementStateDataSource
        ): UpdateAgreementStateRepository {
            // Once an instance exists, the data source passed here is ignored. Call
            // clearInstance() first to use another one.
            return INSTANCE
                ?: UpdateAgreementStateRepository(updateAgreementStateRemoteDataSource)
                    .apply { INSTANCE = this }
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
