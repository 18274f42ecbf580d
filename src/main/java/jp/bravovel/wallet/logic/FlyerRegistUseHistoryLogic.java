/*
 * Posts a signed form request to the flyerRegistUseHistory web service and wraps the reply in a
 * FlyerRegistUseHistoryInfo, with result code 0 meaning the response passed every check. execute
 * clears the per-run date and retry counter, opens the DbManager and calls registFlyerUseHistory,
 * which validates the HTTP code and X-API-Status, may retry once with the server's Date header,
 * and forwards the body to createFlyerRegistUseHistoryInfo. That method parses the JSON and asks
 * checkResult for a code, which also updates the RefreshVTKTStatus flag in the system-info table.
 * Exceptions inside registFlyerUseHistory do not escape: they become an empty info with code 999.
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
import jp.bravovel.wallet.model.flyer.FlyerRegistUseHistoryInfo;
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
 * フライヤー利用履歴登録のクエリ
 * 戻り値FlyerRegistUseHistoryInfo
 */
public class FlyerRegistUseHistoryLogic {
    /**
     * Set by execute and read only in checkResult through SystemInfoDao, so checkResult relies on
     * execute having set it.
     */
    private DbManager cdbm;
    private Context mContext;
    /**
     * Holds the last Date response header and is cleared per execute; it decides whether
     * requestDate comes from the device clock or from the server.
     */
    private String date;
    private int index;

    public FlyerRegistUseHistoryLogic(Context context) {
        mContext = context;
    }

    public BaseParameter execute() {
        date = null;
        index = 0;
        cdbm = new DbManager(mContext);
        return registFlyerUseHistory();
    }

    /**
     * 利用履歴登録
     *
     * @return FlyerRegistUseHistoryInfo
     */
    private FlyerRegistUseHistoryInfo registFlyerUseHistory() {
        try {
            String requestDate;
            if (null == date) {
                LogUtil.d("date null");
                // On the first attempt date is null, so the request is signed with the current
                // device time in yyyyMMddHHmm form.
                requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false);
                LogUtil.d("現在時刻:" + requestDate);
            } else {
                requestDate = StrUtil.convertRequestDate(date);
                LogUtil.d("requestDate = " + requestDate);
            }
            // パラメータ
            FormBody.Builder formbody = new FormBody.Builder();
            formbody.add("requestCode", WalletCommon.getRequestCode());
            // requestHash is SHA-256 of the request key plus requestDate; a retry produces a new
            // hash because requestDate then comes from the server's Date header.
            formbody.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate));
            formbody.add("vtkt", CoreSupport.getVTKT(0));
            formbody.add("outputType", "2");
            Request request = new Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("flyerRegistUseHistory"))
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

                // Scans every header; X-API-Status and Date are matched by exact name, and the
                // last duplicate wins.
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
                    // If 001010 arrives without a Date header nothing happens here and the body is
                    // processed as if the status were normal.
                    if (null != date) {
                        response.close();
                        index++;
                        // Trace: the first 001010 raises index to 1 and recurses once; a 001010 in
                        // that retry raises it to 2 and returns 999 instead of recursing again.
                        if (index == 1) {
                            LogUtil.d("再リクエスト");
                            return registFlyerUseHistory();
                        } else {
                            return resultSystemError();
                        }
                    }
                } else if (!StrUtil.isEmpty(xApiStatus) && (xApiStatus.equals("LTTE00000") || xApiStatus.equals("000000"))) {
                    // 正常ステータスはそのまま処理を続ける
                } else {
                    // An empty status and any status other than 001010, LTTE00000 or 000000 close
                    // the response and return 999.
                    response.close();
                    return resultSystemError();
                }

                // Reading the body as a string also closes it, so no explicit close is needed on
                // this success path.
                String body = response.body().string();
                return createFlyerRegistUseHistoryInfo(body);
            }
        } catch (SocketTimeoutException timeout) {
            LogUtil.e(timeout);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Reached only after a caught exception; a SocketTimeoutException is logged and not
        // retried, unlike status 001010.
        return resultSystemError();
    }

    /**
     * FlyerRegistUseHistoryInfo生成
     *
     * @param responseJson レスポンスJSON
     * @return FlyerRegistUseHistoryInfo
     */
    private FlyerRegistUseHistoryInfo createFlyerRegistUseHistoryInfo(String responseJson) {
        // A null from parse, whether from invalid JSON or the literal null, is reported as 999.
        FlyerRegistUseHistoryInfo puInfo = parse(responseJson);
        if (null == puInfo) {
            return resultSystemError();
        }

        /*
         * レスポンスチェック
         */
        int res = checkResult(puInfo.getCodeisyif());
        LogUtil.d("res=" + res);
        if (res != 0) {
            return resultError(res);
        }

        puInfo.setResultCode(0);
        return puInfo;
    }

    /**
     * parse
     *
     * @param json レスポンスJSON
     * @return FlyerRegistUseHistoryInfo
     */
    private FlyerRegistUseHistoryInfo parse(String json) {
        LogUtil.d("parse:" + json);
        try {
            JsonAdapter<FlyerRegistUseHistoryInfo> jsonAdapter = new Moshi.Builder().build()
                    .adapter(FlyerRegistUseHistoryInfo.class);
            // Invalid JSON throws IOException and gives null below; a JsonDataException for
            // mismatched types is not caught here and ends as 999 in registFlyerUseHistory's
            // catch.
            return jsonAdapter.fromJson(json);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * error FlyerRegistUseHistoryInfo
     *
     * @param resultCode 結果コード
     * @return FlyerRegistUseHistoryInfo
     */
    private FlyerRegistUseHistoryInfo resultError(int resultCode) {
        FlyerRegistUseHistoryInfo eInfo = new FlyerRegistUseHistoryInfo(null, null, null, null);
        eInfo.setResultCode(resultCode);
        return eInfo;
    }

    /**
     * System error FlyerRegistUseHistoryInfo
     *
     * @return <code>FlyerRegistUseHistoryInfo</code>
     */
    private FlyerRegistUseHistoryInfo resultSystemError() {
        return resultError(999);
    }

    /**
     * Order matters: a missing codeisyif gives 999 and a nonzero checkHttpResCd result is returned
     * as is, before the error table is consulted or the flag touched.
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
                        // Flag trace: empty or 0 gives 310 and writes 1; a following retryable
                        // error reads 1, gives 320 and writes 0. Other stored values write nothing
                        // and return 0.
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
                        // Errors marked neither 1 nor 2 reset the flag and return 0, so the parsed
                        // info is returned as successful.
                        sysInfoDao = new SystemInfoDao(cdbm);
                        sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                    }
                } else {
                    // A normal code resets the flag so a later retryable error starts again at
                    // 310.
                    sysInfoDao = new SystemInfoDao(cdbm);
                    sysInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
                }
                return resultCode;
            }
        }
    }
}
