package jp.bravovel.wallet.data.helper

import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken

import kotlinx.coroutines.runBlocking

object MynaPointGetTokenInfoHelper {
    /**
     * Blocks the caller; refresh runs before the read, and any non-success Result becomes null.
     */
    fun getMynaPointGetTokenInfo(): MynaPointGetToken? = runBlocking {
        val provideMynaPointGetTokenInfoRepository =
            Injection.provideMynaPointGetTokenInfoRepository()
        provideMynaPointGetTokenInfoRepository.refresh()
        val result = provideMynaPointGetTokenInfoRepository.getMynaPointGetTokenInfo()
        return@runBlocking if (result is Result.Success) result.data else null
    }
}
