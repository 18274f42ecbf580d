/*
 * Declares a suspend fetch of OPOInfo wrapped in Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.OPOInfo

interface AppPermissionOpoInfoDataSource {
    suspend fun getAppPermissionOpoInfo(): Result<OPOInfo>
    suspend fun cancel()
}
