/*
 * Suspending contract that yields PointConvertYen as a Result; unlike most sibling sources it has
 * cancel but no refresh.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.top.remote.api.model.PointConvertYen

interface PointConvertYenInfoDataSource {

    suspend fun cancel()

    suspend fun getPointConvertYen(): Result<PointConvertYen>
}
