/*
 * Pairs each redirect state with an Android string resource ID rather than a literal URL, so
 * callers must resolve redirectUrlId through Resources or Context.getString to get the address.
 */
package jp.bravovel.wallet.enums

import jp.bravovel.wallet.R

/**
 * 遷移先URLの文字列リソースID。
 */
enum class JbankRedirectUrl constructor(val redirectUrlId: Int) {
    BEFORE_APPLYING_CARD_ISSUE_DEFAULT(R.string.au_pay_jigin_apply_url),

    /**
     * The _BBC entries use their own string resources, so editing the unsuffixed entry's URL
     * leaves them unchanged.
     */
    BEFORE_APPLYING_CARD_ISSUE_DEFAULT_OPEN_BBC(R.string.au_pay_jigin_apply_url_bbc),

    BEFORE_APPLYING_OPEN_BBC(R.string.soukin_application_url_bbc),

    BEFORE_LINK(R.string.au_pay_jigin_link),

    BEFORE_OPEN_ACCOUNT(R.string.au_pay_jigin_open_account),

    BEFORE_LINK_AU_USER(R.string.au_pay_jigin_link_for_au_user),

    BEFORE_OPEN_ACCOUNT_AU_USER(R.string.au_pay_jigin_open_account_for_au_user),

    UNDER_APPLYING_CARD_ISSUE_DEFAULT(R.string.au_pay_jigin_applying_url),

    BEFORE_APPLYING(R.string.jbank_identity_application_url),

    UNDER_APPLYING(R.string.jbank_identity_applying_url);
}
