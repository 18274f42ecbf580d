/*
 * Decides whether the user's QR payment agreement counts as valid from timestamps, a version
 * string and a status string kept in preferences. A stored agreement date inside a 40-day window,
 * or a stored error date inside a 1-day window, makes auPayAgreement report VALID at once;
 * otherwise the stored status decides. Long.MIN_VALUE marks an unset date, and
 * setTermsLastAgreedAppVersion writes that marker back when the app version changes, so the next
 * check has to fall through to the status path.
 */
package jp.bravovel.wallet.qr.remote.model

import android.content.Context
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.util.AppVersionHelper
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.util.PrefUtil
import java.util.concurrent.TimeUnit

object AgreementModel {

    /**
     * QR決済規約有効期限日数
     */
    private const val QR_AGREEMENT_EXPIRATION_DATE = 40L

    /**
     * QR決済規約有効（通信異常発生）
     * 次回API実行日数
     */
    private const val QR_AGREEMENT_NEXT_CHECK_DATE = 1L

    /**
     * 規約有効期限（40日）チェック
     * ・True  : 有効期限を過ぎている
     * ・False : 有効期限を過ぎていない
     */
    fun isAgreementDateExpired(context: Context, time: Long): Boolean {
        val dayWindow: Long = TimeUnit.DAYS.toMillis(QR_AGREEMENT_EXPIRATION_DATE)
        val agreementDate: Long = QrPreferences.getQrAgreementDate(context)

        // An unset date (Long.MIN_VALUE) counts as expired. Example: agreed at t=0 with a
        // 3,456,000,000 ms window; time 3,456,000,000 is still valid, one ms later is expired.
        return (agreementDate <= Long.MIN_VALUE || time > agreementDate + dayWindow)
    }

    /**
     * 実行日チェック
     * ・True  : 次回APIチェック日を過ぎているか、最終日から現在までが1日以上
     * ・False : 次回APIチェック日を過ぎていない
     */
    fun isAgreementErrorNextCheck(context: Context, time: Long): Boolean {
        val dayWindow: Long = TimeUnit.DAYS.toMillis(QR_AGREEMENT_NEXT_CHECK_DATE)
        val agreementErrorDate: Long = QrPreferences.getQrAgreementErrorDate(context)

        // Same test with a 1-day window of 86,400,000 ms: an error recorded at t=0 keeps returning
        // false until time passes 86,400,000, and an unset error date returns true.
        return (agreementErrorDate <= Long.MIN_VALUE || time > agreementErrorDate + dayWindow)
    }

    /**
     * チェックアプリバージョン
     * ・True  : 最終バージョンと現在のバージョンが同じ
     * ・False : 最終バージョンと現在のバージョンが異なる
     */
    fun checkAppVersion(context: Context, appVer: String): Boolean {
        return appVer == QrPreferences.getQrAppVersion(context)
    }

    /**
     * 規約同意フロー初回チェック
     * ・True  : 規約同意日時が未設定（初回）
     * ・False : 初めてではない
     */
    fun isFirstConductByAgreementFlow(context: Context): Boolean {
        // Compares with the marker setTermsLastAgreedAppVersion writes, so any real stored date,
        // even an expired one, returns false.
        return (QrPreferences.getQrAgreementDate(context) == Long.MIN_VALUE)
    }

    /**
     * 規約同意判定
     * ・規約有効期限内、または通信異常発生時の次回チェック日前 : return VALID
     * ・ユーザの規約同意状態が"1"     : return VALID
     * ・ユーザの規約同意状態が空文字   : return ERROR
     * ・上記以外                     : return INVALID
     */
    fun auPayAgreement(): AuPayAgreement = when {
        isAgreedAuPayAgreement() || isAgreedProvisionalAuPayAgreement() -> AuPayAgreement.VALID
        else -> ppmQrAgreementStatus().let {
            when {
                it == "1" -> AuPayAgreement.VALID
                // Checked after "1", so only an empty status gives ERROR; any other value, such as
                // "0", gives INVALID.
                it.isEmpty() -> AuPayAgreement.ERROR
                else -> AuPayAgreement.INVALID
            }
        }
    }

    /**
     * 永続層の日時をリセット
     * 保持しているアプリバージョンと現在のアプリバージョンが異なる場合、
     * キャッシュをリフレッシュして最新の同意済みアプリバージョンを保持
     */
    fun setTermsLastAgreedAppVersion() {
        val context: Context = WalletApplication.getInstance()
        val currentAppVersion: String = AppVersionHelper.getVersionName()
        val prevAppVersion: String? = PrefUtil.getSpValStr(context, "ppmAppVersion")
        // Same version as last recorded: the stored dates are kept untouched.
        if (prevAppVersion == currentAppVersion) {
            return
        }

        // On a version change both QR dates are reset to Long.MIN_VALUE below, so
        // isFirstConductByAgreementFlow turns true and auPayAgreement can no longer return VALID
        // from the date windows.
        PrefUtil.removeSpKey(context, "ppmLastAgreementDate")

        // Storing the current version makes the next call return early at the check above.
        PrefUtil.putSpValStr(context, "ppmAppVersion", currentAppVersion)

        QrPreferences.putQrAgreementErrorDate(context, Long.MIN_VALUE)
        QrPreferences.putQrAgreementDate(context, Long.MIN_VALUE)
        QrPreferences.putQrAppVersion(context, currentAppVersion)
    }

    private fun isAgreedAuPayAgreement(): Boolean {
        val context: Context = WalletApplication.getInstance()
        return !isAgreementDateExpired(context, System.currentTimeMillis())
    }

    private fun isAgreedProvisionalAuPayAgreement(): Boolean {
        val context: Context = WalletApplication.getInstance()
        // True while less than a day has passed since the recorded error date, so a recent
        // communication error keeps the user treated as agreed for now.
        return !isAgreementErrorNextCheck(context, System.currentTimeMillis())
    }

    private fun ppmQrAgreementStatus() =
            PrefUtil.getSpValStr(WalletApplication.getInstance(), "keyPpmQrAgreementStatus")
}
