/*
 * Holds the QR payment module's fixed values as compile-time constants on one object. These
 * include two small enums that pair each entry with a wire value, numeric error codes 1 to 12,
 * result-code and flag strings, whitelist key names, sizes and limits, and screen request codes
 * 1000 to 1008. Nothing here is computed or changed at run time, so behaviour depends only on how
 * callers compare against these values. Several constants share a literal such as "0" or "1", so a
 * value read from elsewhere cannot by itself tell which of them it was meant to match.
 */
package jp.bravovel.wallet.qr.common

/**
 * Every const val here is inlined into the code that uses it, so a changed value reaches callers
 * only once they are recompiled. The error codes 1 to 12 and the request codes 1000 to 1008 have
 * no repeats within their own range, so a new one needs a number not already taken there.
 */
object QrCodeDefinitionConstants {

    /**
     * 支払タイプ.
     */
    enum class PaymentType(val value: String) {
        /** CPM払い */
        CPM("CPM"),

        /** MPM払い */
        MPM("MPM")
    }

    /**
     * カメラファインダーの高さ.
     */
    const val CAMERA_FINDER_HEIGHT = 27

    /**
     * タブレット時のファインダーの高さ.
     */
    const val CAMERA_FINDER_HEIGHT_FOR_TABLET = 43

    /**
     * QRコードのエラーコード(想定外)
     */
    const val ERROR_QR_PUBLIC = 1

    /**
     * QRコードのエラーコード(未保有→チャージを促す(申込促す))
     */
    const val ERROR_QR_PREPAID_STATUS_NO_HOLD = 2

    /**
     * QRコードのエラーコード(申込中／初引抜API未引抜→申込状況表示)
     */
    const val ERROR_QR_PREPAID_STATUS_APPLY_OR_FIRST_LOCK = 3

    /**
     * QRコードのエラーコード(利用停止(ロック)して、意図的に停止)
     */
    const val ERROR_QR_PREPAID_STATUS_LOCK = 4

    /**
     * QRコードのエラーコード(法人ユーザ)
     */
    const val ERROR_QR_PREPAID_STATUS_CORPORATE_USER = 5

    /**
     * QRコードのエラーコード(画像タイムアウト・画像無効)
     */
    const val ERROR_BARCODE_EXPIRED = 6

    /**
     * QRコードのエラーコード(ロック・停止)
     */
    const val ERROR_SECURITY_LOCKED = 7

    /**
     * QRコードのエラーコード(薬事アラート同意後にQR同意されていない事。)
     */
    const val ERROR_QR_NOT_AGREEMENT = 8

    /**
     * QRコードのエラーコード(QRの規約同意後に薬事アラート、その他の同意ができていない事)
     */
    const val ERROR_QR_AGREEMENT = 9

    /**
     * QRコードのエラーコード(カメラ未許可)
     */
    const val ERROR_QR_NOT_PERMISSION_CAMERA = 10

    /**
     * QRコードのエラーコード(QR読み取り不可)
     */
    const val ERROR_QR_READ = 11

    /**
     * QRコードのエラーコード(ミニアプリ-一定時間内にタップできなかったためタイムアウト)
     */
    const val ERROR_MINI_SERVICE_TIME_OUT = 12

    /**
     * USER_STATUS_CODE_OPEN_HEAD.
     */
    const val USER_STATUS_CODE_OPEN_HEAD = "0"

    /**
     * 初引抜API.
     */
    const val INITIALIZE_READ_COUNT = 1

    /**
     * RESULT_SUCCESS_QCH11000.
     */
    const val RESULT_SUCCESS_QCH11000 = "QCH11000"

    /**
     * RESULT_SUCCESS_QCH10000.
     */
    const val RESULT_SUCCESS_QCH10000 = "QCH10000"

    /**
     * RESULT_SUCCESS.
     */
    const val RESULT_SUCCESS_ZERO = "0"

    /**
     * RESULT_SUCCESS_ZERO5.
     */
    const val RESULT_SUCCESS_ZERO5 = "00000"

    /**
     * RESULT_SUCCESS_10.
     */
    const val RESULT_SUCCESS_10 = "10"

    /**
     * 失敗回数制限.
     */
    const val RESULT_FLOW_LIMIT = "70"

    /**
     * バリア―QR/バーコードリーダから読み取りコード/表示ボタン押下.
     */
    const val READING_CODE_OR_SHOW_DUMMY = 0

    /**
     * TOPからのQR読取データ.
     */
    const val QUICHE_SETTLEMENT_INFO_PARAM_ID = "QrSettlementInfo"

    /**
     * 請求書支払の判断用フラグ.
     */
    const val RESULT_IS_INVOICE_PAY_TRUE = "1"

    /**
     * 電子請求書支払無効ホワイトリスト.
     */
    const val WHITELIST_URL_OF_DISABLE_INVOICE_PAY = "invoice_pay_disable_android"

    /**
     * 使用済みクーポンID保持上限ホワイトリスト名.
     */
    const val WHITELIST_USED_COUPON_ID_CACHE_LIMIT = "used_coupon_id_cache_limit"

    /**
     * 使用済みクーポンID保持上限.
     */
    const val USED_COUPON_ID_DEFAULT_CACHE_LIMIT = 30

    /** MPM支払状態.
     * ON
     */
    const val ON = "1"

    /** MPM支払状態.
     * OFF
     */
    const val OFF = "0"

    /**
     * マスタのソース名
     */
    const val PAYMENT_TYPE_ID = "PaymentType"

    /**
     * 手数料を非表示にする値.
     */
    const val VALUE_TO_GONE_FOR_HANDLING_CHARGE = 0


    /**
     * Mode flag kept as a string; it is the same literal as ON and RESULT_IS_INVOICE_PAY_TRUE, so
     * a plain string comparison against any of them gives the same answer.
     */
    const val MODE_ERROR = "1"

    /**
     * Counterpart of MODE_ERROR; it shares the literal "0" with OFF, RESULT_SUCCESS_ZERO and
     * USER_STATUS_CODE_OPEN_HEAD, while RESULT_SUCCESS_ZERO5 is a different string and does not
     * match it.
     */
    const val MODE_NORMAL = "0"

    /**
     * 支払額が欠けてる場合
     */
    const val ILLEGAL_PREPAID = "¥---"

    /**
     * 最大支払額の桁数
     */
    const val MAX_PREPAID_LENGTH = 8

    /**
     * mask_balance
     */
    const val MASK_BALANCE = "---"

    /**
     * Android設定画面.
     */
    const val REQUEST_CODE_ANDROID_SETTING = 1000

    /**
     * デバイスロック設定画面.
     */
    const val REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1001

    /**
     * QR利用規約から設定画面へ遷移.
     */
    const val REQUEST_CODE_QR_AGREEMENT = 1002

    /**
     *  QRクーポン.
     */
    const val REQUEST_CODE_QR_COUPON = 1003

    /**
     *  QRキャンペーンリスト.
     */
    const val REQUEST_CODE_QR_CAMPAIGN = 1004

    /**
     *  QRPAT終了遷移.
     */
    const val REQUEST_CODE_QR_PAT_FINISH = 1005

    /**
     *  QRガチャ.
     */
    const val REQUEST_CODE_QR_GACHA = 1006

    /**
     *  ミニアプリ（Web）戻る.
     */
    const val REQUEST_CODE_MINI_BROWSER_BACK = 1007


    /**
     *  キャッシュ削除用ホワイトリスト
     */
    const val QR_CACHE_ENABLED_WHITE_LIST_URL = "qrcode_all_cache_enabled"

    /** 請求書バーコードをチェックしてリトライするかの回数. */
    const val INVOICE_BARCODE_CHECK_COUNT = 3

    /**
     * 解約・供給ホールド後の機種変更.
     */
    const val REQUEST_CODE_QR_AGREEMENT_OPEN_USER = 1008

    /**
     * ホワイトリスト：QR最大支払額と内容取得URL.
     */
    const val QR_PAY_MAX_VALUE_WHITE_LIST_KEY = "paymaxvalue"

    /**
     * ホワイトリスト：QRショートカットの一時的な使用停止.
     */
    const val QR_SHORTCUT_DISABLED_WHITE_LIST_URL = "qr_shortcut_disabled"

    /**
     * ホワイトリスト：クーポン領域制御のURL
     */
    const val QR_COUPON_AREA_WHITE_LIST_URL = "coupon_area_search_enbled"

    /**
     * 使用済みクーポンを一時的に保持しておく時間(秒).
     */
    const val COUPON_COUNT_CACHE_LIMIT_SEC = 150L

    /**
     * QR画面起動アクション
     * @param value 値
     */
    enum class InvoicePayPortalActionResult(val value: Int) {
        /** QRリーダー起動.  */
        MOVE_QR_READ(10),

        /** 結果一覧画面.  */
        MOVE_HISTORY(20);

    }
}
