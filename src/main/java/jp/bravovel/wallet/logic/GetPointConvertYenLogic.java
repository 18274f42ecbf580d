/*
 * Asks a web service how much the user's points are worth in yen and returns the amount in a
 * SimpleString. The request is signed with a SHA-256 hash of the request key plus a timestamp. If
 * the server rejects the timestamp, it retries once using the server's Date header. The response
 * may carry a ticket check (codeisyif) and a conversion result (pointif); each is mapped to an int
 * code. The codes are 0 for success, 300 when not logged in, 310 or 320 from the ticket check, 200
 * or an HTTP code from the conversion, and 999 otherwise.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import jp.bravovel.wallet.common.ErrorConfig;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.model.SimpleString;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * ポイントの円換算のLogic
 */
public class GetPointConvertYenLogic {

    private Context mContext;
    /**
     * Holds the server Date header between the first request and the retry; null means the local
     * clock is used.
     */
    private String date = null;
    /**
     * Counts date-error retries so that only one retry happens.
     */
    private int index = 0;

    public GetPointConvertYenLogic(Context context) {
        this.mContext = context;
    }

    public BaseParameter execute() {
        SimpleString result = null;
        // Both fields are reset on every call, so a server date left over from an earlier run is
        // never reused.
        date = null;
        index = 0;
        result = SimpleString.newInstance();
        // Returns 300 without any network access when there is no logged-in state.
        if (!CoreSupport.isLoggedStatus()) {
            result.setResultCode(300);
            return result;
        } else {
            int resultCode = getPointConvertYen(result);
            result.setResultCode(resultCode);
            return result;
        }
    }

    /**
     * ポイントの円換算の処理
     *
     * @return int
     */
    private int getPointConvertYen(SimpleString result) {
        int resultCode = 999;
        try {
            String strRequestDate = null;

            URI uri = new URI(GlobalConfig.getWebServiceUrl("pointConvertYenInquiry"));
            String strRequestCodePlane = WalletCommon.getRequestCode();
            String strKeyPlane = WalletCommon.getRequestKey();

            // On the first attempt the timestamp is built from the local clock as year, 1-based
            // month, day, hour and minute, each passed through StrUtil.addZero.
            if (date == null) {
                LogUtil.d("convertYen : date null");
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                strRequestDate = String.valueOf(year) + StrUtil.addZero(String.valueOf(month)) + StrUtil.addZero(String.valueOf(day)) +
                        StrUtil.addZero(String.valueOf(hour)) + StrUtil.addZero(String.valueOf(minute));
                LogUtil.d("convertYen : 現在時刻:" + strRequestDate);
            } else {
                // On the retry, the Date header captured from the rejected response is converted
                // into the request date format.
                strRequestDate = StrUtil.convertRequestDate(date);
                LogUtil.d("convertYen : requestDate = " + strRequestDate);
            }

            // The hash covers the key and the exact timestamp sent, so the server can reject a
            // stale clock with the date error handled below.
            String strRequestHash = StrUtil.getSha256(strKeyPlane + strRequestDate);
            String vtkt = CoreSupport.getVTKT(0);
            String strRefresh = "1";
            String strOutputType = "2";

            // リクエストのボディを作成
            FormBody formBody = new FormBody.Builder()
                    .add("requestCode", strRequestCodePlane)
                    .add("requestHash", strRequestHash)
                    .add("vtkt", vtkt)
                    .add("refresh", strRefresh)
                    .add("outputType", strOutputType)
                    .build();

            Request request = new Request.Builder()
                    .url(HttpUrl.get(uri))
                    .post(formBody)
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .build();

            LogUtil.d("convertYen : 通信 " + "request: " + request);

            Response response = null;

            try {
                // If building the SSL client throws, response stays null. That gives
                // httpStatusCode 0 and a return of 999 below.
                response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getSslClient().newCall(request));
            } catch (KeyManagementException e) {
                LogUtil.e(e);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(e);
            }

            int httpStatusCode = 0;
            if (response != null) {
                httpStatusCode = response.code();
            }
            LogUtil.d("convertYen : " + "HttpCode：" + httpStatusCode);


            // Besides reading X-API-Status, the header loop stores the Date header in the field
            // for a possible retry.
            if (httpStatusCode == 200) {
                String apiStatus = "";
                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    LogUtil.d("convertYen : " + "respose Key : " + headers.name(i) + " ," + "Value : " + headers.value(i));
                    if ("X-API-Status".equals(headers.name(i))) {
                        apiStatus = headers.value(i);
                        LogUtil.d("convertYen : " + "API Status : " + headers.value(i));
                    }
                    if ("Date".equals(headers.name(i))) {
                        date = headers.value(i);
                        LogUtil.d("convertYen : " + "Date : " + headers.value(i));
                    }
                }

                // Status "001010" triggers the retry. The first time, index becomes 1 and the
                // method calls itself with the server date. A second date error makes index 2 and
                // returns 999.
                if (!StrUtil.isEmpty(apiStatus) && apiStatus.equals("001010")) {
                    // 日時エラーの場合、サーバー日時で一度だけ再リクエストする
                    if (date != null) {
                        response.close();
                        index++;
                        if (index == 1) {
                            LogUtil.d("convertYen : " + "再リクエスト");
                            return getPointConvertYen(result);
                        }
                        return resultCode;
                    }
                } else if (StrUtil.isEmpty(apiStatus) || !apiStatus.equals("LTTE00000") && !apiStatus.equals("000000")) {
                    // 成功以外のステータスの場合
                    response.close();
                    // Any status other than "LTTE00000" or "000000", or a missing one, returns
                    // 999.
                    return resultCode;
                }
                JSONObject jsonObj = JsonUtil.toJsonObject(response.body().string());
                int resCode = 0;
                // The ticket check runs before the conversion, and any non-zero code from it ends
                // the call before pointif is read.
                if (jsonObj.has("codeisyif")) {
                    JSONObject codeisy = JsonUtil.getJsonObject(
                            jsonObj, "codeisyif");
                    resCode = handleConfirmTicket(codeisy);
                    if (resCode != 0) {
                        // 電子券チェック エラーの時終了
                        LogUtil.e("convertYen : codeisyif res : " + resCode);
                        return resCode;
                    }
                }
                if (jsonObj.has("pointif")) {
                    // 処理結果取得
                    JSONObject pointif = JsonUtil.getJsonObject(jsonObj, "pointif");
                    resCode = handlePointConvertYen(pointif, result);
                    if (resCode != 0) {
                        // 円換算エラーの時終了
                        LogUtil.e("convertYen : pointif res : " + resCode);
                        return resCode;
                    }
                }
                // If neither section is present, resCode stays 0 and the result string is left
                // unset.
                return resCode;
            } else {
                LogUtil.e("convertYen : HTTP statusCode : " + httpStatusCode);
                if (response == null) {
                    return resultCode;
                }
                response.close();
                // For HTTP failures the raw status code becomes the result code, for example 503.
                return httpStatusCode;
            }
        } catch (URISyntaxException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return resultCode;
    }

    /**
     * 電子券のチェック実施
     *
     * @param codeisy 電子券の返値
     * @return int
     */
    private int handleConfirmTicket(JSONObject codeisy) {
        int resCode = 999;
        DbManager dbManager = new DbManager(mContext);

        String httpResCode = JsonUtil.getString(codeisy,
                "httpResCd");
        LogUtil.d("convertYen : " + "codeisy httpCode：" + httpResCode);

        // An httpResCd other than "200" returns 999 without looking up the result code.
        if (!httpResCode.equals(String.valueOf(200))) {
            return resCode;
        }

        String resultCode = JsonUtil.getString(codeisy,
                "resultCd");
        ErrorInfo errInfo = ErrorConfig.getErrorByType(
                3, resultCode);
        // Error type 3 is looked up in ErrorConfig for resultCd. needLogout "1" gives 320, and any
        // needLogout other than "1" or "2" leaves 999.
        if (errInfo.isNormal()) {
            resCode = 0;
        } else {
            // ログアウトが必要な場合
            if ("1".equals(errInfo.getNeedLogout())) {
                resCode = 320;
            } else if ("2".equals(errInfo.getNeedLogout())) {
                // VTKT失効の場合、VTKT再取得の状況に応じて結果を決める
                SystemInfoDao infoDao = new SystemInfoDao(dbManager);
                String refreshVTKTStatus = infoDao.getSystemInfo("RefreshVTKTStatus");

                // For needLogout "2" the code depends on RefreshVTKTStatus: empty or "0" gives
                // 310, "1" gives 320, and any other value gives 0.
                if (StrUtil.isEmpty(refreshVTKTStatus) || "0".equals(refreshVTKTStatus)) {
                    resCode = 310;
                } else if ("1".equals(refreshVTKTStatus)) {
                    resCode = 320;
                } else {
                    resCode = 0;
                }
            }
        }

        return resCode;
    }

    /**
     * ポイントの円換算処理
     *
     * @return int
     */
    private int handlePointConvertYen(JSONObject pointif, SimpleString simpleString) {
        int resCode = 999;

        String httpResCode = JsonUtil.getString(pointif,
                "httpResCd");

        if (httpResCode.equals(String.valueOf(200))) {
            String resultCode = JsonUtil.getString(pointif,
                    "resultCd");
            // PUD100000：処理成功
            String POINTIF_RESULTCODE = "PUD100000";
            // Success requires httpResCd "200", resultCd "PUD100000" and a non-empty
            // convertedYenAmount. Missing any of these gives 999, and only full success sets the
            // amount.
            if (resultCode.equals(POINTIF_RESULTCODE)) { // 処理成功の場合
                String strConvertedYen = JsonUtil.getString(pointif,
                        "convertedYenAmount");
                if (!TextUtils.isEmpty(strConvertedYen)) {
                    resCode = 0;
                    simpleString.setStringValue(strConvertedYen);
                }
            }
        } else if ("0".equals(httpResCode)) {
            // httpResCd "0" maps to 200. Any other value, such as "500", is parsed and returned as
            // the code.
            resCode = 200;
        } else {
            resCode = Integer.parseInt(httpResCode);
        }
        return resCode;
    }
}
