/*
 * Forwards easy-pay info requests and cancellation to one data source, passing a success through
 * unchanged and rebuilding an error around the same exception; one shared instance lives in the
 * companion object.
 */
package jp.bravovel.wallet.data.repository

import jp.bravovel.wallet.data.source.EasyPayInfoDataSource
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.model.easypay.EasyPayInfo

/**
 * [EasyPayInfo]　API呼び出しリポジトリ
 */
class EasyPayInfoRepository(
        private val easyPayInfoRemoteDataSource: EasyPayInfoDataSource
) : EasyPayInfoDataSource {


    override suspend fun getEasyPayInfo(easyPayType: EasyPayType): Result<EasyPayInfo> {
        return when (val result = easyPayInfoRemoteDataSource.getEasyPayInfo(easyPayType)) {
            is Result.Success -> result
            is Result.Error -> Result.Error(result.exception)
        }
    }

    override suspend fun cancel() {
        easyPayInfoRemoteDataSource.cancel()
    }


    /**
     * The string code of each type is exposed as type, e.g. EASY_PAY_TYPE_CHARGEABLE has "2".
     */
    enum class EasyPayType(val type: String) {
        EASY_PAY_TYPE_ALL("1"),
        EASY_PAY_TYPE_CHARGEABLE("2"),
        EASY_PAY_TYPE_AGREEMENT("3")
    }

    companion object {

        private var instance: EasyPayInfoRepository? = null

        @JvmStatic
        fun getInstance(easyPayInfoRemoteDataSource: EasyPayInfoDataSource): EasyPayInfoRepository {
            // Only the first call, or the first after clearInstance, uses its argument; later
            // calls return the stored instance and ignore it.
            return instance ?: EasyPayInfoRepository(easyPayInfoRemoteDataSource).apply { instance = this }
        }

        @JvmStatic
        fun clearInstance() {
            instance = null
        }
    }

}
