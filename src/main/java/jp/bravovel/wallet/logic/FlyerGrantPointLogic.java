/*
 * Sends a signed form POST to the flyerGrantPoint web service and returns the reply as a
 * FlyerGrantPointInfo whose result code is 0 on success. grantsFlyerPoint checks the HTTP code and
 * the X-API-Status header, may re-send once signed with the server's Date header, then passes the
 * body to createFlyerGrantPointInfo, which parses it with Moshi and runs checkResult. checkResult
 * maps the server result code to 0, 310 or 320 and keeps the RefreshVTKTStatus flag in the
 * system-info table. Failures come back as an info with no data and a nonzero code, 999 for
 * transport, status and parse errors.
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
import jp.bravovel.wallet.model.flyer.FlyerGrantPointInfo;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * フライヤーポイント付与のクエリ
 * 戻り値FlyerGrantPointInfo
 */
public class FlyerGrantPointLogic {
    /**
     * Created in execute and used only by checkResult, so checkResult needs execute to have run on
     * this instance.
     */
    private DbManager cdbm;
    private Context mContext;
    /**
     * Date header of the last 200 response; null at the start of each execute, and once set it
     * replaces the device clock when the next request is signed.
     */
    private String date;
    private int index;

    public FlyerGrantPointLogic(Context context) {
        mContext = context;
    }

    /**
     * Resets date and index so the instance can be reused; the returned info is never null.
     */
    public BaseParameter execute() {
        date = null;
        index = 0;
        cdbm = new DbManager(mContext);
        return grantsFlyerPoint();
    }

    /**
     * ポイント付与
     *
     * @return FlyerGrantPointInfo
     */
    private FlyerGrantPointInfo grantsFlyerPoint() {
        try {
            String requestDate;
            // The first attempt signs with the device time as a 12-digit yyyyMMddHHmm string; a
            // retry signs with the captured Date header after StrUtil.convertRequestDate.
            if (null == date) {
                LogUtil.d("date null");
                requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false);
                LogUtil.d("現在時刻:" + requestDate);
            } else {
                requestDate = StrUtil.convertRequestDate(date);
                LogUtil.d("requestDate = " + requestDate);
            }
            // パラメータ
            FormBody.Builder formbody = new FormBody.Builder();
            formbody.add("requestCode", WalletCommon.getRequestCode());
            // The hash covers the request key followed by requestDate, so it changes from minute
            // to minute and any change to the date format changes every hash.
            formbody.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate));
            formbody.add("vtkt", CoreSupport.getVTKT(0));
            formbody.add("outputType", "2");
            Request request = new Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("flyerGrantPoint"))
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(formbody.build())
                    .build();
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

                // Names match case-sensitively and a repeated header overwrites the earlier value;
                // Date is stored even when the status turns out normal.
                Headers headers = response.headers();
                for (int i = 0; i < headers.size(); i++) {
                    String key = headers.name(i);
                    String val = headers.value(i);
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
                    // With status 001010 and no Date header this branch does nothing, so control
                    // falls through and the body is parsed like a normal response.
                    if (null != date) {
                        response.close();
                        index++;
                        // First 001010: index 0 becomes 1 and one recursive re-request is made; a
                        // second 001010 inside it makes index 2 and ends with 999.
                        if (index == 1) {
                            LogUtil.d("再リクエスト");
                            return grantsFlyerPoint();
                        } else {
                            return resultSystemError();
                        }
                    }
                } else if (!StrUtil.isEmpty(xApiStatus) && (xApiStatus.equals("LTTE00000") || xApiStatus.equals("000000"))) {
                    // 正常ステータスはそのまま処理を続ける
                } else {
                    response.close();
                    return resultSystemError();
                }

                // string() reads the whole body and closes it, which releases the response on this
                // path.
                String body = response.body().string();
                return createFlyerGrantPointInfo(body);
            }

        } catch (SocketTimeoutException timeout) {
            LogUtil.e(timeout);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Reached after any caught exception, including timeouts and runtime errors thrown while
        // parsing or checking, so the caller sees 999 rather than an exception.
        return resultSystemError();
    }


    /**
     * FlyerGrantPointInfo生成
     *
     * @param responseJson レスポンスJSON
     * @return FlyerGrantPointInfo
     */
    private FlyerGrantPointInfo createFlyerGrantPointInfo(String responseJson) {

        // parse returns null on malformed JSON or a body that is the JSON literal null; both end
        // as 999.
        FlyerGrantPointInfo gpInfo = parse(responseJson);
        if (null == gpInfo) {
            return resultSystemError();
        }
        /*
         * レスポンスチェック
         */
        int res = checkResult(gpInfo.getCodeisyif());
        if (res != 0) {
            return resultError(res);
        }

        gpInfo.setResultCode(0);
        return gpInfo;
    }

    /**
     * parse
     *
     * @param json レスポンスJSON
     * @return FlyerGrantPointInfo
     */
    private FlyerGrantPointInfo parse(String json) {
        LogUtil.d("parse:" + json);
        try {
            JsonAdapter<FlyerGrantPointInfo> jsonAdapter = new Moshi.Builder().build()
                    .adapter(FlyerGrantPointInfo.class);
            // A type mismatch raises Moshi's JsonDataException, which this catch does not cover;
            // it reaches the catch in grantsFlyerPoint and also ends as 999.
            return jsonAdapter.fromJson(json);
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }


    /**
     * error FlyerGrantPointInfo
     *
     * @param resultCode 結果コード
     * @return FlyerGrantPointInfo
     */
    private FlyerGrantPointInfo resultError(int resultCode) {
        FlyerGrantPointInfo eInfo = new FlyerGrantPointInfo(null, null, null, null);
        eInfo.setResultCode(resultCode);
        return eInfo;
    }

    /**
     * System error FlyerGrantPointInfo
     *
     * @return <code>FlyerGrantPointInfo</code>
     */
    private FlyerGrantPointInfo resultSystemError() {
        return resultError(999);
    }


    /**
     * Returns 0 for a usable response, otherwise 999 for a missing codeisyif, the nonzero code
     * from checkHttpResCd, or 310 or 320 from the error table.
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
                        // Example: a first retryable error finds the flag empty or 0, returns 310
                        // and stores 1; the next one finds 1, returns 320 and stores 0. Any other
                        // stored value leaves the flag untouched and the result at 0.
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
                        // A non-normal entry with another needLogout value clears the flag yet
                        // returns 0, so the parsed info is handed back as a success.
                        sysInfoDao = new SystemInfoDao(cdbm);
                        sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                    }
                } else {
                    sysInfoDao = new SystemInfoDao(cdbm);
                    sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                }
                return resultCode;
            }
        }
    }
}
