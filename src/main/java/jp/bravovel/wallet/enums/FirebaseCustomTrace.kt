package jp.bravovel.wallet.enums

/**
 * firebase performance tracing call parameters
 */
enum class FirebaseCustomTrace constructor(val traceInstanceName: String) {
    // アプリ起動：HOME画面
    APP_START_HOME("[アプリ起動:HOME画面]"),

    // アプリ起動：auPAY画面（コード）
    SHORTCUT_APP_START_QR("[アプリ起動:auPAY画面（コード）]"),

    // 画面遷移：auPAY画面（コード）
    MOVE_FOOTER_TO_QR_CODE("[画面遷移:auPAY画面（コード）]"),

    // データ取得：HOME画面
    LOAD_TOP_SCREEN_INFO("[データ取得:HOME画面]"),

    // データ取得：auPAY画面（コード）
    LOAD_QR_INFO("[データ取得:auPAY画面（コード）]"),

    // BG復帰：HOME画面
    RETURN_BG_HOME("[BG復帰:HOME画面]"),

    // BG復帰：auPAY画面（コード）
    RETURN_BG_QR("[BG復帰:auPAY画面（コード）]"),

    // aSTログイン状態取得
    GET_AST_LOGIN_STATE("[aSTログイン状態取得]"),

    // aSTプッシュ設定
    SET_AST_PUSH("[aSTプッシュ設定]"),

    // aSTプッシュ登録
    SET_AST_PUSH_REGISTRATION("[aSTプッシュ登録]"),

    // aSTOPOトークン取得
    GET_AST_OPO_TOKEN("[aSTOPOトークン取得]")
}
