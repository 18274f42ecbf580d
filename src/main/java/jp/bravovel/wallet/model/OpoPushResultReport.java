package jp.bravovel.wallet.model;

/**
 * The reply to a push-result report: the click-through report's fields and the content. All fields start as empty
 * strings, like OPOInfo.
 */
public class OpoPushResultReport extends OpoClickThroughReport {
    private String content = "";

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくOpoPushResultReportインスタンス
     */
    public static OpoPushResultReport newInstance() {
        return new OpoPushResultReport();
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }
}
