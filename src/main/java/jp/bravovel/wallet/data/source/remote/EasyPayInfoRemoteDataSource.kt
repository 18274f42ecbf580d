package jp.bravovel.wallet.data.source.remote

import android.app.Application

import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.data.source.EasyPayInfoDataSource
import jp.bravovel.wallet.data.source.RemoteDataNotFoundException
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag
import jp.bravovel.wallet.logic.GetEasyPayLogic
import jp.bravovel.wallet.model.easypay.EasyPayInfo
import jp.bravovel.wallet.util.OkHttpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs GetEasyPayLogic and hands its answer to the repository. A missing answer becomes
 * Error(RemoteDataNotFoundException); error codes inside an answer stay in its resultCode.
 */
class EasyPayInfoRemoteDataSource private constructor(val context: Application) : EasyPayInfoDataSource {
    override suspend fun getEasyPayInfo(easyPayType: EasyPayInfoRepository.EasyPayType): Result<EasyPayInfo> {
        return withContext(Dispatchers.Default) {
            (GetEasyPayLogic(context).execute(easyPayType) as? EasyPayInfo)?.let {
                Result.Success(it)
            } ?: run {
                Result.Error(RemoteDataNotFoundException())
            }
        }
    }

    override suspend fun cancel() {
        OkHttpUtil.cancelCallWithTag(ApiRequestTag.EASY_PAY)
    }

    companion object {

        private var instance: EasyPayInfoRemoteDataSource? = null

        @JvmStatic
        fun getInstance(context: Application): EasyPayInfoRemoteDataSource {
            return instance ?: run { EasyPayInfoRemoteDataSource(context).also { instance = it } }
        }
    }
}
