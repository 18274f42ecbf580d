package jp.bravovel.wallet.model;

/**
 * A server's URL parts, read from GlobalConfig.serverInfos. All start null.
 */
public class ServerInfo {
    private String name;
    private String connectType;
    private String ipAddr;
    private String ipPort;
    private String urlPath;

    /**
     * クラスの新しいインスタンス。
     *
     * @return 新しくServerInfoインスタンス
     */
    public static ServerInfo newInstance() {
        return new ServerInfo();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(final String connectType) {
        this.connectType = connectType;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(final String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getIpPort() {
        return ipPort;
    }

    public void setIpPort(final String ipPort) {
        this.ipPort = ipPort;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(final String urlPath) {
        this.urlPath = urlPath;
    }
}
