/*
 * Declares a parameterless suspend fetch of PointConvertYen in a Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen

interface PointConvertYenInfoDataSource {
   suspend fun getPointConvertYen(): Result<PointConvertYen>
   suspend fun cancel()
}
