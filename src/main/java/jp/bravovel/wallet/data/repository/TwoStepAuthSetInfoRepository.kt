/*
 * Caches two-step auth registration and release info in memory, and fetches it from the remote
 * data source when the cached value has an empty createDate or refresh has marked it dirty.
 * getTwoStepAuthSetInfo takes no parameters, so one cached value answers every caller of the
 * shared instance. Only a Success from the remote source overwrites the cache and resets the dirty
 * flag. An Error is passed on with its exception.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.Result.Error
import jp.bravovel.wallet.data.source.Result.Success
import jp.bravovel.wallet.data.source.TwoStepAuthSetInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepAuthSet

/**
 * 二段階認証登録・解除情報取得のRepositoryクラス
 */
class TwoStepAuthSetInfoRepository(private val twoStepAuthSetInfoRemoteDataSource: TwoStepAuthSetInfoDataSource) :
    TwoStepAuthSetInfoDataSource {

    companion object {
        /**
         * Shared across callers. clearInstance discards it along with its cache, so the next
         * getInstance builds a new repository that starts from the default cache value.
         */
        private var sharedInstance: TwoStepAuthSetInfoRepository? = null
        @JvmStatic
        fun getInstance(twoStepAuthSetInfoRemoteDataSource: TwoStepAuthSetInfoDataSource): TwoStepAuthSetInfoRepository
                = sharedInstance ?: TwoStepAuthSetInfoRepository(twoStepAuthSetInfoRemoteDataSource).also {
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
     * キャッシュの二段階認証登録・解除情報データ
     */
    private var cachedTwoStepAuthSet: TwoStepAuthSet = TwoStepAuthSet()

    /**
     * 二段階認証登録・解除情報取得（Local & Remote）<br/>
     * ・Local<br/>
     *  ローカルで保持している二段階認証登録・解除情報がある場合は、それを返す<br/>
     * ・Remote<br/>
     *  Localが空文字 または キャッシュが無効の場合、リモートから二段階認証登録・解除情報を取得する<br/>
     *  取得に成功した場合、当該結果をローカルに保持する<br/>
     *  取得に失敗した場合、エラーを返す<br/>
     * @return 結果（成功 or 失敗）
     */
    override suspend fun getTwoStepAuthSetInfo(): Result<TwoStepAuthSet> {
        if (cachedTwoStepAuthSet.createDate.isNotEmpty() && !cacheIsDirty) {
            return Success(cachedTwoStepAuthSet)
        }

        val newTwoStepAuthSet = twoStepAuthSetInfoRemoteDataSource.getTwoStepAuthSetInfo()

        if (newTwoStepAuthSet is Error) return Error(newTwoStepAuthSet.exception)

        // The cast holds because an Error has already returned above. refreshCache runs before the
        // return, so the returned data and the cache are the same object.
        refreshCache((newTwoStepAuthSet as Success<TwoStepAuthSet>).data)
        return Success(cachedTwoStepAuthSet)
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
        twoStepAuthSetInfoRemoteDataSource.cancel()
    }

    /**
     * キャッシュも更新
     * @param twoStepAuthSet 二段階認証登録・解除情報データ
     */
    private fun refreshCache(twoStepAuthSet: TwoStepAuthSet) {
        cachedTwoStepAuthSet = twoStepAuthSet
        cacheIsDirty = false
    }

}
