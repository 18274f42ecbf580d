/*
 * Refreshes the token repository, then reads it, blocking the caller and returning the data or
 * null.
 */
package jp.bravovel.wallet.data.helper

import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.Result
import jp.bravovel.wallet.data.source.remote.api.model.MynaPointGetToken

import kotlinx.coroutines.runBlocking

object MynaPointGetTokenInfoHelper {
    fun getMynaPointGetTokenInfo(): MynaPointGetToken? = runBlocking {
        val mynaPointGetTokenInfoRepository =
            Injection.provideMynaPointGetTokenInfoRepository()
        // refresh completes before the read starts, because both run in sequence inside
        // runBlocking.
        mynaPointGetTokenInfoRepository.refresh()
        val result = mynaPointGetTokenInfoRepository.getMynaPointGetTokenInfo()
        // Any non-Success result yields null.
        return@runBlocking if (result is Result.Success) result.data else null
    }
}
