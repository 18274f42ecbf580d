package jp.bravovel.wallet.model;

/**
 * All fields start as empty strings, so an unset field reads "" rather than null. The setters
 * still accept null.
 */
public class OPOInfo extends BaseParameter {

    private String Ver = "";
    /**
     * Status and Code are separate strings, and neither value is interpreted here.
     */
    private String Status = "";
    private String Code = "";
    private String Message = "";
    /**
     * The access token is held as a plain String field like the others.
     */
    private String AccessToken = "";

    /**
     * インスタンスを取得します。
     *
     * @return OPOInfoクラスのインスタンス
     */
    public static OPOInfo newInstance() {
        return new OPOInfo();
    }

    /**
     * バージョン値を取得します
     *
     * @return バージョン値
     */
    public String getVer() {
        return Ver;
    }

    /**
     * バージョン値をセットします
     *
     * @param ver バージョン値
     */
    public void setVer(final String ver) {
        this.Ver = ver;
    }

    /**
     * ステータス値を取得します
     *
     * @return ステータス値
     */
    public String getStatus() {
        return Status;
    }

    /**
     * ステータス値をセットします
     *
     * @param status ステータス値
     */
    public void setStatus(final String status) {
        this.Status = status;
    }

    /**
     * エラーコードの値を取得します
     *
     * @return エラーコード値
     */
    public String getCode() {
        return Code;
    }

    /**
     * エラーコードの値をセットします
     *
     * @param code エラーコード値
     */
    public void setCode(final String code) {
        this.Code = code;
    }

    /**
     * メッセージ値を取得します
     *
     * @return メッセージ値
     */
    public String getMessage() {
        return Message;
    }

    /**
     * メッセージ値をセットします
     *
     * @param message メッセージ値
     */
    public void setMessage(final String message) {
        this.Message = message;
    }

    /**
     * アクセストークンを取得します
     *
     * @return アクセストークン
     */
    public String getAccessToken() {
        return AccessToken;
    }

    /**
     * アクセストークンをセットします
     *
     * @param accessToken アクセストークン
     */
    public void setAccessToken(String accessToken) {
        this.AccessToken = accessToken;
    }

}
