/*
 * Signals missing remote data as a DataSourceException subtype with a fixed message.
 */
package jp.bravovel.wallet.data.source

class RemoteDataNotFoundException : DataSourceException("Data not found in remote data source")
