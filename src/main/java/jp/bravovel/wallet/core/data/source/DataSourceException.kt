package jp.bravovel.wallet.core.data.source

/**
 * DataSource全般の例外
 */
open class DataSourceException(message: String? = null) : Exception(message)
