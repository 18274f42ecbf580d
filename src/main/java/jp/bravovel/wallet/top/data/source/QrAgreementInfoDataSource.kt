/*
 * Suspending contract that fetches QR agreement info for an agreement type string, needing an
 * Android Context; the Result payload may be null.
 */
package jp.bravovel.wallet.top.data.source

import android.content.Context
import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.qr.remote.model.response.QrAgreementInfo

interface QrAgreementInfoDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun getQrAgreementInfo(
        context: Context,
        agreementType: String
    ): Result<QrAgreementInfo?>
}
