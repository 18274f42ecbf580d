/*
 * Declares a suspending agreement-state update that takes an Android context and a nullable list
 * of nullable agreements, yielding a nullable result.
 */
package jp.bravovel.wallet.data.source

import android.content.Context

import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState

interface UpdateAgreementStateDataSource {
    suspend fun getUpdateAgreementState(context: Context, infoList: List<AgreementInfo?>?): Result<UpdateAgreementState?>
    suspend fun refresh()
    suspend fun cancel()
}
