/*
 * Serves footer badge lists from an in-memory map that sits in front of a cache data source and a
 * remote data source. A read returns the map when it is filled and not dirty. Otherwise it reads
 * the cache source. When the map is dirty, or the cache read fails, it fetches from the remote
 * source, stores that result in the cache source, then reads the cache source again to rebuild the
 * map. Opened badges are kept out of the map. Marking a badge opened drops it from the map and
 * passes the flag on to the cache source.
 */
package jp.bravovel.wallet.data.repository

import androidx.annotation.VisibleForTesting
import jp.bravovel.wallet.core.data.source.CacheDataNotFoundException
import jp.bravovel.wallet.core.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.data.source.FooterBadgeInfoDataSource
import jp.bravovel.wallet.db.entity.FooterBadgeEntity
import jp.bravovel.wallet.db.entity.FooterBadgeOpenedFlg

class FooterBadgeInfoRepository @VisibleForTesting constructor(
    private val footerBadgeInfoRemoteDataSource: FooterBadgeInfoDataSource,
    private val footerBadgeInfoCacheDataSource: FooterBadgeInfoDataSource
) : FooterBadgeInfoDataSource {

    companion object {

        private var instance: FooterBadgeInfoRepository? = null

        @JvmStatic
        fun getInstance(
            footerBadgeInfoRemoteDataSource: FooterBadgeInfoDataSource,
            footerBadgeInfoCacheDataSource: FooterBadgeInfoDataSource
        ): FooterBadgeInfoRepository {
            // Once an instance exists, later arguments are ignored; call clearInstance first to
            // use other data sources.
            if (instance == null) {
                instance = FooterBadgeInfoRepository(
                    footerBadgeInfoRemoteDataSource,
                    footerBadgeInfoCacheDataSource
                )
            }
            return instance!!
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }

    }

    /**
     * Set only by refreshFooterBadgeInfo and cleared only when refreshCache gets a non-null list.
     */
    private var cacheIsDirty = false
    /**
     * Keyed by footerBadgeId, in the order of the list last passed to refreshCache.
     */
    private var cachedFooterBadges: LinkedHashMap<String, FooterBadgeEntity> = LinkedHashMap()

    override suspend fun getFooterBadgeInfo(): Result<List<FooterBadgeEntity>> {
        // キャッシュを探す。なければ取得して表示
        if (cachedFooterBadges.isNotEmpty() && !cacheIsDirty) {
            return Result.Success(cachedFooterBadges.values.toList())
        }

        // 取得したデータが変更されている場合、リモートから取得して表示
        if (cacheIsDirty) {
            return getFooterBadgeInfoFromRemoteDataSource()
        }

        // cache dsから取得
        val cacheResult = footerBadgeInfoCacheDataSource.getFooterBadgeInfo()
        return when (cacheResult) {
            is Result.Success -> {
                // mapを更新
                refreshCache(cacheResult.data)
                Result.Success(cachedFooterBadges.values.toList())
            }
            is Result.Error -> {
                // cache dsから取得できない場合、リモートから取得して表示
                getFooterBadgeInfoFromRemoteDataSource()
            }
        }
    }

    override suspend fun updateFooterBadgeInfoOpenedFlg(badgeId: Int) {
        // The map holds no opened badges, so only loaded, unopened badges are ever forwarded.
        if (cachedFooterBadges.isEmpty()) return

        // Matches on badgeId although the map is keyed by footerBadgeId; the first match in map
        // order wins.
        val footerBadge = cachedFooterBadges.values.toList().firstOrNull {
            it.badgeId == badgeId
        }
        footerBadge?.apply {
            // The entity itself is changed, so lists returned earlier that hold it also show
            // OPENED.
            openedFlg = FooterBadgeOpenedFlg.OPENED.flg
            cachedFooterBadges.remove(this.footerBadgeId)
            footerBadgeInfoCacheDataSource.updateFooterBadgeInfoOpenedFlg(badgeId)
        }
    }

    /**
     * The list is unused; this only forces the next getFooterBadgeInfo to go remote.
     */
    override suspend fun refreshFooterBadgeInfo(footerBadges: List<FooterBadgeEntity>?) {
        cacheIsDirty = true
    }

    override suspend fun cancel() {
        footerBadgeInfoRemoteDataSource.cancel()
    }

    @VisibleForTesting
    private suspend fun getFooterBadgeInfoFromRemoteDataSource(): Result<List<FooterBadgeEntity>> {
        // リモートから取得
        val remoteResult = footerBadgeInfoRemoteDataSource.getFooterBadgeInfo()
        // Any remote failure becomes RemoteDataNotFoundException, so the original cause is not
        // passed on.
        if (remoteResult !is Result.Success) {
            return Result.Error(RemoteDataNotFoundException())
        }

        // リモートから受け取ったInfoをcache dsに格納
        footerBadgeInfoCacheDataSource.refreshFooterBadgeInfo(remoteResult.data)

        // cache dsから取得し表示
        val cacheResult = footerBadgeInfoCacheDataSource.getFooterBadgeInfo()
        return when (cacheResult) {
            is Result.Success -> {
                // mapを更新
                refreshCache(cacheResult.data)
                Result.Success(cachedFooterBadges.values.toList())
            }
            is Result.Error -> {
                Result.Error(CacheDataNotFoundException())
            }
        }
    }

    @VisibleForTesting
    private fun refreshCache(footerBadges: List<FooterBadgeEntity>?) {
        // A null list still empties the map but leaves the dirty flag as it was.
        cachedFooterBadges.clear()
        if (footerBadges != null) {
            footerBadges.forEach { footerBadge ->
                updateCache(footerBadge)
            }
            cacheIsDirty = false
        }
    }

    @VisibleForTesting
    private fun updateCache(footerBadge: FooterBadgeEntity): FooterBadgeEntity {
        // Example: for a list with unopened A then opened B, only A is kept; the remove also drops
        // an earlier entry that shares B's id.
        if (footerBadge.openedFlg == FooterBadgeOpenedFlg.OPENED.flg) {
            cachedFooterBadges.remove(footerBadge.footerBadgeId)
        } else {
            cachedFooterBadges[footerBadge.footerBadgeId] = footerBadge
        }
        return footerBadge
    }

}
