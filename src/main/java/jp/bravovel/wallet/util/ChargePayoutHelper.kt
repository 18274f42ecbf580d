/*
 * Builds newline-joined bullet lists of charge and payout destinations for display, one of usable
 * options and one of unusable ones, and reports whether the SDK level permits browsing the loan
 * site. Both builders start from fixed entries and then add or insert entries based on an optional
 * WalletInfo and flags. With no WalletInfo, only the fixed entries and the flag-driven ATM entry
 * appear.
 */
package jp.bravovel.wallet.util

import android.os.Build
import jp.bravovel.wallet.model.WalletInfo

/**
 * チャージ・支払い設定関連のロジックをまとめたオブジェクト
 */
object ChargePayoutHelper {
    /**
     * SDK_INT ベースでスマートローンサイトを閲覧可能かチェックします。
     */
    fun canBrowseSmartLoanSite(): Boolean {
        // Returns true from API 19 (KITKAT) upward and false on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }

    /**
     * 「利用出来る」チャージ支払い先情報のテキストを作成
     *
     * @param walletInfo ウォレット情報
     * @return チャージ支払い可能な詳細情報
     */
    @JvmOverloads
    fun createEnabledDetailItemString(walletInfo: WalletInfo? = null, isLawsonAtmChargeEnabled: Boolean = true): String {
        val items = mutableListOf<String>().apply {
            add("・auじぶん銀行")
            add("・その他銀行")
            add("・Pontaポイント")
            if (isLawsonAtmChargeEnabled) {
                add("・ローソン銀行ATM")
            }
            add("・ローソン")
            add("・セブン銀行ATM")
            add("・auショップ")
            // The loan entry needs a non-null walletInfo that allows it, and it is always appended
            // last.
            if (null != walletInfo && walletInfo.isAllowedToShowSmartLoan()) {
                add("・au PAY スマートローン")
            }
        }
        return items.joinToString("\n")
    }

    /**
     * 「利用できない」チャージ支払い先情報のテキストを作成
     *
     * @param walletInfo ウォレット情報
     * @return チャージ支払いできない詳細情報
     */
    @JvmOverloads
    fun createDisabledDetailItemString(walletInfo: WalletInfo? = null): String {
        val items = mutableListOf<String>().apply {
            add("・クレジットカード")
            add("・au PAY チャージカード")
            if (null != walletInfo) {
                if (walletInfo.shouldShowAuPayCard()) {
                    // Inserted at index 0, ahead of the two fixed entries.
                    add(0, "・au PAY カード")
                }
                if (!walletInfo.isOpenUser()) {
                    // Also inserted at index 0 after the card check, so when both conditions hold
                    // this item comes first, the card entry second, then the two fixed items.
                    add(0, "・auかんたん決済")
                }
            }
        }
        return items.joinToString("\n")
    }
}
