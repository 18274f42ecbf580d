package jp.bravovel.wallet.model;

/**
 * A command's URL parts, read from GlobalConfig.cmdInfos. All start null.
 */
public class CmdUrlInfo {
    private String cmdName;
    private String cmdContent;
    private String comUrlFormat;
    private String serverName;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくCmdUrlInfoインスタンス
     */
    public static CmdUrlInfo newInstance() {
        return new CmdUrlInfo();
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(final String cmdName) {
        this.cmdName = cmdName;
    }

    public String getCmdContent() {
        return cmdContent;
    }

    public void setCmdContent(final String cmdContent) {
        this.cmdContent = cmdContent;
    }

    public String getComUrlFormat() {
        return comUrlFormat;
    }

    public void setComUrlFormat(final String comUrlFormat) {
        this.comUrlFormat = comUrlFormat;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(final String serverName) {
        this.serverName = serverName;
    }
}
