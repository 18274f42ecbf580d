/*
 * Receives the QR agreement check result from QrAgreementProcessPresenter and drives QrFragment:
 * it first hides the progress indicator, then, depending on the QrAgreementStatement, refreshes
 * the QR screen, shows an agreement dialog or hands off to VTKTHelper. Progress is hidden only
 * while the fragment is added, but the state branch runs regardless. Every path that shows an
 * agreement dialog cancels the Firebase QR traces first.
 */
package jp.bravovel.wallet.qr.ui.fragment

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.core.util.VTKTHelper
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.bravovel.wallet.qr.enums.QrAgreementStatement
import jp.bravovel.wallet.qr.presentation.QrAgreementProcessPresenter
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.LogoutStatusHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil

class QrAgreementCallback internal constructor(private val fragment: QrFragment) :
    QrAgreementProcessPresenter.QrAgreementProcessCallback {
    /**
     * {@inheritDoc}
     */
    override fun onAgreementStatement(agreementState: QrAgreementStatement) {
        // プログレス非表示
        LogUtil.d("qrAgreementProcessCallback onAgreementStatement() agreementState:$agreementState")
        if (fragment.isAdded) {
            // When the security_lock_using_for_au_pay preference is true, hiding is posted 300 ms
            // later on progressHandler instead of happening at once.
            if (PrefUtil.getSpValBoolean(fragment.appContext, "security_lock_using_for_au_pay")) {
                fragment.progressHandler.postDelayed({
                    fragment.updateProgressVisibility(
                        false
                    )
                }, (300).toLong())
            } else {
                fragment.updateProgressVisibility(false)
            }
        }
        // The else branch covers any other statement and does nothing.
        when (agreementState) {
            QrAgreementStatement.AGREED -> {
                // クレジット契約あり
                // オープンユーザ・UQユーザでプリペイド未保持の場合はオープン申込を表示
                if (fragment.qrPresenter.isOpenUser() || fragment.qrPresenter.isUqUser()) {
                    val prepaidInfo = fragment.prepaidInfo
                    // Only a non-null prepaidInfo whose status equals NO_HOLD diverts to the open
                    // application; a null prepaidInfo falls through to updateQr.
                    if (prepaidInfo != null
                        && prepaidInfo.prepaidCardStatus ==
                        PrepaidCardStatus.NO_HOLD.status) {
                        // Firebaseのトレースを止める
                        FirebasePerformanceHelper.cancelQrTraces()
                        // オープン申込を表示
                        fragment.showAgreementWithOpen()
                        // Returning here skips updateQr and the AGREED user profile send.
                        return
                    }
                }

                // QR画面を更新
                fragment.updateQr()

                // Userプロファイル送信
                ReproUtil.sendUserProfile(ReproUserProfileName.AGREED_QR_AGREEMENT, "有")
            }
            QrAgreementStatement.NON_AGREEMENT -> {
                LogUtil.d("qrAgreementProcessCallback onAgreementStatement() isResumed: " + fragment.isResumed)

                // Firebaseのトレースを止める
                FirebasePerformanceHelper.cancelQrTraces()

                // クレジット契約未契約
                fragment.showAgreementWithOpenOrAu()
            }
            QrAgreementStatement.ERROR -> {
                // Firebaseのトレースを止める
                FirebasePerformanceHelper.cancelQrTraces()

                // 契約ダイアログを表示するエラーの場合
                fragment.showAgreementWithOpenOrAu()
            }
            QrAgreementStatement.NEED_REFRESH_VTKT -> {
                LogUtil.d("NEED_REFRESH_VTKT")
                VTKTHelper.isVTKTEnabled(fragment.activity, 310)
            }
            QrAgreementStatement.FORCE_LOGOUT -> {
                LogUtil.d("FORCE_LOGOUT")
                // Records the logout status under this class's simple name and the enclosing
                // method's name, taken from an anonymous object's class (here
                // onAgreementStatement), before the VTKT call.
                LogoutStatusHelper.putLogoutStatus(
                    WalletApplication.getInstance(),
                    javaClass.simpleName,
                    object : Any() {}.javaClass.enclosingMethod?.name
                )
                VTKTHelper.isVTKTEnabled(fragment.activity, 320)
            }
            else -> {
            }
        }
    }
}
