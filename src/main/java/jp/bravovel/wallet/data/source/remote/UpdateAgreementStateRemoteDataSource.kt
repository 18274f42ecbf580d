package jp.bravovel.wallet.data.source.remote

import android.content.Context

import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.UpdateAgreementStateDataSource
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.UpdateAgreementStateLogic
import jp.bravovel.wallet.logic.param.UpdateAgreementStateParam
import jp.bravovel.wallet.qr.remote.model.AgreementInfo
import jp.bravovel.wallet.qr.remote.model.response.UpdateAgreementState
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends every given agreement as agreed, at the number code it carries, through
 * UpdateAgreementStateLogic. A null list sends nothing and the logic answers error 999.
 */
class UpdateAgreementStateRemoteDataSource private constructor() : UpdateAgreementStateDataSource {
    override suspend fun getUpdateAgreementState(
        context: Context,
        infoList: List<AgreementInfo?>?
    ): Result<UpdateAgreementState?> {
        return withContext(Dispatchers.Default) {
            val param = infoList?.let { list ->
                UpdateAgreementStateParam(list.filterNotNull().map {
                    UpdateAgreementStateParam.UpdateAgreement(
                        it.mAgreementCode,
                        it.mAgreementNumCode,
                        UpdateAgreementStateParam.AGREE
                    )
                })
            }
            (UpdateAgreementStateLogic(context, param).execute() as? UpdateAgreementState)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun refresh() {
        // Nothing is held here; the repository keeps the cached answer.
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.UPDATE_AGREEMENT_STATE)
    }

    companion object {

        private var instance: UpdateAgreementStateRemoteDataSource? = null

        @JvmStatic
        fun getInstance(): UpdateAgreementStateRemoteDataSource {
            return instance ?: run { UpdateAgreementStateRemoteDataSource().also { instance = it } }
        }
    }
}
