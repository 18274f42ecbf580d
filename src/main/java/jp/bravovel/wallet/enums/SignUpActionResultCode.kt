/*
 * Lists the result codes that decide what happens after a sign-up screen action; the codes are
 * numeric strings.
 */
package jp.bravovel.wallet.enums

/**
 * +P 新規会員登録 画面遷移 ActionResult ENUM
 */
enum class SignUpActionResultCode(val code: String) {

    CLOSE_DLG("1"),
    CLOSE_ACTIVITY("2"),
    CLOSE_OR_RETRY_DLG("3"),
    CLOSE_OR_RETRY_ACTIVITY("4"),
    OK_TRANS_ID_CREATE("5"),
    CLOSE_OR_NEXT_DLG("7777"),
    NEXT_REGISTRATION("8888"),
    NEXT_AU_ID_CREATE("8889"),
    RETRY_API("9999");

    companion object {
        /**
         * Returns the first entry whose code equals the input. Null or any unlisted code, such as
         * "6", falls back to CLOSE_DLG.
         */
        fun valueOfCode(code: String?): SignUpActionResultCode {
            values().firstOrNull { it.code == code
            }?.let {
                return it
            }

            // code値が定義外の場合は「閉じる」パターンで暫定対処
            return CLOSE_DLG
        }
    }
}
