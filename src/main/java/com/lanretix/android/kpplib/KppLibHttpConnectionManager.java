/*
 * Sends one request over HTTP POST, either on a new background thread or on the caller's thread,
 * and wraps the outcome in a response object. Both entry points store the request in mRequest,
 * then run checkValidation, and call post only when validation returns null. post and
 * createHttpResponse then read that same field, so it must be set before either runs. KPP requests
 * carry a UTF-8 JSON body; every other request is posted with no body. Validation failures, a
 * missing body and I/O errors all end in createHttpResponse, so callers get a response object
 * instead of an exception.
 */
package com.lanretix.android.kpplib;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * HTTP通信を行うクラス.<br>
 */
final class KppLibHttpConnectionManager {
    /** ログ用タグ. */
    private static final String TAG = "KppLibHttpConnectionManager";
    /** レスポンスタイムアウト(秒). */
    private static final int RESPONSE_TIMEOUT_SECOND = 30;
    /** HTTP要求メソッド. */
    private static final String REQUEST_METHOD = "POST";
    /** システム側エラーのHTTPステータス 内部管理用. */
    static final int SYSTEM_ERROR_HTTP_STATUS               = -1;
    /** リクエスト. */
    private KppLibHttpRequest mRequest;

    /**
     * 非同期でPOSTを行う.
     *
     * @param request POSTするリクエスト
     * @param listener 送信結果取得用
     */
    void postAsync(final KppLibHttpRequest request,
                      final KppLibHttpConnectionListener listener) {
        // The request is assigned on the caller's thread before the worker starts, so the worker
        // validates and posts this request.
        mRequest = request;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                KppLibLog.d(TAG, "postAsync start");
                // The listener is called on the worker thread, not on the caller's thread, with
                // either the validation error or the post result.
                KppLibHttpResponse response = checkValidation();
                if (response != null) {
                    listener.Completed(response);
                    return;
                }
                response = post();
                listener.Completed(response);
            }
        });
        thread.setName("postAsync");
        thread.start();
    }

    /**
     * 同期でPOSTを行う.
     *
     * @param request POSTするリクエスト
     * @return HTTP結果 リクエストのフォーマットが不正な場合、nullは返ってこない
     */
    KppLibHttpResponse postSync(KppLibHttpRequest request) {
        mRequest = request;
        // This follows the same order as postAsync but runs on the caller's thread, so it can
        // block for up to the connect and read timeouts.
        KppLibHttpResponse response = checkValidation();
        if (response != null) {
            return response;
        }
        response = post();
        return response;
    }

    /**
     * バリデーションチェック.<br>
     * リクエストの内容が不正の場合、HTTP結果にエラーをセットして返す.<br>
     * バリデーションOKの場合はnull.<br>
     * @return エラーのHTTP結果
     */
    private KppLibHttpResponse checkValidation() {
        // An invalid request never opens a connection: it yields status -1, error
        // "InvalidParameter" and a null body.
        if (!mRequest.isValid()) {
            return createHttpResponse(SYSTEM_ERROR_HTTP_STATUS, "InvalidParameter", null);
        }
        return null;
    }

    /**
     * HTTP結果情報生成.<br>
     * @return HTTP結果
     */
    private KppLibHttpResponse createHttpResponse(int status, String error, String responseBody) {
        // Only isRequestForKpp decides the response class, so any other request, such as
        // reporting, gets an OPO response.
        if (mRequest.isRequestForKpp()) {
            return new KppLibHttpResponseFromKpp(status, error, responseBody);
        }
        else {
            return new KppLibHttpResponseFromOpo(status, error, responseBody);
        }
    }

    /**
     * POST処理.<br>
     * @return HTTP結果
     */
    private KppLibHttpResponse post() {
        JSONObject postBody = null;
        String errorMessage = null;
        StringBuilder responseBody = new StringBuilder();
        HttpURLConnection con = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        DataOutputStream dos = null;
        int httpStatus = SYSTEM_ERROR_HTTP_STATUS;
        // The KPP body is built before any connection is opened. A null body returns status -1
        // with "RequestBodyEmpty", and no network traffic happens.
        if (mRequest.isRequestForKpp()) {
            //KPP閉域網向けリクエストの場合のみの処理
            postBody = ((KppLibHttpRequestForKpp)mRequest).toJSONObject();
            if (postBody == null) {
                KppLibLog.e(TAG, "JSON body is null");
                return createHttpResponse(httpStatus, "RequestBodyEmpty", null);
            }
            if (KppLibConstants.LOG_SENSITIVE) {
                KppLibLog.d(TAG, "postBody[" + postBody + "]");
            }
        }

        try {
            URL url = mRequest.getURL();
            // The setting wallet.server.url (a system property, as in WalletApplication.addNetworkInterceptor)
            // sends the request to that server instead, on the same path.
            String server = System.getProperty("wallet.server.url", "");
            if (!server.isEmpty()) url = new URL(new URL(server), url.getFile());
            con = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());

            // 30 * 1000 = 30000 ms is applied separately to connecting and to each blocking read,
            // so a whole request can take longer than 30 s.
            con.setConnectTimeout(RESPONSE_TIMEOUT_SECOND * 1000);
            con.setReadTimeout(RESPONSE_TIMEOUT_SECOND * 1000);
            con.setRequestMethod(REQUEST_METHOD);
            // A 3xx is returned as it is and falls into the non-OK branch below.
            con.setInstanceFollowRedirects(false);
            con.setDoInput(true);
            // Output is enabled only when there is a body, so requests that are not KPP send a
            // POST with no output stream.
            if (postBody != null) {
                //OutputStream使用のためsetDoOutputはtrueにする
                con.setDoOutput(true);
            }
            // The subclass headers must be set before connect(), because HttpURLConnection rejects
            // request properties once connected.
            mRequest.setRequestProperties(con);

            if (KppLibConstants.LOG_SENSITIVE) {
                KppLibLog.d(TAG, "Connected to " + url.toString());
            }
            con.connect();
            if (postBody != null) {
                dos = new DataOutputStream(con.getOutputStream());
                // The body is encoded as UTF-8 to match the charset in the KPP Content-Type
                // header.
                dos.write(postBody.toString().getBytes("UTF-8"));
                dos.flush();
            }
            // httpStatus is set before the body is read. An IOException while reading therefore
            // keeps the real status, e.g. 200 with "ConnectionFailed SocketTimeoutException".
            httpStatus = con.getResponseCode();
            // Only a 200 body is read. Any other status, including 201 or 204, leaves the body
            // empty and errorMessage null.
            if (httpStatus == HttpURLConnection.HTTP_OK) {
                // This uses the platform default charset. readLine drops line terminators, so a
                // body "a\nb" is stored as "ab".
                isr = new InputStreamReader(con.getInputStream());
                br = new BufferedReader(isr);

                String strLine;
                while ((strLine = br.readLine()) != null) {
                    responseBody.append(strLine);
                }
                if (KppLibConstants.LOG_SENSITIVE) {
                    KppLibLog.i(TAG, "server response[" + responseBody.toString() + "]");
                }
            } else {
                KppLibLog.e(TAG, "failed to communicate to server[" + httpStatus + "]");
            }
        } catch (IOException e) {
            // The MalformedURLException from getURL is also an IOException and lands here. Status
            // stays -1 unless getResponseCode had already returned.
            KppLibLog.e(TAG, "post error", e);
            // The error text is the fixed prefix plus the exception's simple name, e.g.
            // "ConnectionFailed UnknownHostException".
            errorMessage = "ConnectionFailed" + " "
                    + e.getClass().getSimpleName();
        } finally {
            // Each close has its own try, so one failure does not skip the others. disconnect runs
            // last.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ioe) {
                    KppLibLog.w(TAG, "DataOutputStream close failed.");
                }

            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    KppLibLog.w(TAG, "InputStreamReader close failed.");
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    KppLibLog.w(TAG, "BufferedReader close failed.");
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        // The body is "" rather than null when nothing was read, such as on a non-200 status or an
        // I/O error.
        return createHttpResponse(httpStatus, errorMessage, responseBody.toString());
    }
}
