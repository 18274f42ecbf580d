/*
 * Collects the query parameter names added to WebView URLs and the integer flags that select how a
 * WebView is started. The flags are the distinct values 0 to 4, so any code that branches on them
 * must use these exact numbers. The parameter strings mix camelCase and snake_case ("bu_flg").
 */
package jp.bravovel.wallet.constants;

public class WebRequestConst {

    /** WebViewのURLパラメータKey：ユーザステータスコード. */
    public static final String WEBVIEW_URL_PARAM_USER_STATUS_CODE = "userStatusCode";
    /** WebViewのURLパラメータKey：ステージ情報. */
    public static final String WEBVIEW_URL_PARAM_STAGE_INFO = "stageInfo";
    /** WebViewのURLパラメータKey：法人フラグ種別. */
    public static final String WEBVIEW_URL_PARAM_BU_FLG_INFO = "bu_flg";

    /** WEBVIEW 起動フラグ：vtkt未取得. */
    public static final int WEBVIEW_FLG_GET_VTKT = 0;
    /** WEBVIEW 起動フラグ：auIDログインリフレッシュ リダイレクトなし. */
    public static final int WEBVIEW_FLG_REFRESH_NO_REDIRECT = 1;
    /** WEBVIEW 起動フラグ：auIDログアウト. */
    public static final int WEBVIEW_FLG_LOGOUT = 2;
    /** WEBVIEW 起動フラグ：vtkt取得済み. */
    public static final int WEBVIEW_FLG_NEED_VTKT = 3;
    /** WEBVIEW 起動フラグ：vtktリフレッシュ. */
    public static final int WEBVIEW_FLG_REFRESH_VTKT = 4;
}
