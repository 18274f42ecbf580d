/*
 * Blocks the caller to fetch QR screen inquiry info from the repository and extracts the buFlg
 * field.
 */
package jp.bravovel.wallet.data.helper

import android.app.Application

import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.logic.param.QrScreenInquiryParam
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.qr.remote.model.response.QrScreenInquiryInfo

import kotlinx.coroutines.runBlocking

object QrScreenInquiryInfoHelper {

    /**
     * Null comes back when the request fails or when any of aumarketif, buContract or buFlg is
     * missing.
     */
    fun getBuFlg(applicationContext: Application): String? {

        // qr画面情報を取得
        return getQrScreenInquiryInfo(
            applicationContext,
            QrScreenInquiryParam(null, "1", "0", null, null, null)
        )?.aumarketif?.buContract?.buFlg
    }

    private fun getQrScreenInquiryInfo(
        applicationContext: Application,
        requestParameter: RequestParameter
    ): QrScreenInquiryInfo? {
        // runBlocking waits on the caller's thread for the repository call, so calling this from
        // the main thread stalls the UI.
        return runBlocking {
            val qrScreenInquiryInfoRepository =
                Injection.provideQrScreenInquiryInfoRepository(applicationContext)

            val result = qrScreenInquiryInfoRepository.getQrScreenInquiryInfo(
                requestParameter
            )

            // Any non-Success result becomes null, and the caller cannot tell an error apart from
            // absent data.
            return@runBlocking if (result is Result.Success) result.data else null
        }
    }
}
