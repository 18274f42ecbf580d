/*
 * Declares a suspend fetch of QrUseStartInfo that needs an Android Context, plus cancel and
 * refresh.
 */
package jp.bravovel.wallet.data.source

import android.content.Context
import jp.bravovel.wallet.qr.remote.model.response.QrUseStartInfo

interface QrUseStartInfoDataSource {
    suspend fun getQrUseStartInfo(context: Context): Result<QrUseStartInfo>
    suspend fun cancel()
    suspend fun refresh()
}
