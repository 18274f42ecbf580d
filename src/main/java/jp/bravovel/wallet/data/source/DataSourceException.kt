/*
 * Open base exception for data-source failures; the message is optional and defaults to null.
 */
package jp.bravovel.wallet.data.source

open class DataSourceException(message: String? = null) : Exception(message)
