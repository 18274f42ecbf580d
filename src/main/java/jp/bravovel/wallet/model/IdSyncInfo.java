/*
 * Carries a request type with an error code and message as a BaseParameter; all three start as
 * empty strings.
 */
package jp.bravovel.wallet.model;

public class IdSyncInfo extends BaseParameter {

    /**
     * The setters do not check for null, so a null from a caller replaces the empty-string
     * default, and readers cannot assume non-null after a set.
     */
    private String RequestType = "";
    private String ErrorCode = "";
    private String ErrorMessage = "";

    /**
     * インスタンスを取得します。
     *
     * @return IdSyncInfoクラスのインスタンス
     */
    public static IdSyncInfo newInstance() {
        // Returns a new object on each call; instances are never shared or cached.
        return new IdSyncInfo();
    }

    /**
     * 呼び出すリクエストの種別を示す値を取得します
     *
     * @return 呼び出すリクエストの種別を示す値
     */
    public String getRequestType() {
        return RequestType;
    }

    /**
     * 呼び出すリクエストの種別を示す値をセットします
     *
     * @param requestType 呼び出すリクエストの種別を示す値
     */
    public void setRequestType(String requestType) {
        this.RequestType = requestType;
    }

    /**
     * エラーコード値を取得します
     *
     * @return エラーコード値
     */
    public String getErrorCode() {
        return ErrorCode;
    }

    /**
     * エラーコード値をセットします
     *
     * @param errorCode エラーコード値
     */
    public void setErrorCode(String errorCode) {
        this.ErrorCode = errorCode;
    }

    /**
     * エラーメッセージを取得します
     *
     * @return エラーメッセージ
     */
    public String getErrorMessage() {
        return ErrorMessage;
    }

    /**
     * エラーメッセージをセットします
     *
     * @param errorMessage エラーメッセージ
     */
    public void setErrorMessage(String errorMessage) {
        this.ErrorMessage = errorMessage;
    }


}
