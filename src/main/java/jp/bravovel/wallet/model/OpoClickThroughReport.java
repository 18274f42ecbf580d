package jp.bravovel.wallet.model;

/**
 * The reply to a click-through report. All fields start as empty strings, like OPOInfo.
 */
public class OpoClickThroughReport extends BaseParameter {
    private String ver = "";
    private String status = "";
    private String code = "";
    private String message = "";

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくOpoClickThroughReportインスタンス
     */
    public static OpoClickThroughReport newInstance() {
        return new OpoClickThroughReport();
    }

    public String getVer() {
        return ver;
    }

    public void setVer(final String ver) {
        this.ver = ver;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }
}
