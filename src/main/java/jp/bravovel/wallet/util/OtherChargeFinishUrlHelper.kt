/*
 * Decides whether a URL that a screen is about to open is one of the charge completion pages, by
 * comparing it against URLs held in string resources. Each check returns true at the first match,
 * so the order of the checks does not change the result. A URL that matches none of them, or a
 * call without a context, yields false.
 */
package jp.bravovel.wallet.util

import android.content.Context

import jp.bravovel.wallet.R

/**
 * その他経由でのチャージ完了画面判定ヘルパークラス
 */
object OtherChargeFinishUrlHelper {

    /**
     * チャージ完了画面のURLであるか判定
     * @param context application context
     * @param url アクセスしようとしているURL
     * @return チャージ完了画面のURLである場合 true, そうでない場合 false
     */
    fun isFinishUrl(context: Context?, url: String): Boolean {
        // Without a context no resource can be read, so the answer defaults to false.
        context ?: return false
        // その他（金額指定）
        if (url.startsWith(context.getString(R.string.charge_finish_amount_url))) {
            return true
        }
        // その他（金額指定（AuCard））
        if (url.startsWith(context.getString(R.string.charge_finish_amount_aucard_url))) {
            return true
        }
        // その他（自行）
        if (url.startsWith(context.getString(R.string.charge_finish_self_bank_url))) {
            return true
        }
        // その他（自行（AuCard））
        if (url.startsWith(context.getString(R.string.charge_finish_self_bank_aucard_url))) {
            return true
        }
        // その他（ネットバンキング）
        if (url.startsWith(context.getString(R.string.charge_finish_self_bank_net_banking_url))) {
            return true
        }
        // その他（ポイント）
        if (url.startsWith(context.getString(R.string.charge_finish_point_url))) {
            return true
        }
        // その他（ポイント(AUCard)）
        if (url.startsWith(context.getString(R.string.charge_finish_point_aucard_url))) {
            return true
        }
        // その他（au WALLETカード）
        if (url.startsWith(context.getString(R.string.charge_finish_awccard))) {
            return true
        }
        // 自動チャージ設定/解除完了
        if (url.startsWith(context.getString(R.string.charge_finish_auto_setting))) {
            return true
        }
        if (url.startsWith(context.getString(R.string.charge_finish_auto_release))) {
            return true
        }
        // スマートローン完了画面のURL
        if (url == context.getString(R.string.charge_finish_smart_loan)) {
            return true
        }
        if (url == context.getString(R.string.charge_finish_smart_loan_slash)) {
            return true
        }
        // UQ支払い
        if (url.startsWith(context.getString(R.string.charge_finish_uq_url))) {
            return true
        }
        return false
    }
}
