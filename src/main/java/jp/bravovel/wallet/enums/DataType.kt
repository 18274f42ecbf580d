package jp.bravovel.wallet.enums

/**
 * App data type.
 */
enum class DataType {
    /**
     * Reordering these entries changes their ordinal values and compareTo results.
     */
    OLD,

    NEW
}
