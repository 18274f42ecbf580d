/*
 * Suspending contract that fetches top-screen info for a RequestParameter as a nullable
 * SimpleInteger in Result; it offers cancel but no refresh.
 */
package jp.bravovel.wallet.top.data.source

import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.SimpleInteger

interface TopScreenInfoDataSource {

    suspend fun cancel()

    suspend fun getTopScreenInfo(requestParameter: RequestParameter): Result<SimpleInteger?>
}
