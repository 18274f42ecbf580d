/*
 * Declares parameterless suspending fetch, refresh and cancel operations for app version
 * information.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.VersionInfo

interface VersionInfoDataSource {
    suspend fun getVersionInfo(): Result<VersionInfo>
    suspend fun refreshVersionInfo()
    suspend fun cancel()
}
