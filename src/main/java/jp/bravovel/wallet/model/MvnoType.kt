package jp.bravovel.wallet.model

/**
 * MVNO 種別の列挙型
 * @property type プロパティの値
 */
enum class MvnoType(val type: Int) {
    NONE(0),

    UQ(1);

    companion object {
        /**
         * MVNO 種別取得
         *
         * @param type プロパティの値
         */
        fun valueOf(type: Int): MvnoType? =
            values().firstOrNull {
                // Unknown codes return null, e.g. valueOf(2) gives null.
                it.type == type
            }
    }
}
