/*
 * AsyncTask that sends one Retrofit Request through UrlConnectionClient on the shared
 * SynapseTaskExecutor pool, and returns the Response together with its whole body as text.
 * doInBackground tries up to three times, retrying only when executeRequest returns null. When
 * nothing succeeds it falls back to a synthetic response.
 */
package com.sybedor.synapse.kddi.android.library.http;

import android.os.AsyncTask;

import com.sybedor.synapse.kddi.android.library.util.Logr;
import retrofit.client.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class UrlConnectionTask extends AsyncTask<Request, Void, UrlConnectionTask.ResponseSet> {

    /**
     * An inner class, so each instance keeps a reference to the task that built it; the body
     * string is null in the synthetic fallback.
     */
    public class ResponseSet {
        private Response mResponse;
        private String mBodyString;

        public ResponseSet(Response response, String bodyString) {
            mResponse = response;
            mBodyString = bodyString;
        }

        public String getBodyString() {
            return mBodyString;
        }

        public Response getResponse() {
            return mResponse;
        }
    }

    private static final String TAG = "UrlConnectionTask";
    private static final int RETRY_MAX_COUNT = 3;

    @SuppressWarnings("unchecked")
    public void executeOnSynapseExecutor(Request... requestSpecs) {
        try {
            // An AsyncTask runs only once, so a second call on the same task throws
            // IllegalStateException, not RejectedExecutionException.
            SynapseTaskExecutor.execute(this, requestSpecs);
        }
        catch (RejectedExecutionException e) {
            // A rejected task is only logged; it never runs, so no result arrives for it.
            Logr.e(TAG + ": executeOnSynapseExecutor: task aborted because too many tasks: " + e.toString());
        }
    }


    @Override
    protected ResponseSet doInBackground(Request... requestSpecs) {
        // Fallback returned for missing input or after all retries fail: status -101, an empty URL
        // and reason, no headers and a null body.
        Response emptyResponse = new Response("", -101, "", Collections.EMPTY_LIST, null);
        ResponseSet responseSet = null;
        ResponseSet emptyResponseSet = new ResponseSet(emptyResponse, null);
        if (requestSpecs == null || requestSpecs.length < 1) {
            return emptyResponseSet;
        }

        // Only the first request is used; any others are ignored.
        Request requestSpec = requestSpecs[0];
        // リトライ
        for (int i = 0; i < RETRY_MAX_COUNT; i++) {
            // Retries run back to back with no pause. A response with an error status is returned,
            // not retried, because only a null result counts as a failure.
            responseSet = executeRequest(requestSpec);
            if (responseSet != null) {
                break;
            }
            Logr.w(TAG, "loading failed. retry");
        }

        if (responseSet != null) {
            return responseSet;
        }

        return emptyResponseSet;
    }

    private ResponseSet executeRequest(Request request) {
        if (request == null) {
            return null;
        }

        List<Header> headerList = request.getHeaders();
        for (Header header : headerList) {
            Logr.d(TAG, "name = " + header.getName() + ", value = " + header.getValue());
        }

        UrlConnectionClient client = new UrlConnectionClient();

        Response response = null;
        try {
            // An IOException from the client leaves response null, which sends doInBackground on
            // to its next attempt.
            response = client.execute(request);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null) {
            return null;
        }

        Logr.d(TAG, "status code = " + response.getStatus());

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
            StringBuilder responseBuffer = new StringBuilder();
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                responseBuffer.append(inputLine + "\n");
            }

            Logr.d(TAG, "response = " + responseBuffer.toString());
            String responseString = responseBuffer.toString();
            return new ResponseSet(response, responseString);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
