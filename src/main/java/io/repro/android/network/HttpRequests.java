/*
 * Sends GET requests and JSON POST requests asynchronously and hands the response stream or the
 * error to a Callback2. openConnection builds the connection on the caller's thread, wrapped by
 * Firebase Performance instrumentation, and gives HTTPS connections a custom SSL socket factory.
 * Network I/O runs on one shared executor, where readResponse chooses between onSuccess and
 * onError. If opening fails, onError is called synchronously on the caller's thread with code -1.
 */
package io.repro.android.network;

import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.repro.android.ErrorReporter;
import io.repro.android.ExecutorFactory;
import io.repro.android.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HttpRequests {

    public interface Callback2 {

        void onSuccess(InputStream res);

        void onError(int code, InputStream res, Throwable e);
    }

    /**
     * Only configures the connection; nothing is sent until get or post touch its streams on the
     * executor.
     */
    private static HttpURLConnection openConnection(String url, String method, Map<String, String> headers, boolean doOutput) throws IOException {
        URL nsurl = new URL(url);
        HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(nsurl.openConnection());
        c.setRequestMethod(method);
        c.setDoOutput(doOutput);
        if (headers != null) {
            for (Map.Entry<String, String> kv : headers.entrySet()) {
                c.setRequestProperty(kv.getKey(), kv.getValue());
            }
        }
        // When no SSL factory can be created, the platform default stays in place and an error is
        // reported, but the request still proceeds.
        if (c instanceof HttpsURLConnection) {
            SslFactory sslFactory = SslFactory.create();
            if (sslFactory != null) {
                ((HttpsURLConnection) c).setSSLSocketFactory( sslFactory );
            } else {
                ErrorReporter.report("Failed to set own SSLSocketFactory");
            }
        }
        return c;
    }

    public static Map<String,String> basicAuthHeader(String username, String password) {
        if (!username.isEmpty()) {
            // NO_WRAP keeps the encoded value on one header line. The standard alphabet keeps
            // '+' and '/'.
            final String auth = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            return new HashMap<String,String>() {{ put("Authorization", "Basic " + auth); }};
        } else {
            // An empty username means no auth headers; openConnection accepts null headers.
            return null;
        }
    }

    private static ExecutorService executor = ExecutorFactory.createExecutor("io.repro.android.util.HTTPConnection");

    public static void get(String url, Map<String,String> headers, final Callback2 callback) {
        final HttpURLConnection connection;
        try {
            connection = openConnection(url, "GET", headers, false);
        } catch (IOException e) {
            // -1 signals a failure with no HTTP status, and the stream is null.
            callback.onError(-1, null, e);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log2.debug("HTTPConnection: establishing connection");
                readResponse(connection, callback);
            }
        });
    }

    public static void post(String url, Map<String,String> headers, final JSONObject body, final Callback2 callback) {
        final HttpURLConnection connection;
        try {
            connection = openConnection(url, "POST", headers, true);
            // Set before the body is written, since request headers can't change once the output
            // stream is opened.
            connection.setRequestProperty("Content-Type", "application/json");
        } catch (IOException e) {
            callback.onError(-1, null, e);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log2.debug("HTTPConnection: establishing connection");
                    OutputStreamWriter w = new OutputStreamWriter(connection.getOutputStream());
                    w.write( body.toString() );
                    w.flush();
                    // Closing the writer completes the body before readResponse asks for the
                    // status.
                    w.close();
                    readResponse(connection, callback);
                } catch (IOException | NullPointerException e) {
                    callback.onError(-1, null, e);
                }
            }
        });
    }

    private static void readResponse(HttpURLConnection c, Callback2 callback) {
        try {
            // Only exactly 200 counts as success; e.g. 201 or 204 go to onError with the error
            // stream, which may be null.
            if (c.getResponseCode() != 200) {
                callback.onError(c.getResponseCode(), c.getErrorStream(), null);
            } else {
                // The stream is not closed here, so the callback must read and close it.
                callback.onSuccess( c.getInputStream() );
            }
        } catch (IOException e) {
            callback.onError(-1, null, e);
        }
    }
}
