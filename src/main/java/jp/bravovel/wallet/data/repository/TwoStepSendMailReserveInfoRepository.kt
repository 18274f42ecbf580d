/*
 * Keeps the last two-step confirmation-mail reservation result in memory, and goes to the remote
 * data source only when that result's createDate is empty or refresh has set the dirty flag. The
 * request parameter is passed unchanged to the remote call. A successful remote result replaces
 * the cache and clears the flag. An Error is rebuilt from its exception and returned without
 * touching the cache. cancel is handed straight to the remote source and changes neither the cache
 * nor the flag.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.Result.Error
import jp.bravovel.wallet.data.source.Result.Success
import jp.bravovel.wallet.data.source.TwoStepSendMailReserveInfoDataSource
import jp.bravovel.wallet.data.source.remote.api.model.TwoStepSendMailReserve
import jp.bravovel.wallet.model.RequestParameter

/**
 * 二段階認証確認メール送信情報取得予約のRepositoryクラス
 */
class TwoStepSendMailReserveInfoRepository(private val twoStepSendMailReserveInfoRemoteDataSource: TwoStepSendMailReserveInfoDataSource) :
    TwoStepSendMailReserveInfoDataSource {

    companion object {
        /**
         * Created on the first getInstance call. The data source given at that point is kept until
         * clearInstance resets this to null.
         */
        private var sharedInstance: TwoStepSendMailReserveInfoRepository? = null
        @JvmStatic
        fun getInstance(twoStepSendMailReserveInfoRemoteDataSource: TwoStepSendMailReserveInfoDataSource): TwoStepSendMailReserveInfoRepository
                = sharedInstance ?: TwoStepSendMailReserveInfoRepository(twoStepSendMailReserveInfoRemoteDataSource).also {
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
     * キャッシュの二段階認証確認メール送信情報取得予約データ
     */
    private var cachedTwoStepSendMailReserve: TwoStepSendMailReserve = TwoStepSendMailReserve()

    /**
     * 二段階認証確認メール送信情報取得予約（Local & Remote）<br/>
     * ・Local<br/>
     *  ローカルで保持している二段階認証確認メール送信情報取得予約がある場合は、それを返す<br/>
     * ・Remote<br/>
     *  Localが空文字 または キャッシュが無効の場合、リモートから二段階認証確認メール送信情報取得予約を取得する<br/>
     *  取得に成功した場合、当該結果をローカルに保持する<br/>
     *  取得に失敗した場合、エラーを返す<br/>
     * @param requestParameter リクエストパラメータ
     * @return 結果（成功 or 失敗）
     */
    override suspend fun getTwoStepSendMailReserveInfo(
        requestParameter: RequestParameter
    ): Result<TwoStepSendMailReserve> {
        // Example: the cache is filled and refresh() has been called, so dirty is true and a
        // remote call is made. If it succeeds, refreshCache sets dirty to false and the next call
        // is served from memory.
        if (cachedTwoStepSendMailReserve.createDate.isNotEmpty() && !cacheIsDirty) {
            return Success(cachedTwoStepSendMailReserve)
        }

        val newTwoStepSendMailReserve = twoStepSendMailReserveInfoRemoteDataSource.getTwoStepSendMailReserveInfo(requestParameter)

        if (newTwoStepSendMailReserve is Error) return Error(newTwoStepSendMailReserve.exception)

        refreshCache((newTwoStepSendMailReserve as Success<TwoStepSendMailReserve>).data)
        return Success(cachedTwoStepSendMailReserve)
    }

    /**
     * キャッシュを無効にする
     */
    override suspend fun refresh() {
        // Leaves the cached value in place. It is replaced only when the next remote fetch
        // succeeds.
        cacheIsDirty = true
    }

    /**
     * リモートからの取得を中止
     */
    override suspend fun cancel() {
        twoStepSendMailReserveInfoRemoteDataSource.cancel()
    }

    /**
     * キャッシュも更新
     * @param twoStepSendMailReserve 二段階認証確認メール送信情報取得予約
     */
    private fun refreshCache(twoStepSendMailReserve: TwoStepSendMailReserve) {
        cachedTwoStepSendMailReserve = twoStepSendMailReserve
        cacheIsDirty = false
    }
}
