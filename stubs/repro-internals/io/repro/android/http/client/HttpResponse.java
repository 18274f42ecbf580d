// Stands in for the in-app messaging SDK's io.repro.android.http.client.HttpResponse, absent from the tree:
// ImageFetcher builds its GET requests with it (method and URL) and hands them to HttpClient.execute.
package io.repro.android.http.client;

public class HttpResponse {
    public enum Method { GET, POST }

    private final Method method;
    private final String url;

    private HttpResponse(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private final Method method;
        private final String url;

        public Builder(Method method, String url) {
            this.method = method;
            this.url = url;
        }

        public HttpResponse build() {
            return new HttpResponse(method, url);
        }
    }
}
