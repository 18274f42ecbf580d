/*
 * Lifecycle contract for presenters: start() begins their work and stop() ends it.
 */
package jp.bravovel.wallet.presentation

interface BasePresenter {
    fun start()
    fun stop()
}
