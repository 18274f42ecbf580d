/*
 * Combines two stored agreement flags into one status, reading one from general preferences and
 * one from QR preferences, and returns "1" when either is "1", otherwise "0".
 */
package jp.bravovel.wallet.util

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.qr.cache.QrPreferences

/**
 * auPay 規約状態チェック
 */
object AuPayAgreementStatusHelper {

    /**
     * settings.status 取得.
     *
     * @return PPMQRCode 規約同意ステータス
     */
    fun getStatus(): String {
        val ppm = PrefUtil.getSpValStr(WalletApplication.getInstance(), "keyPpmQrAgreementStatus")
        val qr = QrPreferences.getQrAgreementStatus(WalletApplication.getInstance())
        LogUtil.d("AuPayAgreementStatusHelper#getStatus: $ppm $qr")

        // Either source being "1" is enough, and any other pair of values, such as "0" and "0",
        // gives "0".
        val usePayStatus = if (ppm == "1" || qr == "1") "1" else "0"
        LogUtil.d("usePayStatus: $usePayStatus")
        return usePayStatus
    }
}
