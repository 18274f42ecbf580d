/*
 * Posts the user's easy-payment terms agreement and reduces the outcome to one string code.
 * Success is "0"; otherwise the code is an HTTP status, an X-API-Status value or a library result
 * code, and any exception gives null. The request is authenticated by a SHA-256 hash of the
 * request key joined with a send date, built from the clock or from a server Date header that was
 * kept earlier. When the server answers X-API-Status 001010, the Date header is kept in the date
 * field and the request is sent once more through recursion. The index field limits this to one
 * retry per instance. A successful JSON body is then checked for a codeisyif block and then a
 * mapleif block.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.HttpURLConnection;
import java.util.Calendar;

import jp.bravovel.wallet.common.ErrorConfig;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.model.SimpleString;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <P>
 * 　簡単支払い規約同意送信処理を実行するLogicクラス
 * </P>
 */
public class SendEasyPayAgreeLogic {

    /**
     * Used only to read the agreement version, credit group and limit from preferences.
     */
    private Context mContext;
    /** 日付 */
    private String date = null;
    /** リトライカウント用 */
    private int index = 0;
    /** Maple正常終了コード */
    private String RESULT_CODE_SUCCESS = "MPL01000";


    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public SendEasyPayAgreeLogic(Context context) {
        // The date and index fields start empty for each new instance, so retry state is tied to
        // one object.
        mContext = context;
    }


    /**
     * リクエストさしたAPIの結果を返す。
     * @return 各APIのオリジナルDS
     */
    public BaseParameter execute() {

        // The string from sendRequest is wrapped unchanged, so callers compare it against "0".
        SimpleString ds = SimpleString.newInstance();
        // リクエスト実行
        String result = sendRequest();

        ds.setStringValue(result);
        return ds;
    }


    /**
     * 規約同意APIにリクエストする。
     * @return 送信結果
     */
    private String sendRequest() {

        // One catch covers the whole request, so any failure, including network errors and bad
        // JSON, becomes a null result.
        try {
            //★送信日付の生成
            String sendDate = "";
            // Without a stored server Date, the device clock is used. After a Date header has been
            // seen, that header is converted with convertRequestDate so the hash matches the
            // server's time. Because date lives in the instance, a later execute on the same
            // object also uses the last server Date.
            if (date == null) {
                LogUtil.d("date null");

                // 現在日時から年月日時分の文字列を生成
                Calendar calendar = Calendar.getInstance();

                // 月（calendar.get(Calendar.MONTH) は 0 だった場合 JANUARY となる）
                sendDate = calendar.get(Calendar.YEAR)
                        + StrUtil.addZero(String.valueOf(calendar.get(Calendar.MONTH) + 1))
                        + StrUtil.addZero(String.valueOf(calendar.get(Calendar.DATE)))
                        + StrUtil.addZero(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)))
                        + StrUtil.addZero(String.valueOf(calendar.get(Calendar.MINUTE)));

                LogUtil.d("現在時刻:"+sendDate);

            } else {
                // The header value is stored raw and converted only here, on each send.
                sendDate = StrUtil.convertRequestDate(date);
                LogUtil.d("requestDate = " + sendDate);
            }

            // リクエストボディを設定
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("requestCode", WalletCommon.getRequestCode()) // リクエスト のコード
                    .add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + sendDate)) // リクエストコード＋送信日付のハッシュ値
                    .add("vtkt", CoreSupport.getVTKT(0))
                    .add("outputType", "2"); // レスポンス形式JSON形式

            // APIパラメータ
            String payUseRulesAcptVer = PrefUtil.getSpValStr(mContext, "easyPayAgreementVer");
            // Credit group and limit are sent only as a pair and only when a group is stored.
            String crdtlmtGrp = PrefUtil.getSpValStr(mContext, "easyPayCreditGroup");
            // Read as an int and sent as its decimal text in useLimitAmtSet.
            int useLimitAmt = PrefUtil.getSpValInt(mContext, "easyPayLimitAmt");
            // The agreement version is always sent, even when the preference is empty.
            formBuilder.add("payUseRulesAcptVer", payUseRulesAcptVer); // 支払い利用規約同意バージョン

            // With an empty group, the body holds only the four base fields plus
            // payUseRulesAcptVer.
            if (!TextUtils.isEmpty(crdtlmtGrp)) {// 信用限度グループ存在する場合
                formBuilder.add("crdtlmtGrp", crdtlmtGrp); // 信用限度グループ
                formBuilder.add("useLimitAmtSet", String.valueOf(useLimitAmt)); // 利用限度額
            }

            // A form POST; the hash field above is the only check the body carries.
            Request request = new Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("kantanRulesAccept"))
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formBuilder.build())
                    .build();

            //通信実行
            Response response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request));

            //HTTPステータスコード取得
            int httStatusCode = response.code();
            // 200以外はエラー
            if (httStatusCode != HttpURLConnection.HTTP_OK) {
                // For a non-200 reply the status number itself is returned, for example "503", so
                // callers see it in place of an API code.
                response.close();
                return String.valueOf(httStatusCode);
            }

            // ヘッダを出力
            String appStatusCode = "";
            // Walks every header, matching names exactly with equals; the last X-API-Status and
            // the last Date seen win.
            Headers headers = response.headers();
            for (int i = 0; i < headers.size(); i++) {
                String key = headers.name(i);
                String value = headers.value(i);
                LogUtil.d("respose Key : " + key + " ,Value : " + value);
                if ("X-API-Status".equals(key)) {
                    LogUtil.d("API Status : " + value);
                    appStatusCode = value;
                } else if ("Date".equals(key)) {
                    // Kept on every 200 reply that has a Date header, not only on the retry path.
                    date = value;
                    LogUtil.d("Date : " + value);
                }
            }
            // ステータスコード001010の場合、受信したDateで1回だけ再リクエスト
            if (!StrUtil.isEmpty(appStatusCode) && appStatusCode.equals("001010")) {
                if (date != null) {
                    // The first response is closed before the recursive call opens a new one.
                    response.close();
                    // index is never reset. The first 001010 on an instance raises it to 1 and
                    // retries, and the next 001010 raises it to 2 and returns "001010".
                    if (++index == 1) {
                        LogUtil.d("再リクエスト");
                        return sendRequest();
                    }
                    return appStatusCode;
                }
            } else if (StrUtil.isEmpty(appStatusCode)
                    || (!appStatusCode.equals("LTTE00000") && !appStatusCode.equals("000000"))) {
                // A missing status header returns "", and any value other than LTTE00000 or 000000
                // is returned as it is.
                response.close();
                return appStatusCode;
            }

            // 成功時にBodyをJSONで取得
            String body = response.body().string();
            // JSON変換
            JSONObject jsonObj = new JSONObject(body);
            //CodeisyLib
            if (jsonObj.has("codeisyif")) {
                // Codeisy is checked first; a non-zero result here means the Maple block is never
                // looked at.
                String codeisy = getCodeisyResCd(jsonObj.getJSONObject("codeisyif"));
                if (!"0".equals(codeisy)) {
                    return codeisy;
                }
            }
            //MapleLib
            if (jsonObj.has("mapleif")) {
                // Reached only when codeisyif is absent or passed.
                String maple = getMapleResCd(jsonObj.getJSONObject("mapleif"));
                if (!"0".equals(maple)) {
                    return maple;
                }
            }

            // "0" when every block present passed, including when neither block is present.
            return "0";
        } catch (Exception e) {
            LogUtil.e(e);
            // null for any exception, which execute passes on inside the SimpleString.
            return null;
        }
    }

    /**
     * CodeisyLibの判定
     * @param jsonObj codeisyLibJSONObject
     * @return "0":判定OK その他はエラー統一
     */
    private String getCodeisyResCd(JSONObject jsonObj) {
        // HTTPレスポンスコード
        String httpResCd = JsonUtil.getString(jsonObj, "httpResCd");
        // httpResCd is compared with the text "200"; any other value, for example "404", is
        // returned as the error code.
        if(!httpResCd.equals(String.valueOf(HttpURLConnection.HTTP_OK))){
            return httpResCd;
        }

        // エラー設定情報を取得
        ErrorInfo error = ErrorConfig.getErrorByType(3, JsonUtil.getString(jsonObj, "resultCd"));
        // Type 3 lookup in ErrorConfig maps the library's resultCd to an error entry; a non-normal
        // entry yields that entry's code.
        if (!error.isNormal()) {
            return error.getErrorCode();
        }
        // Only reached when the HTTP code is 200 and the result code maps to a normal entry.
        return "0";
    }

    /**
     * MapleLibの判定
     * @param jsonObj mapleLibJSONObject
     * @return "0":判定OK その他はエラー統一
     */
    private String getMapleResCd(JSONObject jsonObj) {
        // HTTPレスポンスコード
        String httpResCd = JsonUtil.getString(jsonObj, "httpResCd");
        if(!httpResCd.equals(String.valueOf(HttpURLConnection.HTTP_OK))){
            return httpResCd;
        }

        // 結果コード
        String resultCode = JsonUtil.getString(jsonObj, "resultCd");
        // Maple passes only on "MPL01000"; any other result code is returned unchanged.
        if (RESULT_CODE_SUCCESS.equals(resultCode)) {
            return "0";
        }
        return resultCode;
    }
}
