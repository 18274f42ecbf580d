/*
 * Declares a parameterless suspend fetch of OpoPushResultReport in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.model.OpoPushResultReport

interface OpoPushResultReportInfoDataSource {
    suspend fun getOpoPushResultReportInfo(): Result<OpoPushResultReport>
    suspend fun cancel()
}
