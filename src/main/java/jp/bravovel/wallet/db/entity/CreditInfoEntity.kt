/*
 * Holds credit card member data as immutable values; unset numbers default to -1, strings to null,
 * and hnnKzkHanKbn to the BOOK_MEMBER_NOT_EXIST_FAMILY type.
 */
package jp.bravovel.wallet.db.entity

import androidx.annotation.Keep
import jp.bravovel.wallet.enums.CreditMemberType

/**
 * The backing field of updateDate is marked transient, so serializers that honor that modifier
 * leave it out.
 */
@Keep
class CreditInfoEntity(
    val creditCardStatus: Int = -1,
    val tkiZenSday: String? = null,
    val tkiZenSkg: Long = -1,
    val tkiSday: String? = null,
    val tkiSkg: Long = -1,
    val tkiYtiSday: String? = null,
    val tkiYtiSkg: Long = -1,
    val tkiDispSday: String? = null,
    val tkiDispSkg: Long = -1,
    val brdKrkMemSbt: Int = -1,
    val brdSbt: Int = -1,
    val crdSbt: String? = null,
    val hnnKzkHanKbn: Int = CreditMemberType.BOOK_MEMBER_NOT_EXIST_FAMILY.type,
    @Transient
    val updateDate: Long = -1L
)
