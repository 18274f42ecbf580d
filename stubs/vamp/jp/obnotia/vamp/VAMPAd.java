// Stand-in for jp.obnotia.vamp.VAMPAd (VAMP video-ad SDK, not served here): what an ad network
// mediation reports with an event.
package jp.obnotia.vamp;

import jp.obnotia.vamp.core.ErrorDetail;

public class VAMPAd {
    private final String adNetworkName;
    private final int code;
    private final VAMPError error;
    private final ErrorDetail errorDetail;

    public VAMPAd(String adNetworkName) {
        this(adNetworkName, 0, null, null);
    }

    public VAMPAd(String adNetworkName, int code, VAMPError error) {
        this(adNetworkName, code, error, null);
    }

    public VAMPAd(String adNetworkName, int code, VAMPError error, ErrorDetail errorDetail) {
        this.adNetworkName = adNetworkName;
        this.code = code;
        this.error = error;
        this.errorDetail = errorDetail;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }

    public int getCode() {
        return code;
    }

    public VAMPError getError() {
        return error;
    }

    public ErrorDetail getErrorDetail() {
        return errorDetail;
    }
}
