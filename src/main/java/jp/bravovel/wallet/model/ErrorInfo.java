/*
 * Holds one error entry of name, code, logout indicator and two messages, all as strings that
 * default to empty. Three checks classify the entry by exact string matches on needLogout.
 */
package jp.bravovel.wallet.model;

/**
 * Not a BaseParameter, unlike the other models here, so it is not passed through the Core
 * listeners.
 */
public class ErrorInfo {
    private String errorName = "";
    private String errorCode = "";
    /**
     * Compared against "0", "1" and "2"; any other value, including the default empty string,
     * matches none of the three checks.
     */
    private String needLogout = "";
    private String appErrorMessage = "";
    private String widgetErrorMessage = "";

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getNeedLogout() {
        return needLogout;
    }

    public void setNeedLogout(String needLogout) {
        this.needLogout = needLogout;
    }

    public String getAppErrorMessage() {
        return appErrorMessage;
    }

    public void setAppErrorMessage(String appErrorMessage) {
        this.appErrorMessage = appErrorMessage;
    }

    public String getWidgetErrorMessage() {
        return widgetErrorMessage;
    }

    public void setWidgetErrorMessage(String widgetErrorMessage) {
        this.widgetErrorMessage = widgetErrorMessage;
    }

    /**
     * True only when needLogout is exactly "0" and both messages are empty, so a fresh instance,
     * whose needLogout is "", is not normal.
     */
    public boolean isNormal() {
        return "0".equals(needLogout)
                && "".equals(appErrorMessage)
                && "".equals(widgetErrorMessage);
    }

    /**
     * Uses the getter rather than the field, so an override of getNeedLogout would change this
     * result.
     */
    public boolean isNeedForceLogout() {
        return "1".equals(getNeedLogout());
    }

    /**
     * Matches "2" only; "1" goes to isNeedForceLogout, so at most one of the two checks can be
     * true.
     */
    public boolean isNeedRefreshVtktOrNeedForceLogout() {
        return "2".equals(getNeedLogout());
    }
}
