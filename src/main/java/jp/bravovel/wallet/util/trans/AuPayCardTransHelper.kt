/*
 * Chooses a charge or application web page for card-based charging and opens it through
 * WebViewBrowserTransHelper.startWebViewActivity, passing a URL string resource, the caller's
 * gaCategory and an action constant. The wallet's credit card status picks the page family:
 * charge, apply, recommendation or other. For the charge and apply families, the user type then
 * picks the variant. When walletInfo is null, the charge pages are used with the error action, so
 * the three known user types still get a page.
 */
package jp.bravovel.wallet.util.trans

import android.content.Context
import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.GaFbConstants.Action
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.model.UserType
import jp.bravovel.wallet.model.WalletInfo

/**
 * AuPayCard画面遷移用ユーティリティクラス
 */
object AuPayCardTransHelper {

    /**
     * AuPayカードによるチャージWebViewを開く。
     *
     * @param context コンテキスト
     * @param userType ユーザータイプ
     * @param walletInfo ウォレットInfo
     * @param gaCategory カテゴリー
     */
    fun startWebViewActivity(context: Context?, userType: UserType, walletInfo: WalletInfo?, gaCategory: GaFbConstants.Category? = null) {
        // A null walletInfo does not return early: it goes to the else branch, which treats the
        // user like an IN_USE card holder but records a different action.
        if (walletInfo != null) {
            when (walletInfo.creditCardStatus) {
                // In IN_USE, the three user types share one action constant and differ only in the
                // URL resource; any other user type opens nothing.
                CreditCardStatus.IN_USE -> {
                    when (userType) {
                        UserType.AU_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_charge_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_CHARGE)
                        UserType.OPEN_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_charge_open_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_CHARGE)
                        UserType.UQ_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_charge_uq_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_CHARGE)
                        else -> {
                        }
                    }
                }
                // Both NO_HOLD states open the apply page; unlike IN_USE, each user type has its
                // own action constant, e.g. OPEN_USER pairs au_pay_apply_open_url with
                // PREPAID_CHARGE_AU_PAY_APPLY_OPEN.
                CreditCardStatus.NO_HOLD, CreditCardStatus.NO_HOLD_NEGATIVE -> {
                    when (userType) {
                        UserType.AU_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_apply_au_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_APPLY_AU)
                        UserType.OPEN_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_apply_open_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_APPLY_OPEN)
                        UserType.UQ_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_apply_uq_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_APPLY_UQ)
                        else -> {
                        }
                    }
                }
                // NOT_APPLY ignores userType, so every user type, including those the branches
                // above skip, gets the same recommendation page.
                CreditCardStatus.NOT_APPLY -> {
                    // 申込勧奨
                    WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_other_charge_recommend_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_OTHER_CHARGE_RECOMMEND)
                }
                else -> {
                    // その他の状態
                    WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_other_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_OTHER)
                }
            }
        } else {
            // WalletInfoの取得に失敗した場合は申込済みと同じフローにする
            when (userType) {
                // This when is a statement without else, so a user type other than these three
                // opens nothing on this fallback path.
                UserType.AU_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_charge_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_ERROR)
                UserType.OPEN_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_charge_open_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_ERROR)
                UserType.UQ_USER -> WebViewBrowserTransHelper.startWebViewActivity(context, R.string.au_pay_charge_uq_url, gaCategory, Action.PREPAID_CHARGE_AU_PAY_ERROR)
            }

        }
    }
}
