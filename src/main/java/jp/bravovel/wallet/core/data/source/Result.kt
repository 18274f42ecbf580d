/*
 * Wraps a repository or data source outcome as data or a Throwable.
 */
package jp.bravovel.wallet.core.data.source

/**
 * 成功と失敗ケースを用いた、リポジトリやデータソースからの結果のラッパー
 */
sealed class Result<out T> {

    class Success<out T>(val data: T) : Result<T>()
    class Error(val exception: Throwable) : Result<Nothing>()

}
