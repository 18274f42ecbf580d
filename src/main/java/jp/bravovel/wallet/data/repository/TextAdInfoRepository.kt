/*
 * Caches text ads from a data source in a map keyed by textAdId, and keeps only ads whose
 * shouldShowTextAd() is true. getTextAdInfo returns a list copy of the cache while the cache is
 * non-empty and not dirty; otherwise it reloads through refreshCache. updateTextAdInfoClosedDate
 * stamps the ad, writes it to the source, then checks it again against the cache rules. One
 * instance is shared through getInstance.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.TextAdInfoDataSource
import jp.bravovel.wallet.db.entity.TextAdEntity
import jp.bravovel.wallet.util.DateUtil

class TextAdInfoRepository(
    private val textAdInfoCacheDataSource: TextAdInfoDataSource
) : TextAdInfoDataSource {

    /**
     * LinkedHashMap keeps the source order. A repeated textAdId keeps the first position but holds
     * the last entity.
     */
    private val cachedTextAds = LinkedHashMap<String, TextAdEntity>()
    private var cacheIsDirty: Boolean = false

    /**
     * テキスト広告情報を返却する
     * キャッシュが空でなく有効な場合はキャッシュを返し、それ以外はデータソースから取得してキャッシュを更新する
     */
    override suspend fun getTextAdInfo(): Result<List<TextAdEntity>> {
        // An empty cache always triggers a reload, so when no ad is shown, every call queries the
        // source.
        if (cachedTextAds.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedTextAds.values.toList())
        }

        when (val result = textAdInfoCacheDataSource.getTextAdInfo()) {
            is Result.Success -> refreshCache(result.data)
            is Result.Error -> return Result.Error(result.exception)
        }
        return Result.Success(cachedTextAds.values.toList())
    }

    override suspend fun updateTextAdInfoClosedDate(textAd: TextAdEntity) {
        // The entity is changed before both writes, so the source and the cache both see the new
        // yyyyMMdd closedDate.
        textAd.closedDate = DateUtil.getTimeTruncationDate().formatToString("yyyyMMdd")
        textAdInfoCacheDataSource.updateTextAdInfoClosedDate(textAd)
        // If the new closedDate makes shouldShowTextAd() false, the ad is removed from the cache.
        updateCache(textAd)
    }

    override suspend fun refreshTextAds() {
        cacheIsDirty = true
    }

    override suspend fun cancel() = textAdInfoCacheDataSource.cancel()

    private fun refreshCache(textAds: List<TextAdEntity>?) {
        // The cache is cleared even when the data is null; the dirty flag is then left unchanged.
        cachedTextAds.clear()
        if (textAds != null) {
            textAds.forEach {
                updateCache(it)
            }
            cacheIsDirty = false
        }
    }

    /**
     * 表示対象の広告のみキャッシュに保持する
     */
    private fun updateCache(textAd: TextAdEntity): TextAdEntity {
        // Loads and closed-date updates both use this rule, so a hidden ad never stays in the
        // cache.
        if (textAd.shouldShowTextAd()) {
            cachedTextAds[textAd.textAdId] = textAd
        } else {
            cachedTextAds.remove(textAd.textAdId)
        }
        return textAd
    }

    companion object {
        @JvmStatic
        private var instance: TextAdInfoRepository? = null

        @JvmStatic
        fun getInstance(textAdInfoCacheDataSource: TextAdInfoDataSource)
                : TextAdInfoRepository {
            return instance ?: TextAdInfoRepository(textAdInfoCacheDataSource).apply {
                instance = this
            }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }
}
