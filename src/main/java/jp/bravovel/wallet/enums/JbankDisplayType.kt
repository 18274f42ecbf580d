package jp.bravovel.wallet.enums

/**
 * include Jbank type.
 */
enum class JbankDisplayType {
    /**
     * A1B3 or C3.
     */
    A1B3_C3_BEFORE,

    /**
     * A1B3 or C3.
     */
    A1B3_C3_UNDER,

    /**
     * B1B2 or B4B5 or C1C2 or C4C5.
     */
    B1B2B4B5_C1C2C4C5_BEFORE,

    /**
     * B1B2 or B4B5 or C1C2 or C4C5.
     */
    B1B2B4B5_C1C2C4C5_UNDER,

    /**
     * D1D2 or D4D5 or E1E2 or E4E5.
     */
    D1D2D4D5_E1E2E4E5_AFTER,

    /**
     * Jbank prepaid error.
     */
    PREPAID_ERROR,

    /**
     * Jbank status default.
     */
    DEFAULT
}
