/*
 * Reacts to boot completion, or to a test action, by posting an XML record of the device's phone
 * number and model to a configured URL. This happens only when running inside one designated
 * package and only when a phone number is available. onReceive picks the action, and
 * sendRegisterDeviceInfo applies the package and number checks and starts a background task. That
 * task builds the body with getRegisterDeviceInfoBody and sends it with doSendRegisterDeviceInfo.
 * The response text is only logged; failures end in a null result and a logged warning.
 */
package com.lanretix.remotellmodule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Xml;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.remotellmodule.RLLConfigManager;
import com.lanretix.remotellmodule.RLLDeviceInfoUtil;
import com.lanretix.remotellmodule.RLLLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlSerializer;

/**
 * BOOT COMPLETEを検知するBroadcastReceiver
 */
public class RLLBootReceiver extends BroadcastReceiver {

    // ログ出力用タグ
    static final String TAG = "BroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        RLLLog.i(TAG, "ACTION : "  + intent.getAction());

        // BOOT COMPLETEを受信した場合
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals("com.lanretix.remotellmodule.RLL_MODULE_INTENT_TEST_REGISTER_DEVICE_ACTION")) {

            // The boot broadcast and the test action take the same path, so the test action
            // triggers the registration without a reboot.
            RLLLog.d(TAG, "BOOT COMPLETED Received");
            sendRegisterDeviceInfo(context);
        }
    }

    /**
     * MyAu app からBOOT COMPLETEが呼び出された場合に、サーバーに端末情報を送信する
     **/
    private void sendRegisterDeviceInfo(final Context context) {

        // Only the designated package sends; any other app receiving the same broadcast returns
        // here without making a request.
        if (context.getPackageName().equals("com.lanretix.cs.app001") == false) {
            return;
        }
        RLLLog.d(TAG, "i am " + context.getPackageName() + ", send DeviceInfo to server");

        String mdn = RLLDeviceInfoUtil.getPhoneNumber(context);
        // Without a phone number there is nothing to register, so no request is made.
        if (mdn == null || mdn.isEmpty()) {

            return;
        }

        // Network I/O cannot run on the main thread, so the body is built and posted in
        // doInBackground. The number arrives as params[0], and onPostExecute only logs the
        // response, which is null on failure.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String postData = getRegisterDeviceInfoBody(params[0]);
                return doSendRegisterDeviceInfo(context, postData);
            }

            @Override
            protected void onPostExecute(String response) {
                RLLLog.d(TAG, "Response : " + response);
            }
        }.execute(mdn);
    }

    /**
     * bodyを生成する。
     */
    private String getRegisterDeviceInfoBody(String mdn) {
        String result = null;

        ByteArrayOutputStream out = null;

        try {
            // Writes a UTF-8 document declared standalone, shaped as request (if_version 1.0, type
            // exec) holding mdn and model elements; the empty namespace strings keep the tags
            // unprefixed.
            XmlSerializer builder = Xml.newSerializer();
            out = new ByteArrayOutputStream();

            builder.setOutput(out, "UTF-8");
            builder.startDocument("UTF-8", true);
            builder.startTag("", "request");
            builder.attribute("", "if_version", "1.0");
            builder.attribute("", "type", "exec");
            builder.startTag("", "mdn");
            builder.text(mdn);
            builder.endTag("", "mdn");
            builder.startTag("", "model");
            builder.text(RLLDeviceInfoUtil.getModelName());
            builder.endTag("", "model");
            builder.endTag("", "request");
            builder.endDocument();

            // Decoding with the same charset given to setOutput turns the buffered bytes back into
            // the same text; if serialization throws first, result stays null.
            result = out.toString("UTF-8");
        } catch (Exception e) {
            RLLLog.w(TAG, "", e);
        } finally {
            // The text has already been copied out by this point, so closing the byte stream
            // cannot change result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    RLLLog.w(TAG, "", e);
                }
            }
        }
        return result;
    }

    /**
     * Main thread以外で実行される。
     */
    private String doSendRegisterDeviceInfo(final Context context, final String postData) {
        HttpURLConnection connection = null;
        String responseBody = null;

        // The target URL is read from the config manager on every send, so a changed config takes
        // effect on the next post.
        RLLConfigManager rllConfigManager =
                RLLConfigManager.getInstance(context);
        String url =
                rllConfigManager.getRegisterDeviceInfoURL();
        RLLLog.d(TAG, "Post to " + url);

        RLLLog.d(TAG, "Post Data : \n" + postData);

        try {
            // サーバーにPOST送信

            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Fixed-length streaming needs the byte count, not the character count. A body with
            // multibyte characters has more bytes than chars, and a mismatched length would break
            // the post.
            connection.setFixedLengthStreamingMode(postData.getBytes("UTF-8").length);
            connection.setRequestProperty("Content-Type", "application/xml; charset=utf8");
            // On API levels above HONEYCOMB_MR2 up to and including KITKAT, the request asks the
            // server to close the connection after the exchange instead of keeping it alive.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                connection.setRequestProperty("Connection", "close");
            }
            connection.connect();

            // The body is written after connect, and the stream is closed before getResponseCode,
            // which completes the request.
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(postData.getBytes("UTF-8"));
            dos.flush();
            dos.close();

            RLLLog.i(TAG, "responseCode = " + connection.getResponseCode());

            // ResponseDataを出力
            StringBuilder sb = new StringBuilder();
            // getInputStream throws on error status codes, so a failed reply lands in the catch
            // and the method returns null. readLine drops line breaks, so a multi-line body is
            // joined into one line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String str = null;
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
            RLLLog.d(TAG, "Response Data  \n" + sb);
            responseBody = sb.toString();
        } catch (Exception e) {
            RLLLog.w(TAG, "Failure", e);
        } finally {
            // disconnect runs on both success and failure so the connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responseBody;
    }
}
