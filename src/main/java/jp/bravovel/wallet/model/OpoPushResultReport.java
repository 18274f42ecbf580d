package jp.bravovel.wallet.model;

/**
 * The reply to a push-result report. All fields start as empty strings, like OPOInfo.
 */
public class OpoPushResultReport extends BaseParameter {
    private String ver = "";
    private String status = "";
    private String code = "";
    private String message = "";
    private String content = "";

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくOpoPushResultReportインスタンス
     */
    public static OpoPushResultReport newInstance() {
        return new OpoPushResultReport();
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

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }
}
