// Stand-in for jp.obnotia.vamp.VAMPError (VAMP video-ad SDK, not served here): the error kinds the app
// tells apart.
package jp.obnotia.vamp;

public enum VAMPError {
    SERVER_ERROR,
    NO_ADNETWORK,
    NEED_CONNECTION,
    MEDIATION_TIMEOUT,
    USER_CANCEL,
    NO_ADSTOCK,
    SETTING_ERROR,
    ADNETWORK_ERROR
}
