/*
 * Logout reasons, each carrying its Japanese label as value.
 */
package jp.bravovel.wallet.enums

/**
 * auIDログアウト理由
 */
enum class AuidLogoutReason(val value: String) {
    /**
     * 圏外
     */
    NET_ERROR("圏外"),

    /**
     * WebView初期化エラー
     */
    WEB_INIT("WebView初期化エラー"),

    /**
     * Url未指定
     */
    URL_NOT_SET("Url未指定"),

    /**
     * ページ内でエラー
     */
    PAGE_ERROR("ページ内でエラー"),

    /**
     * ASTエラー
     */
    AST_ERROR("ASTエラー"),

    /**
     * バックキー中断
     */
    BACK_KEY("バックキー中断"),

    /**
     * COCOA制限
     */
    COCOA_LIMIT("COCOA制限"),

    /**
     * 予期しないエラー
     */
    UNEXPECTED_ERROR("予期しないエラー"),

    /**
     * その他
     */
    OTHER("その他");

    companion object {
        /**
         * Matches on the label text, not the constant name: "圏外" gives NET_ERROR, while unmatched
         * text, including an English constant name, gives OTHER.
         */
        fun valueOf(value: String)
            = values().firstOrNull { it.value == value } ?: OTHER
    }
}
