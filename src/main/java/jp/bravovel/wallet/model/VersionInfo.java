/*
 * Holds an app version and an agreement version, together with the result code and message from
 * checking each, as a mutable bean filled through setters.
 */
package jp.bravovel.wallet.model;

public class VersionInfo extends BaseParameter {
    /**
     * 空のインスタンスを返す。
     *
     * @return 空のインスタンス
     */
    public static VersionInfo newInstance() {
        return new VersionInfo();
    }

    /**
     * アプリバージョン
     */
    private String appVersion;
    /**
     * アプリバージョンチェック結果コード
     */
    private int appCheckResultCode;
    /**
     * アプリバージョンチェック結果メッセージ
     */
    private String appCheckResultMessage;
    /**
     * 規約バージョン
     */
    private String agreementVersion;
    /**
     * 規約チェック結果コード
     */
    private int agreementResultCode;
    /**
     * Paired with agreementResultCode the way appCheckResultMessage is paired with
     * appCheckResultCode; it starts as null.
     */
    private String agreementResultMessage;

    /**
     * Gives each field a known starting state. Version strings start as "", so getAppVersion and
     * getAgreementVersion return no null until a null is set; codes start at 0 and messages start
     * as null. newInstance uses this constructor, so instances from either path start the same.
     */
    public VersionInfo() {
        appVersion = "";
        appCheckResultCode = 0;
        appCheckResultMessage = null;
        agreementVersion = "";
        agreementResultCode = 0;
        agreementResultMessage = null;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppCheckResultCode() {
        return appCheckResultCode;
    }

    public void setAppCheckResultCode(int appCheckResultCode) {
        this.appCheckResultCode = appCheckResultCode;
    }

    public String getAppCheckResultMessage() {
        return appCheckResultMessage;
    }

    /**
     * A null message is the constructor default, so callers reading the message must allow for
     * null.
     */
    public void setAppCheckResultMessage(String appCheckResultMessage) {
        this.appCheckResultMessage = appCheckResultMessage;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public void setAgreementVersion(String agreementVersion) {
        this.agreementVersion = agreementVersion;
    }

    public int getAgreementResultCode() {
        return agreementResultCode;
    }

    public void setAgreementResultCode(int agreementResultCode) {
        this.agreementResultCode = agreementResultCode;
    }

    public String getAgreementResultMessage() {
        return agreementResultMessage;
    }

    public void setAgreementResultMessage(String agreementResultMessage) {
        this.agreementResultMessage = agreementResultMessage;
    }
}
