/*
 * Gives a view a settable presenter of type parameter T.
 */
package jp.bravovel.wallet.core.presentation.base

interface BaseView<T> {
    var presenter: T
}
