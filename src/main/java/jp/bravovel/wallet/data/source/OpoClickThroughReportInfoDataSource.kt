/*
 * Declares a parameterless suspend fetch of OpoClickThroughReport in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.OpoClickThroughReport

interface OpoClickThroughReportInfoDataSource {
    suspend fun getOpoClickThroughReportInfo(): Result<OpoClickThroughReport>
    suspend fun cancel()
}
