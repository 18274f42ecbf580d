// Stands in for the in-app messaging SDK's io.repro.android.http.client.HttpClient, absent from the tree: one
// cancellable HTTP request at a time (HttpURLConnection), as ImageFetcher uses it to download panel images.
package io.repro.android.http.client;

import io.repro.android.http.result.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpClient {

    public static class RequestException extends Exception {
        RequestException(Throwable cause) {
            super(cause);
        }
    }

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public HttpResult execute(HttpResponse request, long timeoutMillis) throws RequestException, IOException {
        if (cancelled) {
            throw new IllegalStateException("cancelled");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection = c;
        try {
            c.setRequestMethod(request.getMethod().name());
            c.setConnectTimeout((int) timeoutMillis);
            c.setReadTimeout((int) timeoutMillis);
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] bytes = null;
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                bytes = out.size() > 0 ? out.toByteArray() : null;
            }
            return new HttpResult(status, bytes);
        } catch (SocketTimeoutException e) {
            throw new RequestException(e);
        } finally {
            c.disconnect();
            connection = null;
        }
    }
}
