package jp.bravovel.wallet.core.data.source

/**
 * リモートにデータが存在しない場合の例外
 */
class RemoteDataNotFoundException : DataSourceException("Data not found in remote data source")
