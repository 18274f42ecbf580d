/*
 * Declares a suspend fetch of EasyPayInfo selected by an EasyPayInfoRepository.EasyPayType,
 * wrapped in Result, plus cancel.
 */
package jp.bravovel.wallet.data.source

import jp.bravovel.wallet.data.repository.EasyPayInfoRepository
import jp.bravovel.wallet.model.easypay.EasyPayInfo

interface EasyPayInfoDataSource {
    suspend fun getEasyPayInfo(easyPayType: EasyPayInfoRepository.EasyPayType): Result<EasyPayInfo>
    suspend fun cancel()
}
