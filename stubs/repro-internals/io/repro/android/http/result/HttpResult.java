// Stands in for the in-app messaging SDK's io.repro.android.http.result.HttpResult, absent from the tree: status
// and body of a finished request, as ImageFetcher reads them.
package io.repro.android.http.result;

public class HttpResult {
    private final int statusCode;
    private final byte[] bytes;

    public HttpResult(int statusCode, byte[] bytes) {
        this.statusCode = statusCode;
        this.bytes = bytes;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
