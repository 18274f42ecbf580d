/*
 * Serves the agreement state for a list of agreement info by asking the remote data source once,
 * then answering from an in-memory copy until refresh() marks it stale. getUpdateAgreementState
 * checks the dirty flag and calls the remote source when it is set. A success is stored through
 * refreshCache, which clears the flag. An error passes through and leaves the copy and the flag
 * unchanged, so the next call tries the remote source again. One shared instance comes from
 * getInstance and is dropped by clearInstance.
 */
package jp.bravovel.wallet.top.data.repository

import android.content.Context
import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState
import jp.bravovel.wallet.top.data.source.UpdateAgreementStateDataSource
import kotlin.jvm.JvmStatic

/**
 * 規約状況更新
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class UpdateAgreementStateRepository(
    private val updateAgreementStateRemoteDataSource: UpdateAgreementStateDataSource
) : UpdateAgreementStateDataSource {

    /**
     * Starts true, so the first get calls the remote source even before refresh() is called.
     */
    private var cacheIsDirty = true

    private var cachedUpdateAgreementState: UpdateAgreementState = UpdateAgreementState()

    /**
     * 規約状況を取得
     */
    override suspend fun getUpdateAgreementState(
        context: Context, infoList: List<AgreementInfo>
    ): Result<UpdateAgreementState> {

        // The cached value is returned whatever context and infoList are passed, so a call with a
        // different list still gets the earlier response until refresh() is called.
        if (cacheIsDirty.not()) {
            return Result.Success(cachedUpdateAgreementState)
        }

        val result =
            updateAgreementStateRemoteDataSource.getUpdateAgreementState(context, infoList)

        return when (result) {
            is Result.Success -> {
                refreshCache(result.data!!)
                Result.Success(cachedUpdateAgreementState)
            }
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun refresh() {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        updateAgreementStateRemoteDataSource.cancel()
    }

    /**
     * レスポンス更新
     */
    private fun refreshCache(updateAgreementState: UpdateAgreementState) {
        cachedUpdateAgreementState = updateAgreementState
        cacheIsDirty = false
    }

    companion object {

        private var instance: UpdateAgreementStateRepository? = null

        /**
         * インスタンス取得
         */
        @JvmStatic
        fun getInstance(
            updateAgreementStateRemoteDataSource: UpdateAgreementStateDataSource
        ): UpdateAgreementStateRepository {

            // Once an instance exists the argument is ignored, so a different data source takes
            // effect only after clearInstance().
            return instance
                ?: UpdateAgreementStateRepository(updateAgreementStateRemoteDataSource)
                    .apply {
                        instance = this
                    }
        }

        /**
         * クリアインスタンス
         */
        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
