/*
 * Builds and sends one ID-sync request and packs the HTTP outcome into an IdSyncInfo. The request
 * kind ("send", "status" or "update") comes from shared preferences. execute first collects the
 * advertising ID, VTKT, stored sync status, request type and decrypted ACST, then checks that the
 * type has the tokens it needs using the three is...Empty checks. It then builds the URL with
 * makeUri and runs the call synchronously on the SSL OkHttp client, wrapped by Firebase
 * Performance. For "status" and "update", the status-fetch interval is reset and the locally kept
 * virtual-card status is cleared before validation, so both are cleared even when the request is
 * later abandoned. A successful "status" reply stores the returned status and advances the
 * interval.
 */
package jp.bravovel.wallet.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.core.util.ACSTHelper;
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.model.IdSyncInfo;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ID連携処理を行う.
 */
public class IdSyncLogic {

    /**
     * No state is kept between calls, so one instance can run execute any number of times.
     */
    public IdSyncLogic() {
    }

    /**
     * ID連携処理の実行
     *
     * @param context コンテキスト
     * @return 結果条件
     */
    public IdSyncInfo execute(Context context) {
        // Stays null only when validation fails; once created, it is returned whatever the HTTP or
        // exception outcome.
        IdSyncInfo parameter = null;

        // 広告IDの取得
        String advertisingId = null;
        // Without the key the ID stays null; it is used only as the "uid" query value of a "send"
        // request.
        if (PrefUtil.hasSpKey(context, "advertisingID")) {
            advertisingId = PrefUtil.getSpValStr(context, "advertisingID");
        }
        // VTKTの取得
        String vtkt = CoreSupport.getVTKT(0);
        // 連携ステータスの取得
        String idSyncStatus = PrefUtil.getSpValStr(context, "idSyncStatus");
        // リクエストタイプの取得
        String requestType = PrefUtil.getSpValStr(context, "idSyncRequestType");
        // ACSTの取得
        String acst = getACST(context);

        // リクエストタイプが update または status の時、取得したユーザーIdSyncステータスをクリア
        if (requestType.equals("update") || requestType.equals("status")) {
            // intervalTime 初期化する。
            ApiRequestIntervalManager.INSTANCE.initializeGetIdSyncStatusIntervalTime();
            // ウォレットアプリ上だけで保持する「idSync連携ステータス」をクリア。
            PrefUtil.putSpValStr(WalletApplication.getInstance(), "idSyncStatusForPontaVirtualCard", "");
        }
        // リクエストタイプチェック
        if (isTypeEmpty(requestType)
                || isVtktEmpty(requestType, vtkt)
                || isAcstEmpty(requestType, acst)) {
            // リクエストタイプまたは必要パラメータなし
            return null;
        }

        // ID連携処理を実行
        parameter = IdSyncInfo.newInstance();
        // リクエストタイプを保持
        parameter.setRequestType(requestType);
        // Everything from building the URL to reading the body is inside this try, so network,
        // parsing and client-setup failures all end here rather than escaping execute.
        try {
            // リクエストを生成
            Request request = new Request.Builder()
                    .url(makeUri(requestType, acst, advertisingId, idSyncStatus, vtkt))
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/json; charset=UTF-8")
                    .tag(ApiRequestTag.ID_SYNC)
                    .build();

            LogUtil.d("IdSync : 通信 request: " + request);
            // リクエスト設定
            Response responses = FirebasePerfOkHttpClient.execute(OkHttpUtil.getSslClient().newCall(request));
            // resultCodeセット
            int httpStatus = 0;
            // If no response object is produced, the result code stays 0, which the switch below
            // treats as a failure.
            if (responses != null) {
                httpStatus = responses.code();
            }
            parameter.setResultCode(httpStatus);
            LogUtil.d("IdSync : request success, HttpStatus : " + httpStatus);

            switch (httpStatus) {
                // Only "status" reads the body; "send" and "update" count as done on the status
                // code alone, with no result message.
                case HttpURLConnection.HTTP_OK:
                    //通信後処理
                    if (requestType.equals("status")) {
                        String body = responses.body().string();
                        // An empty body leaves the message unset and leaves the interval and
                        // stored status as they were after the reset above.
                        if (!TextUtils.isEmpty(body)) {
                            // レスポンスボディのJSONから必要情報を文字列化
                            JSONObject json = new JSONObject(body);
                            // A body without a "status" member throws JSONException, which is
                            // caught below and recorded as the error message.
                            String resultMessage = json.getString("status");
                            parameter.setResultMessage(resultMessage);

                            // intervalTime 更新する。
                            ApiRequestIntervalManager.INSTANCE.updateGetIdSyncStatusIntervalTime();
                            // ウォレットアプリ上だけで保持する「idSync連携ステータス」を保存
                            PrefUtil.putSpValStr(WalletApplication.getInstance(), "idSyncStatusForPontaVirtualCard", resultMessage);

                            // Logged only after the status has been stored, so this line marks a
                            // completed status fetch.
                            LogUtil.d("IdSync : request success, resultMessage " + resultMessage);
                        }
                    }
                    break;
                // Any code other than 200 lands here, including the 0 used when there was no
                // response.
                default:
                    LogUtil.d("IdSync : request failed, HttpStatus " + httpStatus);
                    break;
            }
            // Closing the response releases its connection.
            if (responses != null) {
                responses.close();
            }
        } catch (IOException | JSONException e) {
            // 例外処理
            LogUtil.e(e);
            // The returned info keeps the request type and any result code already set, beside the
            // exception text, so callers can tell a transport or JSON failure from an HTTP
            // failure.
            parameter.setErrorMessage(e.getMessage());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // Failures while setting up the SSL client are only logged; unlike the branch above,
            // no error message is recorded.
            LogUtil.e(e);
        }
        return parameter;
    }

    /**
     * リクエストタイプが空。
     *
     * @param requestType TYPE
     * @return 空の場合：true
     */
    boolean isTypeEmpty(String requestType) {
        // An empty type stops execute before any network call.
        return StrUtil.isEmpty(requestType);
    }

    /**
     * VTKT の値が空。
     *
     * @param requestType TYPE
     * @param vtkt        VTKT
     * @return 空の場合：true
     */
    boolean isVtktEmpty(String requestType, String vtkt) {
        // VTKT is required only for "send"; for example, type "status" with an empty VTKT returns
        // false and passes.
        return "send".equals(requestType) &&
                StrUtil.isEmpty(vtkt);
    }

    /**
     * ACSTの値が空。
     *
     * @param requestType TYPE
     * @param acst        ACST
     * @return 空の場合：true
     */
    boolean isAcstEmpty(String requestType, String acst) {
        // ACST is required only for "status" and "update"; a "send" request passes without it
        // because makeUri never puts ACST in the send URL.
        return ("status".equals(requestType) ||
                "update".equals(requestType)) &&
                StrUtil.isEmpty(acst);
    }

    /**
     * ACSTを取得する。
     *
     * @param context コンテキスト
     * @return ACST
     */
    private String getACST(Context context) {
        // Stays empty for a context that is neither an Application nor an Activity, such as a
        // Service, so status and update requests are then rejected by isAcstEmpty.
        String acst = "";
        if (context instanceof Application) {
            acst = ACSTHelper.INSTANCE.decrypt((Application) context);
        } else if (context instanceof Activity) {
            acst = ACSTHelper.INSTANCE.decrypt(((Activity) context).getApplication());
        }
        return acst;
    }

    /**
     * URL生成
     *
     * @param requestType     リクエストタイプ
     * @param acst            ACST
     * @param advertisingId   IFA
     * @param idSyncStatus    ID連携ステータス値
     * @param vtkt            VTKT
     * @return 生成したHttpUrl
     */
    private HttpUrl makeUri(String requestType, String acst, String advertisingId, String idSyncStatus, String vtkt) {
        HttpUrl parse = null;
        switch (requestType) {
            // 状態確認
            case "status":
                // Status lookup needs only the ACST plus the fixed service id.
                parse = HttpUrl.parse(GlobalConfig.getWebServiceUrl("idSyncStatus"));
                parse = parse.newBuilder()
                        .addQueryParameter("ACST", acst)
                        .addQueryParameter("serviceid", "aupay_351")
                        .build();
                break;
            // 更新
            case "update":
                parse = HttpUrl.parse(GlobalConfig.getWebServiceUrl("idSyncUpdate"));
                // Update also sends the status read from the "idSyncStatus" preference; HttpUrl's
                // builder percent-encodes each query value.
                parse = parse.newBuilder()
                        .addQueryParameter("ACST", acst)
                        .addQueryParameter("serviceid", "aupay_351")
                        .addQueryParameter("status", idSyncStatus)
                        .build();
                break;
            // 登録
            case "send":
                parse = HttpUrl.parse(GlobalConfig.getWebServiceUrl("idSyncSend"));
                // Send identifies the app and user with the package id, the advertising ID and the
                // VTKT, and takes no ACST.
                parse = parse.newBuilder()
                        .addQueryParameter("aid", "jp.bravovel.wallet")
                        .addQueryParameter("uid", advertisingId)
                        .addQueryParameter("vt", vtkt)
                        .build();
                break;
            default:
                break;
        }
        // Logs the whole URL, query values included.
        LogUtil.d("idSync : " + parse);
        return parse;
    }
}
