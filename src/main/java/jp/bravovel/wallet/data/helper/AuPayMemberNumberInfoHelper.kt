/*
 * Fetches the wallet info from the repository and hands the au wallet member id to a
 * caller-supplied callback.
 */
package jp.bravovel.wallet.data.helper

import android.app.Application

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.data.source.WalletInfoDataSource
import jp.bravovel.wallet.model.WalletInfo

import kotlinx.coroutines.runBlocking

object AuPayMemberNumberInfoHelper {

    fun getAuPayMemberNumberInfo(callback: AuPayMemberNumberInfoCallback<String?>) {
        // runBlocking blocks the calling thread until the repository call inside returns.
        runBlocking {
            val walletInfo = Injection.provideWalletInfoRepository(
                WalletApplication.getInstance() as Application
            )

            // Both the progress and the finish notifications forward the member id, so the
            // callback may run more than once with possibly different values.
            walletInfo.getWalletInfo(object :
                WalletInfoDataSource.WalletInfoProgressCallback<WalletInfo> {
                override fun progressUpdate(result: WalletInfo) {
                    callback.loadAuPayMemberNumberInfo(
                        result.auWalletMemberId
                    )
                }
            }, object : WalletInfoDataSource.WalletInfoFinishedCallback<WalletInfo> {
                override fun onFinish(result: WalletInfo) {
                    callback.loadAuPayMemberNumberInfo(
                        result.auWalletMemberId
                    )
                }
            })
        }
    }

    /**
     * T is the type of the member id handed over; here it is a nullable String.
     */
    interface AuPayMemberNumberInfoCallback<T> {
        fun loadAuPayMemberNumberInfo(result: T)
    }
}
