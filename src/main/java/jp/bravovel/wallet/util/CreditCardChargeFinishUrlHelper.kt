/*
 * Tells whether a loaded URL is one of the credit charge completion pages, by prefix matching it
 * against URL strings held in resources.
 */
package jp.bravovel.wallet.util

import android.content.Context

import jp.bravovel.wallet.R

/*クレジットチャージ終了url判定処理*/
object CreditCardChargeFinishUrlHelper {

    fun isFinishUrl(context: Context?, url: String): Boolean {
        // A null context gives false, because every prefix comes from a string resource.
        context ?: return false
        return when {
            // This is a prefix match, so a query string or extra path after the stored URL still
            // counts as a finish page.
            url.startsWith(context.getString(R.string.charge_finish_credit_url)) || //クレジットチャージ完了画面URL
                    url.startsWith(context.getString(R.string.charge_finish_credit_url_jelly_bean)) || //JB用クレジットチャージ完了画面URL
                    url.startsWith(context.getString(R.string.charge_finish_credit_url_aucard)) -> true //auカードクレジットチャージ完了画面URL
                    url.startsWith(context.getString(R.string.charge_finish_au_pay_card_url)) -> true //au PAYカードチャージ完了画面URL

            else -> false
        }
    }
}
