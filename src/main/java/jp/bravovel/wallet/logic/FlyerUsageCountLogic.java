/*
 * Queries the flyerUsageCount web service with a signed form POST and returns a
 * FlyerUsageCountInfo, result code 0 when the reply passed every check. getFlyerUsageCount builds
 * the request from a date string, looks at the HTTP code and the X-API-Status header, re-sends at
 * most once when the status is 001010, and passes the JSON body to createFlyerUsageCountInfo.
 * checkResult, reached only through that method, turns the server's result code into 0, 310 or 320
 * and updates the RefreshVTKTStatus flag through SystemInfoDao. date, index and cdbm are per-run
 * state that execute resets before each call.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import jp.bravovel.wallet.common.ErrorConfig;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.model.flyer.Codeisyif;
import jp.bravovel.wallet.model.flyer.FlyerUsageCountInfo;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class FlyerUsageCountLogic {

    private DbManager cdbm;
    private Context mContext;
    /**
     * Null until a 200 response with a Date header is seen; afterwards the retry signs with it
     * instead of the device clock.
     */
    private String date;
    private int index;

    public FlyerUsageCountLogic(Context context) {
        mContext = context;
    }

    public BaseParameter execute() {
        date = null;
        index = 0;
        cdbm = new DbManager(mContext);
        return getFlyerUsageCount();
    }

    /**
     * フライヤー利用回数取得
     * @return FlyerUsageCountInfo
     */
    private FlyerUsageCountInfo getFlyerUsageCount() {
        try {
            String requestDate;
            if (null == date) {
                LogUtil.d("date null");
                requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false);
                LogUtil.d("現在時刻:" + requestDate);
            } else {
                // Retry path: the Date header value is converted by StrUtil.convertRequestDate
                // into the string that is hashed below.
                requestDate = StrUtil.convertRequestDate(date);
                LogUtil.d("requestDate = " + requestDate);
            }
            // パラメータ
            FormBody.Builder formbody = new FormBody.Builder();
            formbody.add("requestCode", WalletCommon.getRequestCode());
            // The hash is taken over the request key concatenated with requestDate, so it is tied
            // to the minute that requestDate names.
            formbody.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate));
            formbody.add("vtkt", CoreSupport.getVTKT(0));
            formbody.add("outputType", "2");
            Request request = new Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("flyerUsageCount"))
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formbody.build())
                    .build();
            // The call is synchronous and blocks until a response or an exception such as
            // SocketTimeoutException, so execute must run off the UI thread.
            Response response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request));
            /*
             * レスポンスチェック:HTTPエラー
             */
            if (response.code() != HttpURLConnection.HTTP_OK) {
                // HTTPエラー
                response.close();
                return resultSystemError();
            } else {
                /*
                 * レスポンスチェック
                 */
                String xApiStatus = "";

                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    String key = headers.name(i);
                    String val = headers.value(i);
                    // Exact, case-sensitive header name match; if a name repeats, the last value
                    // is kept.
                    if ("X-API-Status".equals(key)) {
                        xApiStatus = val;
                    } else if ("Date".equals(key)) {
                        date = val;
                    }

                }
                /*
                 * レスポンスチェック:タイムアウトのみリトライ
                 */
                if (!StrUtil.isEmpty(xApiStatus) && xApiStatus.equals("001010")) {
                    // A 001010 reply without a Date header skips the retry and continues to the
                    // body parsing below.
                    if (null != date) {
                        response.close();
                        // index counts retries for this execute: 0 to 1 allows the single
                        // re-request, 1 to 2 returns 999.
                        index++;
                        if (index == 1) {
                            LogUtil.d("再リクエスト");
                            return getFlyerUsageCount();
                        } else {
                            return resultSystemError();
                        }
                    }
                } else if (!StrUtil.isEmpty(xApiStatus) && (xApiStatus.equals("LTTE00000") || xApiStatus.equals("000000"))) {
                    // 正常ステータスはそのまま処理を続ける
                } else {
                    // Missing or unlisted X-API-Status values end with 999 after closing the
                    // response.
                    response.close();
                    return resultSystemError();
                }

                // body().string() consumes and closes the body, releasing the connection on the
                // success path.
                String body = response.body().string();
                return createFlyerUsageCountInfo(body);
            }
        } catch (SocketTimeoutException timeout) {
            LogUtil.e(timeout);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Shared fallback for every caught exception, so network and parsing failures all surface
        // as 999.
        return resultSystemError();
    }

    /**
     * FlyerUsageCountInfo生成
     *
     * @param responseJson レスポンスJSON
     * @return FlyerUsageCountInfo
     */
    private FlyerUsageCountInfo createFlyerUsageCountInfo(String responseJson) {
        FlyerUsageCountInfo usInfo = parse(responseJson);
        if (null == usInfo) {
            // parse gives null for invalid JSON or a body of literal null; both map to 999.
            return resultSystemError();
        }

        /*
         * レスポンスチェック
         */
        int res = checkResult(usInfo.getCodeisyif());
        if (res != 0) {
            return resultError(res);
        }

        usInfo.setResultCode(0);
        return usInfo;
    }

    /**
     * parse
     *
     * @param json レスポンスJSON
     * @return FlyerUsageCountInfo
     */
    private FlyerUsageCountInfo parse(String json) {
        LogUtil.d("parse:" + json);
        try {
            JsonAdapter<FlyerUsageCountInfo> jsonAdapter = new Moshi.Builder().build()
                    .adapter(FlyerUsageCountInfo.class);
            // IOException, including malformed JSON, is logged and gives null; a JsonDataException
            // is a runtime exception that passes through to the catch in getFlyerUsageCount.
            return jsonAdapter.fromJson(json);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * error FlyerUsageCountInfo
     *
     * @param resultCode 結果コード
     * @return FlyerUsageCountInfo
     */
    private FlyerUsageCountInfo resultError(int resultCode) {
        FlyerUsageCountInfo eInfo = new FlyerUsageCountInfo(null, null, null);
        eInfo.setResultCode(resultCode);
        return eInfo;
    }

    /**
     * System error FlyerUsageCountInfo
     *
     * @return <code>FlyerUsageCountInfo</code>
     */
    private FlyerUsageCountInfo resultSystemError() {
        return resultError(999);
    }

    /**
     * Checks run in order: null codeisyif gives 999, a nonzero checkHttpResCd result is passed
     * through, and only then are the error table and the flag consulted.
     */
    private int checkResult(Codeisyif codeisyif) {
        if (null == codeisyif) {
            return 999;
        } else {
            int res = codeisyif.checkHttpResCd();
            if (res != 0) {
                return res;
            } else {
                int resultCode = 0;
                SystemInfoDao sysInfoDao;
                ErrorInfo error = ErrorConfig.getErrorByType(3,
                        codeisyif.getResultCd());
                if (!error.isNormal()) {
                    if ("1".equals(error.getNeedLogout())) {
                        sysInfoDao = new SystemInfoDao(cdbm);
                        sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                        // 画面強制ログアウト
                        resultCode = 320;
                    } else if ("2".equals(error.getNeedLogout())) {
                        // リトライする事になってる場合、重複リトライ回避のため、フラグチェック
                        sysInfoDao = new SystemInfoDao(cdbm);
                        // Empty or 0 returns 310 and stores 1; a stored 1 returns 320 and stores
                        // 0, so two retryable errors in a row give 310 then 320. Other stored
                        // values return 0 without writing.
                        String status = sysInfoDao.getSystemInfo("RefreshVTKTStatus");
                        if (StrUtil.isEmpty(status) || "0".equals(status)) {
                            // VTKT再発行
                            resultCode = 310;
                            sysInfoDao = new SystemInfoDao(cdbm);
                            sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "1");
                        } else if ("1".equals(status)) {
                            resultCode = 320;
                            sysInfoDao = new SystemInfoDao(cdbm);
                            sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                        }
                    } else {
                        // Other needLogout values on a non-normal entry reset the flag and yield
                        // 0, letting the parsed info through as success.
                        sysInfoDao = new SystemInfoDao(cdbm);
                        sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                    }
                } else {
                    // Normal result: the flag goes back to 0, so the next retryable error starts
                    // again at 310.
                    sysInfoDao = new SystemInfoDao(cdbm);
                    sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                }
                return resultCode;
            }
        }
    }
}
