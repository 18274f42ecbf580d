package jp.bravovel.wallet.core.data.source

/**
 * キャッシュにデータが存在しない場合の例外
 */
class CacheDataNotFoundException : DataSourceException("Data not found in cache data source")
