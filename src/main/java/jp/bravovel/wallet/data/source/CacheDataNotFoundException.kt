/*
 * Signals a cache miss as a DataSourceException subtype with a fixed message.
 */
package jp.bravovel.wallet.data.source

class CacheDataNotFoundException : DataSourceException("Data not found in cache data source")
