/*
 * Declares the start and stop lifecycle calls every presenter implements.
 */
package jp.bravovel.wallet.core.presentation.base

interface BasePresenter {
    fun start()
    fun stop()
}
