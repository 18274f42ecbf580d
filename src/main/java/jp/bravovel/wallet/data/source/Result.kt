/*
 * Wraps either a successful non-null value or a thrown error as one result.
 */
package jp.bravovel.wallet.data.source

sealed class Result<out T> {
    class Success<out T : Any>(val data: T): Result<T>()
    class Error(val exception: Throwable): Result<Nothing>()
}
