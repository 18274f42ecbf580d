/*
 * Tells the OPO server the device's push-notification permission. It sends only when the ast
 * supports OPO, the user is logged in, and either the permission differs from the last
 * successfully sent value or the MD5 of the stored access token differs from the stored hash.
 * isSendOpoAppPermission must run before getRequest, because it fills mPermission and
 * mAccessToken. The body, URL and Authorization header all read those two fields. The permission
 * goes as Base64 JSON both in the query string and as a form field, with the token as a bearer
 * header. A "success" reply saves the sent permission, so later calls skip unless the device
 * setting changes.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import jp.bravovel.wallet.BuildConfig;
import jp.bravovel.wallet.R;
import jp.bravovel.wallet.core.util.OPOHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.OPOInfo;
import jp.bravovel.wallet.util.KppUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * 　OPO権限情報送信処理を実行するLogicクラス
 * </P>
 */
public class SendOpoAppPermissionLogic {

    /**
     * Used for preferences, the URL string resource and the KPP library check.
     */
    private Context mContext;
    /** 通知許諾設定 */
    private boolean mPermission;
    /** アクセストークン */
    private String mAccessToken;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public SendOpoAppPermissionLogic(Context context) {
        // mPermission and mAccessToken are set only by isSendOpoAppPermission, not here.
        mContext = context;
    }


    /**
     * リクエストさしたAPIの結果を返す。
     * @return 各APIのオリジナルDS
     */
    public BaseParameter execute() {
        // Each early return below gives an OPOInfo with nothing set, not even the access token.
        LogUtil.d("OPO_許諾通知開始");
        OPOInfo parameter = OPOInfo.newInstance();
        if(!OPOHelper.INSTANCE.isOpoSupportAst(mContext)){
            LogUtil.d("OPO_許諾通知終了理由：aSTがOPO対応ではない");
           return parameter;
        }

        if (!CoreSupport.isLoggedStatus()) {
            LogUtil.d("OPO_許諾通知終了理由：ログイン状態ではない");
            return parameter;
        }

        // This check also loads mPermission and mAccessToken, which getRequest reads next, so the
        // order of these two steps matters.
        if (!isSendOpoAppPermission()) {//AppPermission送信パターン判定
            LogUtil.d("OPO_許諾通知終了理由：" +
                    "PUSH設定内容、ログイン状態の変更なし");
            return parameter;
        }

        // 通信実行
        Request request = getRequest();
        try {
            // リクエスト設定
            Response response =
                    FirebasePerfOkHttpClient.execute(OkHttpUtil.getSslClient().newCall(request));

            if (response != null) {
                // 0 for HTTP 200, 999 otherwise; the body is parsed in both cases, so a non-200
                // reply with a JSON body still sets ver and status.
                parameter.setResultCode(checkStatusCode(response));

                String body = response.body().string();
                // A non-JSON body or a missing "ver" or "status" throws JSONException, which is
                // caught below with the result code already set.
                JSONObject json = new JSONObject(body);

                //ver
                String ver = json.getString("ver");
                //ステータス
                String status = json.getString("status");
                //OPO情報セット
                parameter.setVer(ver);
                parameter.setStatus(status);

                // ステータスが成功の場合
                if (status.equals("success")) {
                    // 送信成功時のみ、通知許諾設定を保持
                    PrefUtil.putSpValBoolean(mContext, "pushOPOPermission", mPermission);
                } else if (status.equals("error")) {
                    //送信失敗時念のためエラーログを保持
                    String errorCd = json.getString("code");
                    // The error branch needs both "code" and "message"; if either is absent, a
                    // JSONException ends processing here.
                    String errorMsg = json.getString("message");
                    parameter.setCode(errorCd);
                    parameter.setMessage(errorMsg);
                }
                // Logs the response object with the current time.
                LogUtil.d("OPO_entity[%s] : %s", StrUtil.getNowStr(), response);
            } else {
                // No result code is set when there is no response.
                LogUtil.e("OPO_AccessToken : response null");
            }
        } catch (KeyManagementException | NoSuchAlgorithmException | IOException | JSONException e) {
            LogUtil.e(e);
        }

        // Every call that reaches the request returns the token it used, whether or not sending
        // succeeded.
        parameter.setAccessToken(mAccessToken);

        LogUtil.d("OPO_許諾通知終了(Logic側)");
        return parameter;
    }

    /**
     * URL生成
     */
    private HttpUrl makeUrl() {
        //API
        String setOpeAppUrl = mContext.getString(R.string.opo_url_app_permission);

        // The label always reads "production", followed by the SERVER_MODE number in brackets.
        LogUtil.d("OPO_許諾通知URL：%s(%s)", String.format("%s[%d]",
                "production", BuildConfig.SERVER_MODE),
                setOpeAppUrl);

        // The query carries the same ver, os and appid values as the form body built in
        // getRequest.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(setOpeAppUrl)
                .newBuilder()
                .addQueryParameter("ver", "2.0")
                .addQueryParameter("os", "android")
                .addQueryParameter("appid", "jp.bravovel.wallet");

        // The same KPP check is used in getRequest, so query and body report the same kppver.
        if (KppUtil.isValidKppLib(mContext)) {
            urlBuilder.addQueryParameter("kppver", "v2");
        } else {
            urlBuilder.addQueryParameter("kppver", "v1");
        }

        // APPパーミッション情報(許諾通知設定状態)
        String permission;
        try {
            permission = getParamPermission();

            // If encoding fails, permissioninfo is left out of the query, and the rest of the URL
            // is still built.
            urlBuilder.addQueryParameter("permissioninfo", permission);
            LogUtil.d("OPO_SetAppPermissionLogic：permissioninfo：[%s]", permission);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        LogUtil.d("OPO_許諾通知  mPermission：%b", mPermission);
        // The token is masked in the log; only whether it is empty shows.
        LogUtil.d("OPO_許諾通知 mAccessToken：%s", StrUtil.isEmpty(mAccessToken) ? "(empty)" : "****");

        // The builder is built once for this log and again for the return value; both give the
        // same URL.
        LogUtil.d("OPO_SetAppPermissionLogic：query：[%s]",
                urlBuilder.build().toString());

        return urlBuilder.build();
    }

    /**
     * リクエスト生成
     */
    private Request getRequest() {
        // The body repeats the query parameters, so the server receives them both ways.
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("ver", "2.0")
                .add("os", "android")
                .add("appid", "jp.bravovel.wallet");

        if (KppUtil.isValidKppLib(mContext)) {
            formBuilder.add("kppver", "v2");
        } else {
            formBuilder.add("kppver", "v1");
        }

        // APPパーミッション情報(許諾通知設定状態)
        try {
            String permission = getParamPermission();

            // addEncoded places the Base64 text in the body as it is, instead of percent-encoding
            // it as add would.
            formBuilder.addEncoded("permissioninfo", permission);
            LogUtil.d("OPO_SetAppPermissionLogic：permissioninfo：[%s]", permission);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        // リクエストを生成
        return new Request.Builder()
                .url(makeUrl())
                .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                .addHeader("Connection", "close")
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .addHeader("Authorization", "Bearer " + mAccessToken)
                .post(formBuilder.build())
                .tag(ApiRequestTag.APP_PERMISSION_OPO)
                .build();
    }

    /**
     * パーミッション情報生成
     */
    private String getParamPermission() throws JSONException {
        JSONObject json = new JSONObject();
        // For example, mPermission true gives the JSON text {"permission":true}, which is then
        // Base64-encoded.
        json.put("permission", mPermission);
        byte[] buf = json.toString().getBytes();
        // NO_WRAP keeps the output on one line, with no line breaks inside a URL or form value.
        return Base64.encodeToString(buf, Base64.NO_WRAP);
    }

    /**
     * レスポンスのチェック
     *
     * @param response レスポンス
     * @return 結果コード
     */
    private int checkStatusCode(Response response) {
        // Only the status code is judged here; the body is read by the caller.
        int statusCode = response.code();
        LogUtil.d("HttpCode: " + statusCode);

        int resultCode;
        // 200以外はエラー
        if (statusCode != HttpURLConnection.HTTP_OK) {
            LogUtil.e("Http statusCode : " + statusCode);
            // Any status other than 200, redirects included, maps to 999.
            resultCode = 999;
        } else {
            resultCode = 0;
        }
        return resultCode;
    }

    /**
     * OPO（AccessToken）送信パターン判定
     *
     * @return 送信判定結果
     */
    private boolean isSendOpoAppPermission() {

        // 送信理由フラグ
        boolean flag = false;

        // 通知許諾設定
        boolean opoPermission;
        // Holds the permission last confirmed by a "success" reply.
        if (PrefUtil.hasSpKey(mContext, "pushOPOPermission")) {
            opoPermission = PrefUtil.getSpValBoolean(mContext, "pushOPOPermission");
        } else {//Prefsに保持がない場合は送信判定の為に許諾しているフラグにしておく。
            // With nothing saved, the value is taken as true, so a first run sends when the device
            // has push turned off (mPermission false).
            opoPermission = true;
        }
        //端末の通知許諾設定も同時に保持
        mPermission = PrefUtil.getSpValBoolean(mContext, "pushReceive", false);
        // For example, saved true and device now false sets the flag, and the send then carries
        // false.
        if (opoPermission != mPermission) {
            LogUtil.d("OPO_許諾通知送信理由：PUSH通知の有効性に変更があった：%b", mPermission);
            flag = true;
        }

        // AccessToken
        mAccessToken = PrefUtil.getSpValStr(mContext, "pushOPOAccessToken");

        String opoHashToken;
        if (PrefUtil.hasSpKey(mContext, "pushOPOHashToken")) {
            opoHashToken = PrefUtil.getSpValStr(mContext, "pushOPOHashToken");
        } else {//Prefsに保持がない場合ハッシュ値は空文字
            // An absent hash is treated as an empty string, so it compares unequal to any
            // non-empty digest.
            opoHashToken = "";
        }

        // The token itself is not compared, only its MD5 against the stored value.
        if (!StrUtil.md5(mAccessToken).equals(opoHashToken)) {
            LogUtil.d("OPO_許諾通知送信理由：ログイン状態またはアクセストークンに変更があった " +
                    "もしくは 前回異常動作");
            // Either reason alone is enough to send; the two checks are combined with OR.
            flag = true;
        }

        // 送信理由フラグを返却
        return flag;
    }


}
