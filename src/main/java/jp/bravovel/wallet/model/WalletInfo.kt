/*
 * Holds one user's wallet state and derives display decisions from it. Much of that work reads
 * userStatusCode, a digit string split one character per slot. The slots, in order, are user type,
 * identification type, managed-number flag, prepaid status, card issue type and bank cooperation
 * type. Other decisions combine those slots with mvnoType, the contract flags and the status
 * enums. Several also consult feature flags through ControlUrlInfoHelper, and nothing is cached,
 * so each call re-splits the code and fetches the control info again.
 */
package jp.bravovel.wallet.model

import android.os.Build
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.db.entity.SideMenuEntity
import jp.bravovel.wallet.enums.CreditCardContractStatus
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.enums.CreditCardType
import jp.bravovel.wallet.enums.CreditContent
import jp.bravovel.wallet.enums.CreditMemberType
import jp.bravovel.wallet.enums.JbankDisplayType
import jp.bravovel.wallet.enums.JbankStatus
import jp.bravovel.wallet.enums.PointStatus
import jp.bravovel.wallet.enums.PontaLink
import jp.bravovel.wallet.enums.PrepaidAreaContentUrl
import jp.bravovel.wallet.enums.PrepaidAreaDisplayContent
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.PrepaidContent
import jp.bravovel.wallet.model.jbank.JbankInfo
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.PrefUtil

class WalletInfo : BaseParameter() {

    /**
     * Holds six digits by default. Each slot is parsed with toInt, so every position must be a
     * decimal digit. The accessors for positions one to five index directly, so the code needs at
     * least six characters for all of them to work.
     */
    var userStatusCode: String = "000000"
    var auWalletMemberId: String = ""
    var wmMgPin: String = ""
    var prepaid: Prepaid = Prepaid()
    /**
     * The statuses start at ERROR until they are set. An ERROR pointStatus alone is enough for
     * getPrepaidAreaDisplayContent to drop the Ponta virtual card.
     */
    var pointStatus: PointStatus = PointStatus.ERROR
    var pontaLink: PontaLink = PontaLink.NOT_LINKED
    var creditCardStatus: CreditCardStatus = CreditCardStatus.ERROR
    var creditCardContractStatus: CreditCardContractStatus = CreditCardContractStatus.ERROR
    var userStageType: UserStageType? = null
    var crdSbt: CreditCardType = CreditCardType.REGULAR_CARD
    var tkiSday: String? = null
    var tkiSkg: Long = 0
    var tkiDispSday: String? = null
    var tkiDispSkg: Long = 0
    var tkiZenSday: String? = null
    var tkiZenSkg: Long = 0
    var tkiYtiSday: String? = null
    var tkiYtiSkg: Long = 0
    var hnnKzkHanKbn: CreditMemberType = CreditMemberType.BOOK_MEMBER_NOT_EXIST_FAMILY
    var csType: CsType? = null
    var pointValue: Long = 0L

    /**
     * Compared against MvnoType.UQ.type. A match excludes the user from both the open and au
     * classifications, whatever the first status digit says.
     */
    var mvnoType = 0

    /**
     * Read only together with pointStatus. Zero makes isPointUnusable true only while pointStatus
     * is NORMAL, and any other status returns false.
     */
    var pointUseable = 0
    var brdKrkMemSbt = 0

    var jbankInfo: JbankInfo = JbankInfo()

    /**
     * Defaults to false, so isOpenOrBbc holds for every user until this is set.
     */
    var userContractAu = false

    // サイドメニュー表示用識別子
    var prepaidSideMenu: List<SideMenuEntity>? = null

    // バッジ表示用日付
    var badgeDate: String = ""

    /**
     * 特別会員であるか
     */
    fun isCorporateUser(): Boolean =
        pointStatus == PointStatus.CORPORATE_USER || csType == CsType.CORPORATE

    /**
     * auウォレットステータスがERRORであるか
     */
    fun isPrepaidCardStatusError(): Boolean = prepaid.prepaidCardStatus == PrepaidCardStatus.ERROR

    /**
     * 開放ユーザかつプリペイドが非保持であるか
     */
    fun isOpenUserPrepaidNoHold(): Boolean = isOpenUser() && getPrepaidStatus() == PrepaidCardStatus.NO_HOLD

    /**
     * ポイント利用不可であるか
     */
    fun isPointUnusable(): Boolean = pointStatus == PointStatus.NORMAL && pointUseable == 0

    // ポイント
    /**
     * ポイントリンク完了判定(Ponta)
     */
    fun isPontaLinked(): Boolean = pontaLink == PontaLink.LINKED

    // クレジットカード
    /**
     * 判定：家族
     */
    fun isFamily(): Boolean = hnnKzkHanKbn == CreditMemberType.FAMILY_MEMBER

    /**
     * 判定：ゴールドカード
     */
    fun isGoldCard(): Boolean = crdSbt == CreditCardType.GOLD_CARD

    /**
     * 取得失敗以外の場合に更新
     */
    fun shouldUpdateBalance(): Boolean =
        // 取得失敗以外の場合に更新
        !(prepaid.prepaidCardStatus == PrepaidCardStatus.RESPONSE_LIMIT
                || prepaid.prepaidCardStatus == PrepaidCardStatus.ERROR)

    /**
     * Jバンクの表示が本人確認済みかどうか
     */
    fun shouldUpdateJbankBalance(): Boolean = jbankInfo.jbankStatus == JbankStatus.IDENTITY_CONFIRMED

    /**
     * 開放ユーザ
     */
    fun isOpenUser(): Boolean {
        // An empty code returns false here instead of throwing. UQ users are excluded even when
        // the first digit marks an open user.
        val userStatusCodes = getUserStatusCodes()
        return userStatusCodes.isNotEmpty() &&
                UserType.valueOf(userStatusCodes[0].toInt()) == UserType.OPEN_USER && !isUqUser()
    }

    /**
     * auユーザ
     */
    fun isAuUser(): Boolean {
        val userStatusCodes = getUserStatusCodes()
        return userStatusCodes.isNotEmpty() &&
                UserType.valueOf(userStatusCodes[0].toInt()) == UserType.AU_USER && !isUqUser()
    }

    /**
     * uqユーザ
     */
    fun isUqUser(): Boolean = mvnoType == MvnoType.UQ.type

    /**
     * ユーザ区分判別
     */
    val userType: UserType? get() =
        when {
            // Because isOpenUser and isAuUser both exclude UQ, a UQ user resolves to UQ_USER
            // whatever the first digit holds. Null comes back when the code is empty or the first
            // digit maps to neither type.
            isOpenUser() -> UserType.OPEN_USER
            isUqUser() -> UserType.UQ_USER
            isAuUser() -> UserType.AU_USER
            else -> null
        }

    /**
     * 本人確認区分(本人確認済みフラグ判定)
     */
    fun getIdentificationType(): IdentificationType? =
        IdentificationType.valueOf(getUserStatusCodes()[1].toInt())

    /**
     * 管理対象番号判別
     */
    fun hasWebMoneyManagedNumber(): Boolean =
        WebMoneyManagedNumberType.valueOf(getUserStatusCodes()[2].toInt()) == WebMoneyManagedNumberType.EXIST

    /**
     * プリペイド取引状態判別
     */
    fun getPrepaidStatus(): PrepaidCardStatus =
        PrepaidCardStatus.valueOf(getUserStatusCodes()[3].toInt())

    /**
     * カード発行状態判別
     */
    fun getCardIssueType(): CardIssueType? =
        CardIssueType.valueOf(getUserStatusCodes()[4].toInt())

    /**
     * Jバンクカード保持状態判別
     */
    fun getJbankCooperationType(): JbankCooperationType? =
        JbankCooperationType.valueOf(getUserStatusCodes()[5].toInt())

    /**
     * Builds the prepaid area tiles in three passes. First it picks a base list by user type,
     * dropping the Myna point tile unless its flag is on. Next it adds or removes the Ponta
     * virtual card. Last it strips invoice payment when that disable flag is on.
     */
    fun getPrepaidAreaDisplayContent(): List<PrepaidContent> {

        // Open and UQ users share the open-user lists; everyone else gets the au-user lists.
        val prepaidContentList =
            if (isOpenUser() || isUqUser()) {
                getOpenUserPrepaidAreaDisplayContent().enabledContents()
            } else {
                getAuUserPrepaidAreaDisplayContent().enabledContents()
            }

        // The Ponta virtual card is considered only for users with a csType other than null or
        // ERROR, who are not corporate, and whose point data did not fail. Everyone else has the
        // card removed.
        if (csType != null &&
            csType != CsType.ERROR &&
            !this.isCorporateUser() &&
            this.pointStatus != PointStatus.ERROR
        ) {
            val controlUrlInfoHelper = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
            // With the disable flag on, linked users lose the card. Otherwise it is appended at
            // the end if missing, except under prepaid USE_RESTRICTION, where a card already in
            // the list stays but none is added.
            if (controlUrlInfoHelper?.hasWhiteList("ponta_virtual_card_disable") == true && isPontaLinked()) {
                prepaidContentList.remove(PrepaidContent.PONTA_VIRTUAL_CARD)
            } else {
                if (!prepaidContentList.contains(PrepaidContent.PONTA_VIRTUAL_CARD)) {
                    if (getPrepaidStatus() != PrepaidCardStatus.USE_RESTRICTION) {
                        prepaidContentList.add(PrepaidContent.PONTA_VIRTUAL_CARD)
                    }
                }
            }
        } else {
            prepaidContentList.remove(PrepaidContent.PONTA_VIRTUAL_CARD)
        }

        // 請求書支払い対応
        if (ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())?.hasWhiteList("invoice_pay_disable_android") == true) {
            if (prepaidContentList.contains(PrepaidContent.INVOICE_PAY)) {
                // filter returns a new list, so this removal leaves the list built above
                // untouched.
                return prepaidContentList.filter { it != PrepaidContent.INVOICE_PAY }
            }
        }

        return prepaidContentList
    }

    // 事前審査表示判定
    fun isAllowedToShowSmartLoan(): Boolean = if (isCorporateUser()) {
        // Corporate users never see the pre-screening entry.
        false
    } else {
        // Only the ENTRY_CANCEL, CANCEL and ERROR contract statuses allow it; every other status
        // hides it.
        when (creditCardContractStatus) {
            CreditCardContractStatus.ENTRY_CANCEL,
            CreditCardContractStatus.CANCEL,
            CreditCardContractStatus.ERROR -> true
            else -> false
        }
    }

    // サイドメニュークレジット部分非表示判定
    fun shouldSkipSideMenuCreditSection(): Boolean =
        hasResultError() || isExcludedCreditUser()

    // ユーザー区分変更通知済み判定
    fun isChangedUserType(userType: UserType?): Boolean =
        userType != this.userType

    /**
     * True for open or UQ users, and also for au-type users whose userContractAu is false.
     */
    fun isOpenOrBbc(): Boolean = isOpenUser() || isUqUser() || !this.userContractAu

    /**
     * Shows the badge only when a badge date exists and differs from the date stored under
     * keyPointProgramBannerBadgeDate. An empty badgeDate always hides it.
     */
    fun shouldShowNotifyBadge() =
        badgeDate.isNotEmpty() &&
                badgeDate != PrefUtil.getSpValStr(
            WalletApplication.getInstance(),
            "keyPointProgramBannerBadgeDate"
        )

    // 対象外ユーザー 判定
    private fun isExcludedCreditUser(): Boolean =
        creditCardContractStatus == CreditCardContractStatus.OTHER ||
                creditCardStatus == CreditCardStatus.NOT_APPLY

    /**
     * USE_RESTRICTION wins first. After that, a managed number with prepaid IN_USE and no card
     * issuance request selects the au-user sign-up list; anything else gets the au default list.
     */
    private fun getAuUserPrepaidAreaDisplayContent() =
        if (getPrepaidStatus() == PrepaidCardStatus.USE_RESTRICTION) {
            PrepaidAreaDisplayContent.PAYMENT_USAGE_RESTRICTED.contents
        } else if (hasWebMoneyManagedNumber() &&
            getPrepaidStatus() == PrepaidCardStatus.IN_USE &&
            getIdentificationType() == IdentificationType.NO_REQUEST_FOR_CARD_ISSUANCE
        ) {
            PrepaidAreaDisplayContent.AU_USER_CARD_SIGN_UP.contents
        } else {
            PrepaidAreaDisplayContent.AU_USER_DEFAULT.contents
        }

    /**
     * Same decision order as the au-user variant, but it picks the open-user lists.
     */
    private fun getOpenUserPrepaidAreaDisplayContent(): MutableList<PrepaidContent> =
        if (getPrepaidStatus() == PrepaidCardStatus.USE_RESTRICTION) {
            PrepaidAreaDisplayContent.PAYMENT_USAGE_RESTRICTED.contents
        } else if (hasWebMoneyManagedNumber() &&
            getPrepaidStatus() == PrepaidCardStatus.IN_USE &&
            getIdentificationType() == IdentificationType.NO_REQUEST_FOR_CARD_ISSUANCE
        ) {
            PrepaidAreaDisplayContent.OPEN_USER_CARD_SIGN_UP.contents
        } else {
            PrepaidAreaDisplayContent.OPEN_USER_DEFAULT.contents
        }

    // プリペイド画面説明文用遷移先URL取得
    fun getPrepaidAreaContentUrl(): PrepaidAreaContentUrl {
        // Only users with a managed number and prepaid IN_USE get a specific URL; everyone else
        // gets DEFAULT. Without an issuance request, the bank cooperation digit decides; otherwise
        // the card-issue branch does.
        var contentUrl: PrepaidAreaContentUrl
        if (hasWebMoneyManagedNumber() &&
            getPrepaidStatus() == PrepaidCardStatus.IN_USE
        ) {
            contentUrl = if (getIdentificationType() == IdentificationType.NO_REQUEST_FOR_CARD_ISSUANCE) {
                getIdentificationTypeIssuanceRequestPrepaidUrl()
            } else {
                getCardIssueTypeNotDEFAULTPrepaidUrl()
            }
        } else {
            contentUrl = PrepaidAreaContentUrl.DEFAULT
        }
        return contentUrl
    }

    // 本人確認状態以外
    private fun getIdentificationTypeIssuanceRequestPrepaidUrl(): PrepaidAreaContentUrl =
        when (getJbankCooperationType()) {
            // Only BEFORE gets a URL that depends on user type. UNDER, AFTER, NO_HOLD or an
            // unmapped digit all get CARD_ISSUE_DEFAULT_APPLYING.
            JbankCooperationType.BEFORE -> {
                getJbankCooperationTypeBEFOREPrepaidUrl()
            }
            else -> {
                PrepaidAreaContentUrl.CARD_ISSUE_DEFAULT_APPLYING
            }
        }

    // BEFORE分岐
    private fun getJbankCooperationTypeBEFOREPrepaidUrl(): PrepaidAreaContentUrl =
        if (isOpenUser() || isUqUser()) {
            PrepaidAreaContentUrl.A1B3_BEFORE
        } else {
            // au-type users split on whether they hold an au contract, and those without one get
            // the BBC variant.
            if (this.userContractAu) {
                PrepaidAreaContentUrl.C3_BEFORE
            } else {
                PrepaidAreaContentUrl.C3_BEFORE_BBC
            }
        }

    // 無保持以外分岐
    private fun getCardIssueTypeNotDEFAULTPrepaidUrl(): PrepaidAreaContentUrl =
        when (getJbankCooperationType()) {
            // Open, UQ and non-contract users share one URL here, via isOpenOrBbc.
            JbankCooperationType.BEFORE ->
                if (isOpenOrBbc()) {
                    PrepaidAreaContentUrl.PREPAID_IN_USE_BEFORE_OPEN_BBC
                } else {
                    PrepaidAreaContentUrl.PREPAID_IN_USE_BEFORE
                }
            JbankCooperationType.UNDER ->
                PrepaidAreaContentUrl.PREPAID_IN_USE_APPLYING
            else -> {
                // AFTER / NO_HOLD
                PrepaidAreaContentUrl.DEFAULT
            }
        }

    /**
     * Maps prepaid status and the bank cooperation digit to a bank panel type. For example,
     * prepaid IN_USE with cooperation AFTER gives D1D2D4D5_E1E2E4E5_AFTER when the identification
     * type is anything but NO_REQUEST_FOR_CARD_ISSUANCE. The same pair with
     * NO_REQUEST_FOR_CARD_ISSUANCE falls to DEFAULT.
     */
    fun getJbankDisplayType() = run {
        when (getPrepaidStatus()) {
            PrepaidCardStatus.IN_USE -> {
                if (getIdentificationType() == IdentificationType.NO_REQUEST_FOR_CARD_ISSUANCE) {
                    when (getJbankCooperationType()) {
                        JbankCooperationType.BEFORE -> JbankDisplayType.A1B3_C3_BEFORE
                        JbankCooperationType.UNDER -> JbankDisplayType.A1B3_C3_UNDER
                        else -> JbankDisplayType.DEFAULT
                    }
                } else {
                    when (getJbankCooperationType()) {
                        JbankCooperationType.BEFORE -> JbankDisplayType.B1B2B4B5_C1C2C4C5_BEFORE
                        JbankCooperationType.UNDER -> JbankDisplayType.B1B2B4B5_C1C2C4C5_UNDER
                        JbankCooperationType.AFTER -> JbankDisplayType.D1D2D4D5_E1E2E4E5_AFTER
                        else -> JbankDisplayType.DEFAULT
                    }
                }
            }
            // Prepaid states other than IN_USE reuse the UNDER and AFTER panels from the issued
            // case. BEFORE and NO_HOLD show PREPAID_ERROR instead.
            PrepaidCardStatus.NO_HOLD,
            PrepaidCardStatus.APPLY,
            PrepaidCardStatus.FIRST_LOCK,
            PrepaidCardStatus.USE_RESTRICTION,
            PrepaidCardStatus.LOCK -> when (getJbankCooperationType()) {
                JbankCooperationType.BEFORE -> JbankDisplayType.PREPAID_ERROR
                JbankCooperationType.UNDER -> JbankDisplayType.B1B2B4B5_C1C2C4C5_UNDER
                JbankCooperationType.AFTER -> JbankDisplayType.D1D2D4D5_E1E2E4E5_AFTER
                JbankCooperationType.NO_HOLD -> JbankDisplayType.PREPAID_ERROR
                else -> JbankDisplayType.DEFAULT
            }
            else -> JbankDisplayType.DEFAULT
        }
    }

    // ステータスコードを1桁ずつに分割
    private fun getUserStatusCodes(): List<String> = userStatusCode.chunked(1)

    /**
     * With Myna point disabled, this filters into a new list. With it enabled, the receiver list
     * itself is returned, so the later add and remove calls act on that same list.
     */
    private fun MutableList<PrepaidContent>.enabledContents(): MutableList<PrepaidContent> =
        if (!shouldShowMynaPoint()) {
            this.removeMynaPointContent().toMutableList()
        } else {
            this
        }

    private fun List<PrepaidContent>.removeMynaPointContent() =
        this.filter {
            it != PrepaidContent.MYNA_POINT
        }

    /**
     * Myna point content is opt-in. Missing control info or a missing flag keeps it out of both
     * the prepaid and credit lists.
     */
    private fun shouldShowMynaPoint(): Boolean {
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
        return controlUrlInfo?.hasWhiteList("myna_point_enable") ?: false
    }

    fun isValidUserStageType(): Boolean {
        return this.userStageType != null && this.userStageType != UserStageType.ERROR
    }

    /**
     * Hidden for corporate users, or when neither csType nor userStageType has been set.
     */
    fun shouldHidePointProgram(): Boolean {
        return isCorporateUser() || (csType == null && userStageType == null)
    }

    fun shouldHideRecommend(): Boolean {
        // Shown only to PERSON users with a stage type other than null or ERROR, and only when
        // hasResultError from the base class is false.
        return CsType.PERSON != csType || !isValidUserStageType() || hasResultError()
    }

    /**
     * Requires Android 5.0 or later plus the au pay card flag for the user's own type. A user of
     * no resolved type never qualifies.
     */
    fun shouldShowAuPayCard(): Boolean {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && ((isAuUser() && hasWhiteList("au_pay_card_charge_enabled_au"))
                || (isOpenUser() && hasWhiteList("au_pay_card_charge_enabled_open"))
                || (isUqUser() && hasWhiteList("au_pay_card_charge_enabled_uq"))))
    }

    /**
     * The order is fixed: confirm, payment, usable amount and Raku pay, then the optional au pay
     * card, cashing, and the optional Myna point. Optional entries therefore keep their relative
     * positions.
     */
    fun getCreditCardContents(): List<CreditContent> =
        mutableListOf(
            CreditContent.CONFIRM,
            CreditContent.PAYMENT,
            CreditContent.USABLE_AMOUNT,
            CreditContent.RAKU_PAY
        ).apply {
            if (shouldShowAuPayCard()) {
                add(CreditContent.AU_PAY_CARD)
            }
            add(CreditContent.CASHING)
            if (shouldShowMynaPoint()) {
                add(CreditContent.MYNA_POINT)
            }
        }

    /**
     * Null control info counts as the flag being absent, so every caller gets a plain Boolean.
     */
    private fun hasWhiteList(key: String) =
        ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
            ?.hasWhiteList(key)
            ?: false

    // 例外判定データ
    companion object {
        const val JBANK_JSON_KEY_NOT_DEFINE = -9999999999L
    }
}
