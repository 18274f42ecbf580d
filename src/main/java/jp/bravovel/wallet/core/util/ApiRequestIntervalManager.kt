/*
 * Throttles five API calls. For each one it stores the last request time and reports whether more
 * than ten minutes have passed. Callers check shouldUpdate before a request and call update after
 * it. The timestamps live in this process-wide object, so they reset when the process restarts.
 */
package jp.bravovel.wallet.core.util

object ApiRequestIntervalManager {

    /**
     * 600000 ms.
     */
    private const val REQUEST_INTERVAL = 10L * 60L * 1000L /* 10 mins */

    /**
     * 0 means never requested, so the first check always passes.
     */
    private var lastTopScreenInfoRequestTime: Long = 0L
    private var lastPontaPointUseInfoRequestTime: Long = 0L
    private var lastUsageHistoryInfoRequestTime: Long = 0L
    private var lastAvailableShopRequestTime: Long = 0L
    private var lastIdSyncStatusRequestTime: Long = 0L

    /**
     * Resets only the top screen, Ponta point use and usage history timestamps. The ID sync
     * timestamp has its own reset method.
     */
    fun initialize() {
        lastTopScreenInfoRequestTime = 0L
        lastPontaPointUseInfoRequestTime = 0L
        lastUsageHistoryInfoRequestTime = 0L
    }

    // トップ画面情報取得API
    fun updateTopScreenInfoIntervalTime() {
        lastTopScreenInfoRequestTime = System.currentTimeMillis()
    }

    fun shouldUpdateTopScreenInfo(): Boolean {
        return isIntervalExceeded(lastTopScreenInfoRequestTime)
    }

    fun updatePontaPointUseInfoIntervalTime() {
        lastPontaPointUseInfoRequestTime = System.currentTimeMillis()
    }

    fun shouldUpdatePontaPointUseInfo(): Boolean {
        return isIntervalExceeded(lastPontaPointUseInfoRequestTime)
    }

    // 明細情報取得API
    fun updateUsageHistoryInfoIntervalTime() {
        lastUsageHistoryInfoRequestTime = System.currentTimeMillis()
    }

    // ID連携状況取得API
    fun updateGetIdSyncStatusIntervalTime() {
        lastIdSyncStatusRequestTime = System.currentTimeMillis()
    }

    fun initializeGetIdSyncStatusIntervalTime() {
        lastIdSyncStatusRequestTime = 0L
    }

    fun shouldUpdateUsageHistoryInfo(): Boolean {
        return isIntervalExceeded(lastUsageHistoryInfoRequestTime)
    }

    // 利用可能店舗一覧取得API
    fun updateAvailableShopIntervalTime() {
        lastAvailableShopRequestTime = System.currentTimeMillis()
    }

    fun shouldUpdateAvailableShop(): Boolean {
        return isIntervalExceeded(lastAvailableShopRequestTime)
    }

    fun shouldUpdateIdSyncStatus(): Boolean {
        return isIntervalExceeded(lastIdSyncStatusRequestTime)
    }

    private fun isIntervalExceeded(requestTime: Long): Boolean {
        // Strict: at exactly 600000 ms after an update this is false, and at 600001 ms it is true.
        // If the clock moves back, the difference goes negative and stays false until the clock
        // catches up.
        return REQUEST_INTERVAL < System.currentTimeMillis() - requestTime
    }
}
