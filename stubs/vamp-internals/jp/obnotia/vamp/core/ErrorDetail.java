// Stands in for the video-ad SDK's jp.obnotia.vamp.core.ErrorDetail, absent from the tree: the detail message that
// AppVadorMediation attaches to a failed ad.
package jp.obnotia.vamp.core;

public class ErrorDetail {
    private String message;

    public ErrorDetail withMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }
}
