/*
 * Runs one HTTP GET or POST on an AsyncTask background thread, through a Firebase-instrumented
 * HttpURLConnection, and passes the outcome to a Callback2 on the main thread. The constructor
 * sets the URL, method and listener, and setHeaders may add request headers before the task is
 * executed. doInBackground calls performRequest, which fills the response and error fields.
 * onPostExecute then reads those fields to choose between onSuccess and onError. Failures do not
 * propagate out of the task: reportError logs each one and keeps the latest exception.
 */
package jp.obnotia.vamp.http;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import jp.obnotia.vamp.util.Log2;

public final class HttpTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * May be null, in which case every callback is silently skipped.
     */
    private Callback2 listener = null;
    private URL url;
    private Map<String, String> headers;
    /**
     * Only "POST" and "GET" set a method explicitly; any other string leaves the connection at
     * HttpURLConnection's default.
     */
    private String method = "GET";
    /**
     * Assigned just before the status code is read, so it stays null if opening or connecting
     * fails.
     */
    private HttpResponse response;
    /**
     * Overwritten by each reportError call, so when several failures occur only the last one
     * reaches onError.
     */
    private Exception error;

    public HttpTask(final URL url, final String method, final Callback2 listener)
    {
        this.url = url;
        this.listener = listener;
        this.method = method;
    }

    /**
     * Returns true only when the status is 200 or 304 and the body is read without an exception;
     * every other path leaves result false.
     */
    private Boolean performRequest()
    {
        HttpURLConnection connectionForHttp = null;
        BufferedInputStream readerForHttp = null;
        String urlBody = null;
        InputStream inputStreamForHttp = null;
        Boolean result = false;

        try {
            connectionForHttp = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
            connectionForHttp.setUseCaches(false);
            // Both limits are 5000 ms; exceeding either raises SocketTimeoutException, which is
            // caught below.
            connectionForHttp.setConnectTimeout(5000);
            connectionForHttp.setReadTimeout(5000);

            if (headers != null) {
                // addRequestProperty appends a value to any existing values for the key rather
                // than replacing them.
                for (String key : headers.keySet()) {
                    connectionForHttp.addRequestProperty(key, headers.get(key));
                }
            }

            if(method.equals("POST"))
            {
                try
                {
                    connectionForHttp.setRequestMethod("POST");
                }
                catch(ProtocolException e)
                {
                    reportError(new Exception("Failed to set the request method to HttpUrlConnection."));
                }

                // doOutput must be true before getOutputStream is called.
                connectionForHttp.setDoInput(true);
                connectionForHttp.setDoOutput(true);

                BufferedOutputStream out = null;
                try
                {
                    out = new BufferedOutputStream(connectionForHttp.getOutputStream());
                    // With no body, an empty byte array is written, so the POST is sent with a
                    // zero-length body.
                    byte[] postBytes = urlBody != null ? urlBody.getBytes() : new byte[0];
                    out.write(postBytes);
                    out.flush();
                }
                catch(Exception e)
                {
                    reportError(new Exception("Failed to set the request body to HttpUrlConnection."));
                }
                finally
                {
                    if(out != null)
                    {
                        try
                        {
                            out.close();
                        }
                        catch( IOException e)
                        {
                            reportError(new Exception("Failed to close HttpUrlConnection."));
                        }
                    }
                }
            }
            else if(method.equals("GET"))
            {
                connectionForHttp.setRequestMethod("GET");
            }

            StringBuilder logMsg = new StringBuilder();
            logMsg.append("url=").append(url)
                    .append(" method=").append(method)
                    .append(" headers=").append(headers)
                    .append(" body=").append(urlBody);

            connectionForHttp.connect();

            response = new HttpResponse();
            int responseCode = connectionForHttp.getResponseCode();
            String responseMessage = connectionForHttp.getResponseMessage();

            response.setStatusCode(responseCode);
            response.setStatusMessage(responseMessage);

            // Both 200 and 304 count as success; a 404, for example, takes the else branch, reads
            // the error stream as the body and records "Failed response code:404".
            if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
            {
                connectionForHttp.getHeaderFields();
                connectionForHttp.getContent();
                inputStreamForHttp = connectionForHttp.getInputStream();
                readerForHttp = new BufferedInputStream(inputStreamForHttp);
                response.setBody(readStream(readerForHttp));
                result = true;
            }
            else
            {
                readerForHttp = new BufferedInputStream(connectionForHttp.getErrorStream());
                response.setBody(readStream(readerForHttp));
                reportError(new Exception("Failed response code:" + responseCode));
                StringBuilder responseMsg = new StringBuilder();
                responseMsg.append("url:").append(url);
            }
        }
        catch(SocketTimeoutException e)
        {
            // This catch precedes InterruptedIOException and IOException because
            // SocketTimeoutException subclasses both, and Java rejects a catch made unreachable by
            // an earlier superclass catch.
            reportError(new Exception("Socket timeout occurred."));
        }
        catch(InterruptedIOException e)
        {
            // An interruption caused by cancelling the task is not recorded, because onCancelled
            // runs instead of onPostExecute in that case.
            if(!isCancelled())
            {
                reportError(new Exception("Network Error."));
            }
        }
        catch(IOException e)
        {
            reportError(new Exception("Failed to initialize HttpUrlConnection."));
        }
        catch(Exception e)
        {
            reportError(e);
        }
        finally
        {
            if(readerForHttp != null)
            {
                try
                {
                    readerForHttp.close();
                }
                catch(IOException e)
                {
                    e.getMessage();
                    reportError(new Exception("Failed to close HttpURLConnection."));
                }
            }
            if(inputStreamForHttp != null)
            {
                try
                {
                    inputStreamForHttp.close();
                }
                catch(IOException e)
                {
                    e.getMessage();
                    reportError(new Exception("Failed to close HttpURLConnection."));
                }
            }
            if (connectionForHttp != null)
            {
                // Disconnecting last releases the connection only after both streams have been
                // closed.
                connectionForHttp.disconnect();
            }
        }

        return result;
    }

    /**
     * Decodes with the platform default charset, 1024 chars per read, until read returns -1; a
     * 2500-char body, for example, arrives in chunks of 1024, 1024 and 452.
     */
    private static String readStream(InputStream stream) throws IOException
    {
        InputStreamReader inReader = new InputStreamReader(stream);
        StringBuilder content = new StringBuilder();

        int size = 1024;
        int read = 0;
        char[] buf = new char[size];
        while((read = inReader.read(buf)) >= 0)
        {
            content.append(buf, 0, read);
        }

        return content.toString();
    }

    private void reportError(final Exception e)
    {
        // Only logs and stores the error; the caller decides whether to continue.
        Log2.d(e.getMessage());
        error = e;
    }

    /**
     * Stores the caller's map reference directly, so changes to that map before the request runs
     * affect the headers sent.
     */
    public final void setHeaders(final Map headers){
        this.headers = headers;
    }

    @Override
    protected final Boolean doInBackground(Void... params)
    {
        // Runs on the worker thread; its return value is handed to onPostExecute on the main
        // thread.
        return performRequest();
    }

    @Override
    protected final void onCancelled()
    {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the listener gets
        // exactly one of its three callbacks.
        super.onCancelled();
        if (listener != null)
        {
            listener.onCancelled();
        }
    }

    @Override
    protected final void onPostExecute(Boolean result)
    {
        if (listener != null) {
            // Unboxing is safe here because performRequest never returns null.
            if (result) {
                listener.onSuccess(response);
            } else {
                listener.onError(error);
            }
        }
    }

    /**
     * AsyncTask invokes all three methods on the main thread.
     */
    public interface Callback2 {
        void onCancelled();
        void onError(Exception e);
        void onSuccess(HttpResponse response);
    }
}
