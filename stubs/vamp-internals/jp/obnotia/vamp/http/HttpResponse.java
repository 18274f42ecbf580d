// Stands in for the video-ad SDK's jp.obnotia.vamp.http.HttpResponse, absent from the tree: status and body of the
// request HttpTask makes, handed to its listener.
package jp.obnotia.vamp.http;

public class HttpResponse {
    private int statusCode;
    private String statusMessage;
    private String body;

    public int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getBody() {
        return body;
    }

    void setBody(String body) {
        this.body = body;
    }
}
