/*
 * Gives, for each user case, the ordered list of PrepaidContent items to show in the prepaid area.
 */
package jp.bravovel.wallet.enums

/**
 * KBアイコン連携
 */
enum class PrepaidAreaDisplayContent (val contents: MutableList<PrepaidContent>) {
    /**
     * Each list is mutable and belongs to a single enum constant, so any change made through
     * contents stays for every later reader of that constant.
     */
    OPEN_USER_CARD_SIGN_UP (mutableListOf(PrepaidContent.PAY, PrepaidContent.CARD_SIGN_UP, PrepaidContent.CHARGE, PrepaidContent.TRANS_DEPOSIT,
        PrepaidContent.HISTORY, PrepaidContent.INVOICE_PAY, PrepaidContent.MYNA_POINT, PrepaidContent.PONTA_VIRTUAL_CARD)),

    /**
     * Each _DEFAULT list equals its _CARD_SIGN_UP list minus CARD_SIGN_UP, and the OPEN_USER and
     * AU_USER lists are identical.
     */
    OPEN_USER_DEFAULT (mutableListOf(PrepaidContent.PAY, PrepaidContent.CHARGE, PrepaidContent.TRANS_DEPOSIT,
        PrepaidContent.HISTORY, PrepaidContent.INVOICE_PAY, PrepaidContent.MYNA_POINT, PrepaidContent.PONTA_VIRTUAL_CARD)),

    AU_USER_CARD_SIGN_UP (mutableListOf(PrepaidContent.PAY, PrepaidContent.CARD_SIGN_UP, PrepaidContent.CHARGE, PrepaidContent.TRANS_DEPOSIT,
        PrepaidContent.HISTORY, PrepaidContent.INVOICE_PAY, PrepaidContent.MYNA_POINT, PrepaidContent.PONTA_VIRTUAL_CARD)),

    AU_USER_DEFAULT (mutableListOf(PrepaidContent.PAY, PrepaidContent.CHARGE, PrepaidContent.TRANS_DEPOSIT,
        PrepaidContent.HISTORY, PrepaidContent.INVOICE_PAY, PrepaidContent.MYNA_POINT, PrepaidContent.PONTA_VIRTUAL_CARD)),

    /**
     * Only this case uses DEPOSIT instead of TRANS_DEPOSIT, and it keeps just four items.
     */
    PAYMENT_USAGE_RESTRICTED (mutableListOf(PrepaidContent.PAY, PrepaidContent.CHARGE, PrepaidContent.DEPOSIT, PrepaidContent.HISTORY))

}
