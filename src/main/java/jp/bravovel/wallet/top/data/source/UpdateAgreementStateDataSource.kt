/*
 * Suspending contract that takes an Android Context and a list of AgreementInfo and returns a
 * nullable UpdateAgreementState wrapped in Result, alongside cancel and refresh.
 */
package jp.bravovel.wallet.top.data.source

import android.content.Context
import jp.bravovel.wallet.core.data.source.Result
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState

interface UpdateAgreementStateDataSource {

    suspend fun cancel()

    suspend fun refresh()

    suspend fun getUpdateAgreementState(
        context: Context,
        infoList: List<AgreementInfo>
    ): Result<UpdateAgreementState?>
}
