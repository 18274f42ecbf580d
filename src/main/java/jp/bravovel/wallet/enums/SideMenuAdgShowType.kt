package jp.bravovel.wallet.enums

/**
 * Type codes run 0 to 3, and this file has no lookup by code.
 */
enum class SideMenuAdgShowType(val type: Int) {
    // デフォルトの状態
    DEFAULT(0),

    // 表示
    SHOW(1),

    // 更新しない
    NO_UPDATE(2),

    // 表示しない
    HIDE(3),
}
