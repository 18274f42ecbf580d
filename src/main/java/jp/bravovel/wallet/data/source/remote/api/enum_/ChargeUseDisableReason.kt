/*
 * Pairs each charge-unavailable reason code from a response with two string resources, one for its
 * message and one for its explanatory link, so a screen can show both from a single constant. The
 * resource IDs come from the generated R class.
 */
package jp.bravovel.wallet.data.source.remote.api.enum_

import jp.bravovel.wallet.R

/**
 * チャージ利用不可理由コード
 */
enum class ChargeUseDisableReason(
    /** レスポンスコード */
    val code: String,
    /** メッセージ文言ID */
    val messageId: Int,
    /** 画面説明リンク文言ID */
    val urlId: Int
) {
    /**
     * Codes 001 through 010 each point to the message and link resources with the same number
     * suffix; keep the code, the message and the link in step when adding a reason.
     */
    CHARGE_ERROR_001(
        "001", R.string.charge_error_001,
        R.string.charge_label_condition_use_kantan_url_001
    ),
    CHARGE_ERROR_002(
        "002", R.string.charge_error_002,
        R.string.charge_label_condition_use_kantan_url_002
    ),
    CHARGE_ERROR_003(
        "003", R.string.charge_error_003,
        R.string.charge_label_condition_use_kantan_url_003
    ),
    CHARGE_ERROR_004(
        "004", R.string.charge_error_004,
        R.string.charge_label_condition_use_kantan_url_004
    ),
    CHARGE_ERROR_005(
        "005", R.string.charge_error_005,
        R.string.charge_label_condition_use_kantan_url_005
    ),
    CHARGE_ERROR_006(
        "006", R.string.charge_error_006,
        R.string.charge_label_condition_use_kantan_url_006
    ),
    CHARGE_ERROR_007(
        "007", R.string.charge_error_007,
        R.string.charge_label_condition_use_kantan_url_007
    ),
    CHARGE_ERROR_008(
        "008", R.string.charge_error_008,
        R.string.charge_label_condition_use_kantan_url_008
    ),
    CHARGE_ERROR_009(
        "009", R.string.charge_error_009,
        R.string.charge_label_condition_use_kantan_url_009
    ),
    CHARGE_ERROR_010(
        "010", R.string.charge_error_010,
        R.string.charge_label_condition_use_kantan_url_010
    ),
    /**
     * Holds an empty code instead of a numbered one, and pairs the network error message with the
     * generic link resource, not a numbered one.
     */
    CHARGE_ERROR_UNDEFINED("", R.string.charge_error_network, R.string.charge_label_condition_use_kantan_url_xxx)
}
