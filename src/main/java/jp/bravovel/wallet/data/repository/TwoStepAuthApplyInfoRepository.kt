/*
 * Serves two-step auth apply info from an in-memory cache, and calls the remote data source when
 * the cached createDate is empty or the cache has been marked dirty. One process-wide instance is
 * shared through getInstance until clearInstance drops it. refresh only sets the dirty flag, so
 * the next getTwoStepAuthApplyInfo call goes remote. A successful fetch replaces the cache and
 * clears the flag, while an error leaves both as they were.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.Result.Error
import jp.bravovel.wallet.data.source.Result.Success
import jp.bravovel.wallet.data.source.TwoStepAuthApplyInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthApply
import jp.bravovel.wallet.model.RequestParameter

/**
 * 二段階認証申請情報取得のRepositoryクラス
 */
class TwoStepAuthApplyInfoRepository(private val twoStepAuthApplyInfoRemoteDataSource: TwoStepAuthApplyInfoDataSource) :
    TwoStepAuthApplyInfoDataSource {

    companion object {
        /**
         * Later getInstance calls return this instance and ignore the data source they pass, until
         * clearInstance sets it back to null.
         */
        private var sharedInstance: TwoStepAuthApplyInfoRepository? = null
        @JvmStatic
        fun getInstance(twoStepAuthApplyInfoRemoteDataSource: TwoStepAuthApplyInfoDataSource): TwoStepAuthApplyInfoRepository
                = sharedInstance ?: TwoStepAuthApplyInfoRepository(twoStepAuthApplyInfoRemoteDataSource).also {
            sharedInstance = it
        }

        @JvmStatic
        fun clearInstance() {
            sharedInstance = null
        }
    }

    /**
     * キャッシュフラグ
     */
    private var cacheIsDirty = false

    /**
     * キャッシュの二段階認証申請情報データ
     */
    private var cachedTwoStepAuthApply: TwoStepAuthApply = TwoStepAuthApply()

    /**
     * 二段階認証申請情報取得（Local & Remote）<br/>
     * ・Local<br/>
     *  ローカルで保持している二段階認証申請情報がある場合は、それを返す<br/>
     * ・Remote<br/>
     *  Localが空文字 または キャッシュが無効の場合、リモートから二段階認証申請情報を取得する<br/>
     *  取得に成功した場合、当該結果をローカルに保持する<br/>
     *  取得に失敗した場合、エラーを返す<br/>
     * @param requestParameter リクエストパラメータ
     * @return 結果（成功 or 失敗）
     */
    override suspend fun getTwoStepAuthApplyInfo(requestParameter: RequestParameter): Result<TwoStepAuthApply> {
        // The cache counts as filled only when createDate is non-empty. For example, after
        // refresh() the flag is true, so this check falls through even when the cache is filled.
        if (cachedTwoStepAuthApply.createDate.isNotEmpty() && !cacheIsDirty) {
            return Success(cachedTwoStepAuthApply)
        }

        val newTwoStepAuthApply = twoStepAuthApplyInfoRemoteDataSource.getTwoStepAuthApplyInfo(requestParameter)

        // On failure the old cache and the dirty flag stay unchanged, so a later call tries the
        // remote source again.
        if (newTwoStepAuthApply is Error) return Error(newTwoStepAuthApply.exception)

        refreshCache((newTwoStepAuthApply as Success<TwoStepAuthApply>).data)
        return Success(cachedTwoStepAuthApply)
    }

    /**
     * キャッシュを無効にする
     */
    override suspend fun refresh() {
        cacheIsDirty = true
    }

    /**
     * リモートからの取得を中止
     */
    override suspend fun cancel() {
        twoStepAuthApplyInfoRemoteDataSource.cancel()
    }

    /**
     * キャッシュも更新
     * @param twoStepAuthApply 二段階認証申請情報データ
     */
    private fun refreshCache(twoStepAuthApply: TwoStepAuthApply) {
        cachedTwoStepAuthApply = twoStepAuthApply
        cacheIsDirty = false
    }

}
