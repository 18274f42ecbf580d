/*
 * Pairs each prepaid-area case with two string resource ids, cardSignUpId and transId.
 */
package jp.bravovel.wallet.enums

import jp.bravovel.wallet.R

/**
 * KBアイコン連携
 */
enum class PrepaidAreaContentUrl (val cardSignUpId: Int, val transId: Int) {
    C3_BEFORE(R.string.au_prepaid_apply, R.string.transfer_branch1_apply),
    C3_BEFORE_BBC(R.string.au_prepaid_apply, R.string.transfer_branch1_apply_open_bbc),
    /**
     * A1B3_BEFORE alone uses prepaid_apply and CARD_ISSUE_DEFAULT_APPLYING alone uses
     * prepaid_applying for cardSignUpId; every other case uses au_prepaid_apply.
     */
    A1B3_BEFORE(R.string.prepaid_apply, R.string.transfer_branch1_apply_open_bbc),
    CARD_ISSUE_DEFAULT_APPLYING(R.string.prepaid_applying, R.string.transfer_branch1_applying),
    PREPAID_IN_USE_BEFORE(R.string.au_prepaid_apply, R.string.transfer_branch2_apply),
    PREPAID_IN_USE_BEFORE_OPEN_BBC(R.string.au_prepaid_apply, R.string.transfer_branch2_apply_open_bbc),
    PREPAID_IN_USE_APPLYING(R.string.au_prepaid_apply, R.string.transfer_branch2_applying),
    /**
     * DEFAULT holds the same two ids as C3_BEFORE.
     */
    DEFAULT(R.string.au_prepaid_apply, R.string.transfer_branch1_apply),

}
