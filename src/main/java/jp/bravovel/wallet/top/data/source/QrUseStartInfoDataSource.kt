/*
 * Suspending contract that fetches QR use-start info using an Android Context, returning a
 * nullable payload inside Result, with cancel and refresh.
 */
package jp.bravovel.wallet.top.data.source

import android.content.Context
import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo

interface QrUseStartInfoDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun getQrUseStartInfo(context: Context): Result<QrUseStartInfo?>
}
