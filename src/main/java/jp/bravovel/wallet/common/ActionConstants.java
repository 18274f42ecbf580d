/*
 * Collects shared constants for action results. These are an int error category naming the failing
 * service, string result codes per server, agreement states and account types, version-up levels,
 * and the int status codes carried in response data. Server codes are Strings, so values such as
 * 000000 and 001010 keep their leading zeros, which would be lost if they were held as ints.
 */
package jp.bravovel.wallet.common;

/**
 * 共通アクション定数
 *
 */
public final class ActionConstants {

    /**
     * アクションのエラー区分定数
     *
     */
    public static class ErrorType {
        /**
         * The categories run from 0 to 5 without gaps.
         */
        public static final int POINT_ERROR = 0; //ポイントエラー
        public static final int WALLET_ERROR = 1; //auWalletのエラー
        public static final int CARD_ERROR = 2; //カードのエラー
        public static final int TICKET_ERROR = 3; //チケットのエラー
        public static final int CREDIT_ERROR = 4; //クレジットのエラー
        public static final int BRULEE_ERROR = 5; //ブリュレのエラー
    }

    /**
     * 共通サーバーエラー定数
     *
     */
    public static class CommonServerError {

        /**
         * A success from the refresh API comes back as NEW_SUCCESS, 000000, not this LTTE code, so
         * the success check depends on which API answered.
         */
        public static final String SUCCESS = "LTTE00000";  // リクエスト成功
        public static final String NEW_SUCCESS = "000000"; // リフレッシュ API 成功

        /**
         * The 4605xx codes concern QR reading; 460508 means the code was valid but read outside
         * the service hours.
         */
        public static final String READ_QR_INVALID = "460507";  // 無効の QR コード
        public static final String READ_QR_MINI_SERVICE_TIME_OUT = "460508";// mini サービス時間外

        public static final String TIME_INVALID = "001010";  // 上流システム接続失敗

        /**
         * The 4906xx codes are QR read failures; there is no constant for 490603.
         */
        public static final String READ_INVALID_QR_NO_ITEM = "490601"; // 有効な表示項目がない
        public static final String READ_INVALID_QR_DIFFERENT_TYPES = "490602"; // QRコードの種別の不一致
        public static final String READ_INVALID_QR_DIGIT_VIOLATION = "490604"; // QRコード読み込み時に桁数バリデーションNG
        //QRレスポンスコード 勘定系エラー
        public static final String READ_INVALID_QR = "490607";

        /**
         * These two codes mirror each other: each reports a code from the other store read while
         * the scanner is set to one store's mode.
         */
        public static final String READ_SEVEN_QR_INVALID_IN_LAWSON = "490671";  // QRローソンモードで、セブンコードを読込場合
        public static final String READ_LAWSON_QR_INVALID_IN_SEVEN = "490672";  // QRセブンモードで、ローソンコードを読込場合

        /**
         * This code carries a letter prefix, unlike the numeric QR codes above.
         */
        public static final String ACCESS_TOKEN_EXPIRED = "HNY31014";  // アクセストークン有効期限切れ

    }

    /**
     * ポイントサーバーエラー定数
     *
     */
    public static class PointServerError {

        /**
         * Both point codes share the PUD prefix; only 100000 means success.
         */
        public static final String POINT_SUCCESS = "PUD100000"; //成功
        public static final String POINT_UNUSEABLE = "PUD430015";//利用不可
    }

    /**
     * ブリュレサーバーエラー定数
     *
     */
    public static class MedibaServerError {

        /**
         * This server has only a success code defined; anything else is not matched by a constant
         * here.
         */
        public static final String MEDIBA_SUCCESS = "WAL000000"; //成功
    }

    /**
     * 同意状態
     *
     */
    public static class AgreementStatus {
        /**
         * These are lowercase strings, so a state value must match exactly, including case.
         */
        public static final String AGREED = "agreed";   /* 同意済み */
        public static final String DISAGREED = "disagreed";  /* 破棄済み */
        public static final String NONE = "none"; /* 未操作 */
        public static final String BAD = "bad"; /* システム異常 */
    }

    /**
     * アカウントタイプ
     *
     */
    public static class AgreementType {
        /**
         * The type chooses which account's agreement, wallet or ID sync, is handled.
         */
        public static final int WALLET = 0;   // auWallet
        public static final int ID_SYNC = 1;  // auID
    }

    /**
     * 同意書バージョンアップ定数
     *
     */
    public static class AgreementVersionUp {

        // 非ログインの場合
        public static final int BEFORELOGIN = 3;

        /**
         * Values 0 to 2 grade a logged-in user's agreement state, while BEFORELOGIN at 3 stands
         * apart for the logged-out case.
         */
        public static final int NEWVERSION = 2;                                          //同意書、新バージョンあり
        public static final int OLDVERSION = 1;                                           //同意書、旧バージョンあり
        public static final int NOAPPROVAL = 0;                                          //同意書、未同意
    }


    /**
     * バージョンアップ定数
     *
     */
    public static class AppVersionUp {
        /**
         * The numbers do not rank urgency: forced is 1, optional 2 and recommended 3, so comparing
         * by size misorders them.
         */
        public static final int FORCE = 1;                                               //バージョンアップ、強制
        public static final int AVAILABLE = 2;                                               //バージョンアップ、任意
        public static final int RECOMMENDATION = 3;                                               //バージョンアップ、推奨
        public static final int UNKNOWN = 0;                                               // 不明
    }

    /**
     * ResponseDataの状態コード
     *
     */
    public static class ResultCode {
        /**
         * The codes group by hundreds: 0 is success, 100 no data, 200 timeout, 300s the login
         * state, 400 bad parameters and 999 a system error.
         */
        public static final int SUCCESS = 0;                                              //サーバー処理が成功
        public static final int TIMEOUT = 200;                                               //タイムアウト
        public static final int NODATA = 100;                                               //no data
        public static final int FORCELOGOUT = 320;                                               //強制的にLogout
        /**
         * Unlike 320, which ends the session, 310 asks the caller to refresh the VTKT and then
         * send the same request again.
         */
        public static final int NEEDREFRESHVTKT = 310;                                               //VTKTをリフレッシュしてから、再度連打
        public static final int NOLOGIN = 300;                                              //未ログイン
        public static final int PARAMERROR = 400;                                               //パラメータが渡されてない
        public static final int SYSTEMERROR = 999;                                               //処理中にシステムエラー発生
    }
}
