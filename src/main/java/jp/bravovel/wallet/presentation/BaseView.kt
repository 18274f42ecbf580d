/*
 * Lets a view hold the presenter of type T that drives it.
 */
package jp.bravovel.wallet.presentation

interface BaseView<T> {
    var presenter: T
}
