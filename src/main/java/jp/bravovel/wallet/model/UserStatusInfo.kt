/*
 * Holds a user's mutable login, card, member and bank statuses; a new instance starts as not
 * logged in, with no prepaid or credit card held.
 */
package jp.bravovel.wallet.model

import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.CreditCardType
import jp.bravovel.wallet.enums.CreditMemberType
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.LoginStatus
import jp.bravovel.wallet.enums.PrepaidCardStatus

/**
 * The fields are plain vars with no checks between them, so callers set each status on its own.
 */
class UserStatusInfo {
    // ログイン状態
    var loginStatus = LoginStatus.NO_LOGIN

    // プリペイドカード保有状態
    var prepaidCardStatus = PrepaidCardStatus.NO_HOLD

    // クレジットカード保有状態
    var creditCardStatus = CreditCardStatus.NO_HOLD

    // クレジットカードの分類
    var creditCardType = CreditCardType.REGULAR_CARD

    // クレジット会員種別
    var creditMemberType = CreditMemberType.BOOK_MEMBER_NOT_EXIST_FAMILY

    // auじぶん銀行状態
    var jbankStatus = JbankStatus.IDENTITY_UNCONFIRMED
}
