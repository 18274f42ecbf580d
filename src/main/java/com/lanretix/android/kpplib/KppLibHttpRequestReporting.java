/*
 * Builds the reporting request for the OPO public network. Unlike the KPP requests it has no body:
 * the push results travel in the URL query. getURL takes the OPO server base and appends ver=1.0
 * and info. info is URL-safe Base64 of {"push_result":[...]}, holding the current push result
 * followed by reports pending in shared preferences. createPushResult turns the KppLibPushResult
 * into one entry with push ID, receive time, drop reason and client version. isValid is always
 * true, and isRequestForKpp stays false, so the manager posts with no body.
 */
package com.lanretix.android.kpplib;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 母艦OPO（パブリック網）向けのAPIのhttpリクエスト リポーティング用.<br>
 */
class KppLibHttpRequestReporting extends KppLibHttpRequest {
    /** ログ用のタグ. */
    private static final String TAG = "KppLibHttpRequestReporting";

    /** リポーティング用のインターフェースバージョン. */
    private static final String OPO_IF_VERSION = "1.0";
    /** queryパラメータ インターフェースバージョンのkey. */
    private static final String QUERY_KEY_VERSION = "ver";
    /** queryパラメータ 送信情報. */
    private static final String QUERY_KEY_INFO = "info";
    /** jsonのkey. プッシュ結果. */
    private static final String JSON_KEY_PUSH_RESULT = "push_result";
    /** jsonのkey. プッシュID. */
    private static final String JSON_KEY_PUSH_ID = "push_ID";
    /** jsonのkey. プッシュ受信時刻. */
    private static final String JSON_KEY_RECEIVE_TIME = "receive_time";
    /** jsonのkey. プル結果. */
    private static final String JSON_KEY_CONTENT_PULL = "content_pull";
    /** jsonのkey. 通知設定. */
    private static final String JSON_KEY_PUSH_SETTING = "push_setting";
    /** jsonのkey. ドロップ理由. */
    private static final String JSON_KEY_DROP_REASON = "push_drop_reason";
    /** ドロップなしの場合のデフォルトreason. */
    private static final String DEFAULT_DROP_REASON = "not dropped";
    /** jsonのkey. クライアント側のバージョン. */
    private static final String JSON_KEY_CLIENT_VERSION = "client_version";

    /** コンテキスト. */
    private final Context mContext;

    /** プッシュの受信結果クラス */
    private final KppLibPushResult mResult;

    /**
     * リポーティング用のリクエストを作成する.
     *
     * @param context コンテキスト.
     * @param result プッシュの受信結果クラス.
     */
    KppLibHttpRequestReporting(Context context, KppLibPushResult result) {
        super(TYPE_REPORT);
        mResult = result;
        // The context is kept so that pending reports can be read when the URL is built.
        mContext = context;
    }

    @Override
    URL getURL() throws MalformedURLException {
        KppLibHttpSettingForOpo httpHeader = new KppLibHttpSettingForOpo();
        URL base = new URL(httpHeader.getServerProtocol(),
                httpHeader.getServerHost(),
                httpHeader.getServerPort(),
                httpHeader.getServerFile());
        // Parsing into a Uri builder keeps any query already in the server file, and the new
        // parameters are appended after it.
        Uri.Builder builder = Uri.parse(base.toString()).buildUpon();
        // The query is computed whenever getURL runs. The manager calls it inside post, so pending
        // reports are read at send time.
        setQuery(builder);
        URL result = new URL(builder.build().toString());
        return result;
    }

    @Override
    void setRequestProperties(HttpURLConnection httpsConnection) {
        // Only Content-Type is set here; the Accept-Charset and Connection headers used for KPP
        // are not sent.
        httpsConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    }

    /**
     * queryのセット.
     *
     * @param builder URIビルダー
     */
    private void setQuery(Uri.Builder builder) {
        // LinkedHashMap keeps insertion order, so "ver" always comes before "info" in the query.
        Map<String, String> param = new LinkedHashMap<>();
        param.put(QUERY_KEY_VERSION, OPO_IF_VERSION);
        JSONObject currentResult = createPushResult();
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        // A null current result is skipped. The array may then hold only pending reports or
        // nothing, e.g. {"push_result":[]}.
        if (currentResult != null) {
            jsonArray.put(currentResult);
        }

        // Pending reports are only read here, not removed.
        List<String> pendingReports = KppLibSharedPrefManager.getInstance(mContext).getPendingPushReports();
        if (pendingReports != null && !pendingReports.isEmpty()) {
            for (String pendingReport : pendingReports) {
                try {
                    // Each stored string is parsed separately. One that is not valid JSON is
                    // logged and skipped, and the rest are still sent.
                    JSONObject pendingResult = new JSONObject(pendingReport);
                    jsonArray.put(pendingResult);
                } catch (JSONException e) {
                    KppLibLog.e(TAG, "pending reports fail to put jsonArray.");
                }
            }
        }

        try {
            json.put(JSON_KEY_PUSH_RESULT, jsonArray);
            // Bytes use the default charset. URL_SAFE uses '-' and '_', and NO_WRAP keeps one
            // line; '=' padding stays and appendQueryParameter encodes it as %3D.
            String b64Enc = Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            param.put(QUERY_KEY_INFO, b64Enc);
        } catch (JSONException ex) {
            // If this fails, "info" is never added and the query carries only "ver".
            KppLibLog.e(TAG, "fail to put jsonArray.");
        }
        for (String key : param.keySet()) {
            builder.appendQueryParameter(key, param.get(key));
        }
    }

    /**
     * プッシュの受信結果.
     *
     * @return プッシュの受信結果(レスポンスJsonBody)
     */
    JSONObject createPushResult() {
        JSONObject result = new JSONObject();

        //extras
        String contentId = null;
        // -1 means no push time. It stays -1 when extras are missing.
        long kppPushTime = -1;
        KppLibPushPayload.Extras extras = mResult.getPayload().getExtras();
        // Missing extras still produce an entry, with push ID "" and receive time "".
        if (extras == null) {
            KppLibLog.e(TAG, "extras not exist.");
        } else {
            contentId = extras.getContentId();
            kppPushTime = extras.getKppPushTime();
        }
        try {
            result.put(JSON_KEY_PUSH_ID, toBlankStrIfNull(contentId));
            // Only the exact value -1 means no time; any other value is treated as epoch
            // milliseconds.
            if (kppPushTime != -1) {
                Date receiveTime = new Date(kppPushTime);
                // "HH" is hour 0–23, so a time of 00:05:09 formats as 000509 in the time part.
                // Times are read as epoch milliseconds and shown in Asia/Tokyo regardless of the
                // device zone.
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
                sf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                // For example, 0 ms formats as 19700101090000, because UTC midnight is 09:00 in
                // Tokyo.
                result.put(JSON_KEY_RECEIVE_TIME, sf.format(receiveTime));
            } else {
                result.put(JSON_KEY_RECEIVE_TIME, "");
            }
            // Both flags are always sent as false.
            result.put(JSON_KEY_CONTENT_PULL, false);
            result.put(JSON_KEY_PUSH_SETTING, false);
            // The false form of the drop reason is only tested for emptiness, and the text sent
            // comes from the true form. An empty reason sends "not dropped".
            if (mResult.createDropReason(false).length() >= 1) {
                result.put(JSON_KEY_DROP_REASON, mResult.createDropReason(true));
            } else {
                result.put(JSON_KEY_DROP_REASON, DEFAULT_DROP_REASON);
            }
            // The client version is always the fixed text "kpp1.3.0".
            result.put(JSON_KEY_CLIENT_VERSION, createVersionText());

        } catch (JSONException jsonEx) {
            KppLibLog.e(TAG, "create push result failed");
            // Any put failure discards the whole entry; setQuery then skips it and still sends
            // pending reports.
            return null;
        }
        return result;
    }

    /**
     * クライアント側のバージョンを取得.
     * @return クライアント側のバージョン
     */
    private String createVersionText(){
        return "kpp1.3.0";
    }

    /**
     * バリデーションチェック.<br>
     * 常に通信可.
     * @return チェック結果
     */
    @Override
    boolean isValid() {
        // With no checks, checkValidation never stops a report.
        return true;
    }

    /**
     * 母艦OPO（パブリック網）向けリクエストか否か
     * @return true:OPO（パブリック網）向け
     */
    @Override
    boolean isRequestForOpo() {
        // The manager's body and response choices depend only on isRequestForKpp, which stays
        // false for this class.
        return true;
    }
}
