/*
 * Fetches the point screen data from the pointScreenInquiry web service for a logged-in user and
 * mirrors it into the local database and shared preferences. execute checks login, opens a
 * DbManager, runs updatePoint and closes the database. updatePoint sends a form POST signed with a
 * SHA-256 hash over a request key plus a request time, then checks the HTTP code, the X-API-Status
 * header and the codeisyif block. It hands each section present in the JSON body to an insert
 * method, which builds entities through the set/parse helpers and replaces table contents through
 * DAOs sharing the one dbManager. Request-level failures are recorded by setting the point info
 * status to ERROR, while a malformed section clears only its own table.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.data.source.remote.api.model.PointScreenRequest;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao;
import jp.bravovel.wallet.db.dao.PointHistDao;
import jp.bravovel.wallet.db.dao.PointInfoDao;
import jp.bravovel.wallet.db.dao.PointServiceInfoDao;
import jp.bravovel.wallet.db.dao.PointUseInfoDao;
import jp.bravovel.wallet.db.dao.SokyuuDao;
import jp.bravovel.wallet.db.entity.InvalidPointInfoEntity;
import jp.bravovel.wallet.db.entity.PointHistEntity;
import jp.bravovel.wallet.db.entity.PointInfoEntity;
import jp.bravovel.wallet.db.entity.PointUseInfo;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.PointServiceInfo;
import jp.bravovel.wallet.model.RequestParameter;
import jp.bravovel.wallet.model.Result;
import jp.bravovel.wallet.model.Sokyuu;
import jp.bravovel.wallet.util.DateUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-use logic object: execute resets the retry state on each call, but mBeforePointDate is
 * kept on the instance, so reusing one instance across calls carries that date over.
 */
public class UpdatePointScreenInfoLogic {

    /**
     * Created fresh in execute and closed in its finally block, so every DAO built in the other
     * methods is only valid during an execute call.
     */
    private DbManager dbManager = null;
    private Context mContext;
    private String date = null; // レスポンスヘッダの「Date」：再リクエスト時に使用
    /**
     * Counts 001010 responses within one execute; updatePoint retries only when the count reaches
     * exactly 1, so at most two requests are sent per execute.
     */
    private int index = 0; // リクエストセキュリティ：0の場合のみ再リクエスト

    /**
     * Set by the first history entry with a parsable date when no criteria date is stored; later
     * entries are marked new only if they share that exact date.
     */
    private Date mBeforePointDate; // 前回のポイント発生日

    /**
     * Stays null when the caller passes some other RequestParameter type, and then updatePoint
     * omits the userStatusCode form field.
     */
    private PointScreenRequest requestParameter;

    /**
     * Only keeps the context and the request parameter; the database is opened later, in execute.
     */
    public UpdatePointScreenInfoLogic(Context context, RequestParameter requestParameter) {
        this.mContext = context;
        if (requestParameter instanceof PointScreenRequest) {
            this.requestParameter = (PointScreenRequest) requestParameter;
        } else {
            this.requestParameter = null;
        }
    }

    /**
     * Returns 300 when the session is not logged in, and 0 otherwise, even when the fetch failed,
     * because failures are stored as an ERROR point status rather than reported here.
     */
    public BaseParameter execute() {
        // Resetting both fields makes each execute start with a locally timed request and a fresh
        // retry allowance.
        date = null;
        index = 0;

        Result result = Result.newInstance();

        //ログイン済みに期限切れがない場合
        if (!CoreSupport.isLoggedStatus()) {
            // Returns before the DbManager is created, so the finally block that closes it is
            // never reached on this path.
            result.setResultCode(300); //ログイン切れの為、300を返却
            return result;
        }

        // Must exist before updatePoint runs, since every DAO in this class is built on this
        // field.
        dbManager = new DbManager(mContext);

        // Set before the fetch and never changed afterwards, so callers cannot tell a successful
        // fetch from a recorded error by this code.
        result.setResultCode(0);
        try {
            // Runs synchronously, network call included, so execute must not be called on the main
            // thread.
            updatePoint(mContext);
        } finally {
            // updatePoint catches only JSONException and IOException, so this close runs in a
            // finally block whether or not updatePoint returns normally.
            dbManager.closeDb();
        }

        return result;
    }

    /**
     * Webサービス：「残高/利用可能ポイント取得」情報を取得、DB格納
     *
     * @param context コンテキストクラス
     */
    private void updatePoint(Context context) {
        // The local variable named result holds the response body text and is unrelated to the
        // Result returned by execute.
        Request request;
        Response response = null;
        String vtkt = null;
        String requestHash = null;
        String requestCode = null;
        String requestDate = null;
        String ApiStatus = "";
        String result = null;
        String shaban;

        try {
            // Request Date格納
            if (date == null) {
                LogUtil.d("date null");
                // First attempt: the request time is the device clock in yyyyMMddHHmm form, so the
                // hash depends on the device clock being close to the server's.
                requestDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false);
                LogUtil.d("現在時刻:" + requestDate);
            } else {
                // Retry attempt: the request time is derived from the server's Date header kept
                // from the rejected response, so the hash matches the server's clock.
                requestDate = StrUtil.convertRequestDate(date);
                LogUtil.d("requestDate = " + requestDate);
            }

            // パラメータ用リクエストコード
            requestCode = WalletCommon.getRequestCode();

            // userIdハッシュ用文字列
            requestHash = WalletCommon.getRequestKey() + requestDate;
            // The hash covers the request key followed by the request time, which is why a wrong
            // time produces the 001010 status handled below.
            requestHash = StrUtil.getSha256(requestHash);

            // パラメータ用VTKT
            vtkt = CoreSupport.getVTKT(0);

            // refresh and outputType are always sent with the fixed values 1 and 2; the optional
            // fields are appended below only when they have a value.
            FormBody.Builder requestBody =  new FormBody.Builder()
                    .add("requestCode", requestCode)
                    .add("requestHash", requestHash)
                    .add("vtkt", vtkt)
                    .add("refresh", "1")
                    .add("outputType", "2");

            // Added only when non-empty, so normal requests carry no shaban field at all.
            shaban = WalletCommon.getEmpNoForDebug(mContext);
            if (!TextUtils.isEmpty(shaban)) {
                requestBody.add("shaban", shaban);
            }

            if (requestParameter != null) {
                if (requestParameter.getUserStatusCode() != null) {
                    requestBody.add("userStatusCode", requestParameter.getUserStatusCode());
                }
            }

            // URL生成
            request = new Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("pointScreenInquiry"))
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody.build())
                    .tag(ApiRequestTag.POINT_SCREEN)
                    .build();
            // 定期データ取得処理
            response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request));

            //HTTP statusCodeチェック
            int statusCode = response.code();
            // The request runs through FirebasePerfOkHttpClient so the call is timed; it throws
            // IOException on network failure, which the catch below turns into an ERROR status.
            LogUtil.d("HttpCode：" + statusCode);

            // Any HTTP code other than 200 skips header and body handling and goes to the else
            // branch that records ERROR.
            if (statusCode == 200) {
                // 正常系レスポンス処理

                Headers responseHeaders = response.headers();
                String responseKey;
                String responseValue;
                // Scans every header instead of looking up by name, so if a header repeats, the
                // last value of X-API-Status or Date wins.
                for (int h = 0; h < responseHeaders.size(); h++) {
                    responseKey = responseHeaders.name(h);
                    responseValue = responseHeaders.value(h);
                    LogUtil.d("response Key : " + responseKey + " ,Value : " + responseValue);
                    if ("X-API-Status".equals(responseKey)) {
                         // アプリAPIのステータスコード格納
                         ApiStatus = responseValue;
                         LogUtil.d("API Status : " + ApiStatus);

                    } else if ("Date".equals(responseKey)) {
                         // リクエストセキュリティ：Responseヘッダの「Date」タグのみ処理
                         date = responseValue;
                         LogUtil.d("Date : " + date);
                    }
                }

                // 001010 means the request hash was rejected; the retry needs the server time, so
                // it only happens when a Date header was received.
                if (!StrUtil.isEmpty(ApiStatus) && ApiStatus.equals("001010")) {
                    // リクエストセキュリティエラー

                    if (date != null) {
                        // サーバー時刻再送要求フラグ：true
                        index++;
                        // Recursing with the date field now set makes the inner call hash with the
                        // server time; the inner call closes its own response, while this response
                        // stays open until the outer finally.
                        if (index == 1) {
                            updatePoint(context); // 再リクエスト
                            LogUtil.d("再リクエスト");
                            return;
                        } else {
                            // エラー連携データ設定
                            PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
                            // A second 001010 in the same execute (index 2) stops retrying and
                            // records ERROR instead.
                            pointInfoDao.updateStatusIfExistsElseInsert(PointStatus.ERROR);
                            return;
                        }
                    }
                    // サーバー時刻再送要求フラグ：false

                } else  if (StrUtil.isEmpty(ApiStatus) ||
                        (!ApiStatus.equals("LTTE00000") &&
                                !ApiStatus.equals("000000"))) {
                    // ステータスコードエラー

                    // エラー連携データ設定
                    PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
                    // Only LTTE00000 and 000000 count as success; an empty or missing X-API-Status
                    // is treated as an error too.
                    pointInfoDao.updateStatusIfExistsElseInsert(PointStatus.ERROR);
                    return;
                }

                // 定期データ登録
                result = response.body().string();

                // A body that is not a JSON object throws JSONException, which the catch converts
                // into an ERROR status.
                JSONObject jsonObject = new JSONObject(result);

                JSONObject codeisyifJsn;
                if (jsonObject.has("codeisyif")) {
                    codeisyifJsn = jsonObject.getJSONObject("codeisyif");
                    // The codeisyif block is optional, but when present both httpResCd "200" and
                    // resultCd "0" are required, compared as strings; any other pair records ERROR
                    // and skips every data section.
                    if (!"200".equals(codeisyifJsn.getString("httpResCd")) || !"0".equals(codeisyifJsn.getString("resultCd"))) {
                        // エラー連携データ設定
                        PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
                        pointInfoDao.updateStatusIfExistsElseInsert(PointStatus.ERROR);
                        return;
                    }
                }

                // Kept outside the if because the pointif branch below reads pointStatus from it;
                // pointif is therefore processed only when ownedPointif was also present.
                JSONObject ownedPointifJsn = null;
                if (jsonObject.has("ownedPointif")) {
                    ownedPointifJsn = jsonObject.getJSONObject("ownedPointif");
                    insertOwnedPoint(ownedPointifJsn);
                }

                if (jsonObject.has("pointif")) {
                    JSONObject pointifJsn = jsonObject.getJSONObject("pointif");
                    // createDate is read from the top-level object, not from pointif, and
                    // reformatted from yyyyMMddHHmmss to yyyy-MM-dd to match the stored preference
                    // dates.
                    String pointifCreateDate = DateUtil.convertDateFormatString(jsonObject.getString("createDate"),
                            "yyyyMMddHHmmss", "yyyy-MM-dd");
                    if (ownedPointifJsn != null) {
                        PointStatus pointStatus = PointStatus.Companion.valueOf(JsonUtil.getInt(ownedPointifJsn, "pointStatus"));
                        // History is neither stored nor its dates updated while the points are in
                        // ERROR or MAINTENANCE status, leaving the previous history rows in place.
                        if (PointStatus.ERROR != pointStatus &&
                                PointStatus.MAINTENANCE != pointStatus) {
                            if (!TextUtils.isEmpty(pointifCreateDate)) {
                                // Must run before the next line overwrites
                                // pointHistoryLastUpdateDate, because it compares the new
                                // createDate against the previously stored value.
                                updateNewPointHistoryCriteriaDate(pointifCreateDate);
                                // ポイント履歴最終更新日更新
                                PrefUtil.putSpValStr(mContext, "pointHistoryLastUpdateDate", pointifCreateDate);
                            }
                            // Reads the newPointHistoryCriteriaDate preference just updated above,
                            // so the order of these three steps decides which entries are marked
                            // new.
                            insertPointHist(pointifJsn);
                        }
                    }
                }

                if (jsonObject.has("pointserviceif")) {
                    JSONObject pointserviceifJsn = jsonObject.getJSONObject("pointserviceif");
                    // Independent of point status, unlike the history section; a missing
                    // pointserviceif key leaves the stored services untouched.
                    insertPointService(pointserviceifJsn);
                }

                if (jsonObject.has("pointuseif")) {
                    JSONObject pointuseifJsn = jsonObject.getJSONObject("pointuseif");
                    insertPointUse(pointuseifJsn);
                }

                // 広告情報
                if (jsonObject.has("sokyuuif")) {
                    JSONObject sokyuuifJsn = jsonObject.getJSONObject("sokyuuif");
                    // The sokyuuif block is processed last; a missing key leaves the stored
                    // point-star entries as they are.
                    insertPointSokyuu(sokyuuifJsn);
                }
            } else {
                // エラー連携データ設定
                PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
                // Non-200 HTTP responses record ERROR but do not retry.
                pointInfoDao.updateStatusIfExistsElseInsert(PointStatus.ERROR);

                LogUtil.d("HTTP statusCode : " + statusCode);
            }

        } catch (JSONException | IOException e) {
            // エラー連携データ設定
            LogUtil.e(e);

            // Sections stored before the exception stay written, since each insert method writes
            // immediately; only the point info status is changed to ERROR here.
            PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
            pointInfoDao.updateStatusIfExistsElseInsert(PointStatus.ERROR);
            // 再リクエストしない
        } finally {
            if (response != null) {
                // Closing in finally releases the connection on every path, including the early
                // returns above.
                response.close();
            }
        }
    }
    /**
     * ポイント情報の登録
     *
     * @param jsonObject JSONObjectクラス
     */
    private void insertOwnedPoint(JSONObject jsonObject) {
        // A fresh entity means any field missing from the response is stored with the entity's
        // defaults instead of keeping the previous value.
        PointInfoEntity pointInfoEntity = new PointInfoEntity();
        JSONObject processResult;
        List<InvalidPointInfoEntity> invalidPointList;
        if (jsonObject.has("pointStatus")) {
            // When pointStatus is absent, the status stays at the entity's default value and that
            // default is what gets stored.
            pointInfoEntity.setPointStatus(JsonUtil.getInt(jsonObject, "pointStatus"));
        }

        if (jsonObject.has("processResult")) {
            processResult = JsonUtil.getJsonObject(jsonObject,"processResult");
            setPointInfoEntity(processResult, pointInfoEntity);
            PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
            // The point info row is written before the invalid-point list is parsed, so a failure
            // in that parsing still leaves the balance updated.
            pointInfoDao.refreshPointInfo(pointInfoEntity);
            invalidPointList = setInvalidPointEntity(processResult);
            InvalidPointInfoDao invalidPointInfoDao = new InvalidPointInfoDao(dbManager);
            invalidPointInfoDao.refreshInvalidPointInfo(invalidPointList);

        } else {
            // Without processResult only the status is updated, so the previously stored balance
            // remains visible.
            PointStatus pointStatus = PointStatus.Companion.valueOf(pointInfoEntity.getPointStatus());
            PointInfoDao pointInfoDao = new PointInfoDao(dbManager);
            pointInfoDao.updateStatusIfExistsElseInsert(pointStatus);
        }
    }

    /**
     * ポイント履歴情報の登録
     *
     * @param jsonObject JSONObjectクラス
     */
    private void insertPointHist(JSONObject jsonObject) {
        try {
            // Starts empty, so a pointHistList with no pointHist entry of object or array type
            // clears the table through refreshPointHistInfo with an empty list.
            List<PointHistEntity> phList = new ArrayList<>();
            if (jsonObject.has("pointHistList")) {
                JSONObject pointHistSetJsn = jsonObject.getJSONObject("pointHistList");
                // get throws JSONException when pointHist is missing, which sends control to the
                // catch that deletes all history rows.
                Object pointHistObject = pointHistSetJsn.get("pointHist");

                String pointHistoryCriteriaDate = PrefUtil.getSpValStr(mContext, "newPointHistoryCriteriaDate");
                // Read once and shared by all entries; a missing or unparsable preference is
                // passed as a null date, which switches setPointHistEntity to its same-date rule.
                Date date = DateUtil.convertStringToDate(pointHistoryCriteriaDate,
                        "yyyy-MM-dd");

                // The API sends a single entry as an object and several as an array, so both
                // shapes are accepted.
                if (pointHistObject instanceof JSONObject) {
                    phList.add(setPointHistEntity(pointHistSetJsn.getJSONObject("pointHist"), date));

                } else if (pointHistObject instanceof JSONArray) {
                    JSONArray phSet = pointHistSetJsn.getJSONArray("pointHist");

                    for (int lp = 0 ; lp < phSet.length(); lp++) {
                        phList.add(setPointHistEntity(phSet.getJSONObject(lp), date));
                    }
                }
                PointHistDao phDao = new PointHistDao(dbManager);
                // Rows are written only after every entry parsed, so a JSONException midway keeps
                // none of the new entries and the catch deletes the table.
                phDao.refreshPointHistInfo(phList);
            } else {
                // A pointif block without pointHistList means the history is empty, so local rows
                // are removed.
                new PointHistDao(dbManager).delete();
            }

        } catch (JSONException e) {
            LogUtil.e(e);

            PointHistDao phDao = new PointHistDao(dbManager);
            // ローカルDBデータを削除する
            phDao.delete();
        }
    }

    /**
     * 新着ポイント判断基準日更新
     *
     * @param pointifCreateDate YYYY-MM-ddのフォーマットのポイント情報生成日時
     */
    private void updateNewPointHistoryCriteriaDate(String pointifCreateDate) {
        // 現時点取得済のポイント履歴最終更新日
        String pointHistoryLastUpdateDate = PrefUtil.getSpValStr(mContext, "pointHistoryLastUpdateDate");
        // With no stored last update date (first fetch), the criteria date is left unchanged.
        if (!TextUtils.isEmpty(pointHistoryLastUpdateDate)) {
            Date pointifCreateDt = DateUtil.convertStringToDate(pointifCreateDate, "yyyy-MM-dd");
            Date pointHistoryLastUpdateDt = DateUtil.convertStringToDate(pointHistoryLastUpdateDate, "yyyy-MM-dd");
            if (pointifCreateDt != null && pointHistoryLastUpdateDt != null) {
                // Only a strictly later createDate moves the criteria. Example: stored last update
                // day D, new createDate day D+1, so the criteria becomes D and entries dated D or
                // later are marked new; a createDate equal to D changes nothing.
                if (pointifCreateDt.after(pointHistoryLastUpdateDt)) {
                    // 最終更新日がポイント情報生成日より過去の場合、
                    // 新着ポイント判断基準日の更新を行う。
                    PrefUtil.putSpValStr(mContext, "newPointHistoryCriteriaDate", pointHistoryLastUpdateDate);
                }
            }
        }
    }

    /**
     * ポイントサービス情報の登録
     *
     * @param jsonObject JSONObjectクラス
     */
    private void insertPointService(JSONObject jsonObject) {
        try {
            PointServiceInfoDao psDao = new PointServiceInfoDao(dbManager);
            // The old list is read before the delete below so insertPointServiceInfo can compare
            // new items with the previously stored ones.
            List<PointServiceInfo> oldList = psDao.getPointServiceList(); // DB登録済リスト
            List<PointServiceInfo> newList = new ArrayList<>();
            int index = 0;
            if (jsonObject.has("pointservice")) {
                Object poinrServiceObject = jsonObject.get("pointservice");

                if (poinrServiceObject instanceof JSONObject) {
                    index++;
                    // A single object gets display order 1, matching the 1-based order x + 1 used
                    // for arrays.
                    newList.add(setPointService(jsonObject.getJSONObject("pointservice"), index));

                } else if (poinrServiceObject instanceof JSONArray) {
                    JSONArray poinrServiceSet = jsonObject.getJSONArray("pointservice");

                    for (int x = 0; x < poinrServiceSet.length(); x++) {
                        newList.add(setPointService(poinrServiceSet.getJSONObject(x), x + 1));
                    }
                }
            }

            psDao = new PointServiceInfoDao(dbManager);
            // すでに登録したデータを削除する
            if (psDao.delete() > -1) {
                psDao = new PointServiceInfoDao(dbManager);
                // 新規データを登録する
                psDao.insertPointServiceInfo(newList, oldList);
            }

        } catch (JSONException e) {
            LogUtil.e(e);

            // On a parse failure the stored services are cleared rather than keeping a possibly
            // stale list.
            PointServiceInfoDao psDao = new PointServiceInfoDao(dbManager);
            // 情報をDBから削除する
            psDao.delete();
        }
    }

    /**
     * ポイント利用情報の登録
     *
     * @param jsonObject JSONObjectクラス
     */
    private void insertPointUse(JSONObject jsonObject) {
        try {
            PointUseInfoDao dao = new PointUseInfoDao(dbManager);
            // Read before the delete below so insert can use the previously stored rows alongside
            // the new list.
            List<PointUseInfo> oldList = dao.getList(); // DB登録済リスト
            List<PointUseInfo> newList = new ArrayList<>();
            int index = 0;
            if (jsonObject.has("pointuse")) {
                Object pointUseObject = jsonObject.get("pointuse");

                if (pointUseObject instanceof JSONObject) {
                    index++;
                    // Display order is 1-based in both branches: 1 for a single object, x + 1 for
                    // array elements.
                    newList.add(getPointUseInfo(jsonObject.getJSONObject("pointuse"), index));
                } else if (pointUseObject instanceof JSONArray) {
                    JSONArray pointUseSet = jsonObject.getJSONArray("pointuse");
                    // ループ領域数反復
                    for (int x = 0; x < pointUseSet.length(); x++) {
                        newList.add(getPointUseInfo(pointUseSet.getJSONObject(x), x + 1));
                    }
                }
            }

            dao = new PointUseInfoDao(dbManager);
            // ローカルデータを全部削除する
            if (dao.delete() > -1) {
                dao = new PointUseInfoDao(dbManager);
                dao.insert(newList, oldList);
            }

        } catch (JSONException e) {
            LogUtil.e(e);

            // ローカルDBデータを削除する
            PointUseInfoDao dao = new PointUseInfoDao(dbManager);
            // On any JSONException the whole table is cleared, even if some items had parsed.
            dao.delete();
        }

    }

    /**
     * WebAPIから取得する広告位置情報
     *
     * @param jsonObject WebAPIから取得したオブジェクト
     */
    private void insertPointSokyuu(JSONObject jsonObject) {
        try {
            // results_returned is required; getInt throws JSONException when it is missing or not
            // numeric, and the catch then deletes the point-star entries.
            Integer sokyuuCount = jsonObject.getInt("results_returned");

            if (jsonObject.has("sokyuu")) {
                Object sokyuu = jsonObject.get("sokyuu");

                // Closed IDs are read before the delete below; saveSokyuuList needs them because
                // the delete removes the rows they come from.
                List<String> closedSokyuuIds = (new SokyuuDao(dbManager)).getClosedIdList(WalletConstants.SOKYUU_TYPE_POINT_STAR);

                List<Sokyuu> sokyuuList = new ArrayList<>();

                if (sokyuu instanceof  JSONObject) {
                    JSONObject sokyuuSet = jsonObject.getJSONObject("sokyuu");

                    // The count is only checked for the single-object shape: 0 means the object
                    // carries no real entry, so only a delete happens; the array shape ignores the
                    // count.
                    if (sokyuuCount == 0) {
                        (new SokyuuDao(dbManager)).delete(WalletConstants.SOKYUU_TYPE_POINT_STAR);
                    } else {
                        // A single entry gets priority 1, matching the 1-based priority used in
                        // the array loop.
                        sokyuuList.add(setSokyuu(sokyuuSet, 1));

                        // 既存削除
                        SokyuuDao sokyuuDao = new SokyuuDao(dbManager);
                        // Saving is skipped when the delete reports -1, which leaves the table as
                        // the delete left it.
                        if (sokyuuDao.delete(WalletConstants.SOKYUU_TYPE_POINT_STAR) != -1) {
                            // データ登録
                            sokyuuDao = new SokyuuDao(dbManager);
                            // 既存クローズ済で同じIDの広告は開封済とする
                            sokyuuDao.saveSokyuuList(sokyuuList, closedSokyuuIds);
                        }
                    }
                } else if (sokyuu instanceof JSONArray) {
                    JSONArray sokyuuSet = jsonObject.getJSONArray("sokyuu");

                    for (int x = 0; x < sokyuuSet.length(); x++) {
                        // Every element is parsed before anything is deleted, so a malformed
                        // element throws before the stored entries are touched and the catch then
                        // deletes them.
                        sokyuuList.add(setSokyuu(sokyuuSet.getJSONObject(x), x + 1));
                    }
                    // 既存削除
                    SokyuuDao sokyuuDao = new SokyuuDao(dbManager);
                    if (sokyuuDao.delete(WalletConstants.SOKYUU_TYPE_POINT_STAR) != -1) {
                        // データ登録
                        sokyuuDao = new SokyuuDao(dbManager);
                        // 既存クローズ済で同じIDの広告は開封済とする
                        sokyuuDao.saveSokyuuList(sokyuuList, closedSokyuuIds);
                    }
                }
            } else {
                // 既存削除
                (new SokyuuDao(dbManager)).delete(WalletConstants.SOKYUU_TYPE_POINT_STAR);
            }
        } catch (JSONException e) {
            LogUtil.e(e);

            // 既存削除
            (new SokyuuDao(dbManager)).delete(WalletConstants.SOKYUU_TYPE_POINT_STAR);
        }
    }

    /**
     * ポイント情報エンティティの設定
     * @param jsonObject 残高/利用可能ポイント取得で取得した情報
     * @param pointInfoEntity 残高/利用可能ポイント情報DB用エンティティ
     */
    private void setPointInfoEntity(JSONObject jsonObject, PointInfoEntity pointInfoEntity) {
        if (jsonObject.has("useableCmnPoint")) {
            // These three amounts arrive as strings and are parsed with Long.parseLong, while
            // useablePointTotal below is read directly as a long.
            pointInfoEntity.setUseableCmnPoint(Long.parseLong(JsonUtil.getString(jsonObject,"useableCmnPoint")));
        }

        if (jsonObject.has("useableAuIdPoint")) {
            pointInfoEntity.setUseableAuIdPoint(Long.parseLong(JsonUtil.getString(jsonObject,"useableAuIdPoint")));
        }

        if (jsonObject.has("useablePontaPoint")) {
            pointInfoEntity.setUseablePontaPoint(Long.parseLong(JsonUtil.getString(jsonObject, "useablePontaPoint")));
        }

        if (jsonObject.has("useablePointTotal")) {
            pointInfoEntity.setUseablePointTotal(JsonUtil.getLong(jsonObject,"useablePointTotal"));
        }

        if (jsonObject.has("pontaLink")) {
            pointInfoEntity.setPontaLinkStatus(JsonUtil.getString(jsonObject,"pontaLink"));
        }

        if (jsonObject.has("pointUseable")) {
            // pointUseable is likewise parsed from its string form into an int.
            pointInfoEntity.setPointUseable(Integer.parseInt(JsonUtil.getString(jsonObject,"pointUseable")));
        }
    }

    /**
     * ポイント失効情報リストの設定
     * @param jsonObject 残高/利用可能ポイント取得で取得した情報
     * @return List<InvalidPointInfoEntity> ポイント失効情報リスト
     */
    private List<InvalidPointInfoEntity> setInvalidPointEntity(JSONObject jsonObject) {
        // Returned even when parsing fails partway, so the caller stores whatever entries were
        // parsed before the exception.
        List<InvalidPointInfoEntity> invalidPointList = new ArrayList<>();

        try {
            JSONObject toBeInvalidPointInfoList = JsonUtil.getJsonObject(jsonObject, "toBeInvalidPointInfoList");
            Object invalidPointObject;

            // A missing toBeInvalidPointInfo gives an empty list, which refreshInvalidPointInfo
            // then stores.
            if (toBeInvalidPointInfoList.has("toBeInvalidPointInfo")) {
                invalidPointObject = toBeInvalidPointInfoList.get("toBeInvalidPointInfo");

                // As elsewhere in the API, one entry comes as an object and several as an array.
                if (invalidPointObject instanceof JSONArray) {
                    JSONArray invalidPointSet = (JSONArray) invalidPointObject;

                    for (int lp = 0 ; lp < invalidPointSet.length(); lp++) {
                        invalidPointList.add(parseInvalidPointInfoEntity(invalidPointSet.getJSONObject(lp)));
                    }
                } else if (invalidPointObject instanceof JSONObject){
                    invalidPointList.add(parseInvalidPointInfoEntity((JSONObject) invalidPointObject));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return invalidPointList;
    }

    /**
     * ポイント失効情報リスト用エンティティの設定
     * @param jsonObject ポイント失効情報
     * @return ポイント失効情報エンティティ
     */
    private InvalidPointInfoEntity parseInvalidPointInfoEntity(JSONObject jsonObject) {
        InvalidPointInfoEntity invalidPointInfoEntity = new InvalidPointInfoEntity();
        if (jsonObject.has("toBeInvalidCmnPoint")) {
            // The two component amounts are parsed from strings, while the total is read as an int
            // directly.
            invalidPointInfoEntity.setToBeInvalidCmnPoint(Integer.parseInt(JsonUtil.getString(jsonObject,"toBeInvalidCmnPoint")));
        }

        if (jsonObject.has("toBeInvalidAuIdPoint")) {
            invalidPointInfoEntity.setToBeInvalidAuIdPoint(Integer.parseInt(JsonUtil.getString(jsonObject,"toBeInvalidAuIdPoint")));
        }

        if (jsonObject.has("toBeInvalidPointTotal")) {
            invalidPointInfoEntity.setToBeInvalidPointTotal(JsonUtil.getInt(jsonObject,"toBeInvalidPointTotal"));
        }

        if (jsonObject.has("toBeInvalidDate")) {
            invalidPointInfoEntity.setToBeInvalidDate(JsonUtil.getString(jsonObject,"toBeInvalidDate"));
        }
        return invalidPointInfoEntity;
    }

    /**
     * ポイント履歴情報エンティティの設定
     * @param jsonObject ポイント履歴情報
     * @param pointHistoryCriteriaDate 新着履歴判断用日付
     *                               ・nullの場合：最初の履歴と同じ発生日の履歴を新着とする
     *                               ・上記以外：この日付以降に発生した履歴を新着とする
     * @return ポイント履歴DB用エンティティ
     */
    private PointHistEntity setPointHistEntity(JSONObject jsonObject, Date pointHistoryCriteriaDate) {
        // Fields missing from the entry keep the entity's defaults; pointHpnDate is stored as the
        // raw yyyyMMdd string, and its parsed Date is used only for the new mark.
        PointHistEntity phEntity = new PointHistEntity();
        Date pointHpnDate = null;
        String pointName = "";

        if (jsonObject.has("pointHpnDate")) {
            pointHpnDate = DateUtil.convertStringToDate(
                    JsonUtil.getString(jsonObject,"pointHpnDate"), "yyyyMMdd");

            phEntity.setPointHpnDate(JsonUtil.getString(jsonObject,"pointHpnDate"));
        }

        if (jsonObject.has("point")) {
            phEntity.setPoint(JsonUtil.getInt(jsonObject,"point"));
        }

        if (jsonObject.has("pointProcName")) {
            pointName = JsonUtil.getString(jsonObject,"pointProcName");

            // No criteria date: an entry is new when its date equals mBeforePointDate, which the
            // first dated entry sets. Example: with entries dated D, D, D-1, the first two get the
            // new mark and the third does not.
            if (pointHpnDate != null && pointHistoryCriteriaDate == null) {
                if (mBeforePointDate == null) {
                    mBeforePointDate = pointHpnDate;
                }
                if (mBeforePointDate.getTime() == pointHpnDate.getTime()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(pointName);
                    sb.append(mContext.getString(R.string.point_history_new));
                    pointName = sb.toString();
                }
            } else if (pointHpnDate != null && pointHpnDate.getTime() >= pointHistoryCriteriaDate.getTime()) {
                StringBuilder sb = new StringBuilder();
                sb.append(pointName);
                sb.append(mContext.getString(R.string.point_history_new));
                pointName = sb.toString();
            }

            // The name is stored only when pointProcName exists, with the point_history_new string
            // resource appended for new entries.
            phEntity.setPointProcName(pointName);
        }

        if (jsonObject.has("pointObtnExpctDate")) {
            phEntity.setPointObtnExpctDate(JsonUtil.getString(jsonObject, "pointObtnExpctDate"));
        }

        if (jsonObject.has("pointType")) {
            phEntity.setPointType(JsonUtil.getString(jsonObject,"pointType"));
        }

        if (jsonObject.has("commodity")) {
            phEntity.setCommodity(JsonUtil.getString(jsonObject,"commodity"));
        }

        return phEntity;
    }

    /**
     * ポイントサービス情報の設定
     *
     * @param jsonObject ポイントサービス情報(API)
     * @param order 表示順
     * @return ポイントサービス情報
     */
    private PointServiceInfo setPointService(JSONObject jsonObject, int order) {
        // Each service item maps to one PointServiceInfo; only itemId, texts, URLs, image and
        // update time are read, plus the caller's order.
        PointServiceInfo pointServiceInfo = PointServiceInfo.newInstance();

        if (jsonObject.has("itemId")) {
            pointServiceInfo.setItemId(JsonUtil.getString(jsonObject, "itemId"));
        }

        pointServiceInfo.setDisplayOrder(order);

        if (jsonObject.has("titleText")) {
            pointServiceInfo.setTitleText(JsonUtil.getString(jsonObject, "titleText"));
        }

        if (jsonObject.has("detailText")) {
            pointServiceInfo.setDetailText(JsonUtil.getString(jsonObject, "detailText"));
        }

        if (jsonObject.has("outUrl")) {
            pointServiceInfo.setOutUrl(JsonUtil.getString(jsonObject, "outUrl"));
        }

        if(jsonObject.has("dispImg")) {
            StringBuilder sb = new StringBuilder();
            // The API sends only an image file path, so it is prefixed with the configured
            // getIntroUsableShopImgPath base URL to form a full address.
            sb.append(GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath"));
            sb.append(JsonUtil.getString(jsonObject, "dispImg"));
            pointServiceInfo.setDispImg(sb.toString());
        }

        if(jsonObject.has("lastUpdateTime")) {
            pointServiceInfo.setLastUpdateTime(JsonUtil.getString(jsonObject, "lastUpdateTime"));
        }

        return pointServiceInfo;
    }

    /**
     * ポイント利用情報の設定
     *
     * @param jsonObject ポイント利用情報(API response)
     * @param order 表示順
     * @return ポイント利用情報
     */
    private PointUseInfo getPointUseInfo(final JSONObject jsonObject, final int order) {
        // Unlike the other parsers, this one maps the whole item through Moshi's reflection
        // adapter for PointUseInfo, so the JSON keys must match that class's fields.
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<PointUseInfo> pointUseInfoJsonAdapter = moshi.adapter(PointUseInfo.class);
            PointUseInfo pointUseInfo = pointUseInfoJsonAdapter.fromJson(jsonObject.toString());

            // The image path is prefixed with the same base URL as for services, but only when
            // non-empty, so a missing image stays empty rather than becoming the bare base URL.
            if(!StrUtil.isEmpty(pointUseInfo.getDispImg())) {
                StringBuilder sb = new StringBuilder();
                sb.append(GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath"));
                sb.append(pointUseInfo.getDispImg());
                pointUseInfo.setDispImg(sb.toString());
            }
            pointUseInfo.setDisplayOrder(order);

            return pointUseInfo;
        } catch (JsonDataException e) {
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        // Reached only when Moshi rejects the item or fails to read it; the caller receives null
        // in place of that item.
        return null;
    }

    /**
     * 広告情報の設定
     *
     * @param jsonObject WebAPIから取得した情報
     * @param priority 優先順位
     * @return 広告情報
     */
    private Sokyuu setSokyuu(JSONObject jsonObject, int priority) {
        // Builds one display entry; sokyuu_type is stored as the space number and the caller's
        // 1-based position as the priority.
        Sokyuu sokyuu = Sokyuu.newInstance();

        if (jsonObject.has("sokyuu_type")) {
            sokyuu.setSpaceNo(JsonUtil.getInt(jsonObject, "sokyuu_type"));
        }

        sokyuu.setPriority(priority);

        if (jsonObject.has("sokyuu_id")) {
            sokyuu.setSokyuuId(JsonUtil.getString(jsonObject, "sokyuu_id"));
        }

        if (jsonObject.has("sokyuu_text")) {
            sokyuu.setSokyuuText(JsonUtil.getString(jsonObject, "sokyuu_text"));
        }

        if (jsonObject.has("sokyuu_out_url")) {
            sokyuu.setSokyuuOutUrl(JsonUtil.getString(jsonObject, "sokyuu_out_url"));
        }

        if (jsonObject.has("sokyuu_img")) {
            StringBuilder builder = new StringBuilder();
            builder.append(GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath"));
            builder.append(JsonUtil.getString(jsonObject, "sokyuu_img"));
            // Same base-URL prefix as for the other images, applied only when sokyuu_img is
            // present.
            sokyuu.setSokyuuImg(builder.toString());
        }

        if (jsonObject.has("erasable_flg")) {
            sokyuu.setErasableFlg(JsonUtil.getInt(jsonObject, "erasable_flg"));
        }

        if (jsonObject.has("close_date")) {
            sokyuu.setCloseDate(JsonUtil.getString(jsonObject, "close_date"));
        }

        if (jsonObject.has("targeting_flg")) {
            sokyuu.setTargetingFlg(JsonUtil.getInt(jsonObject, "targeting_flg"));
        }

        // The border, background and font colours each arrive as separate red, green and blue
        // integers, each copied only when its key is present.
        if (jsonObject.has("brightness_border_red")) {
            sokyuu.setBrightnessBorderRed(JsonUtil.getInt(jsonObject, "brightness_border_red"));
        }

        if (jsonObject.has("brightness_border_green")) {
            sokyuu.setBrightnessBorderGreen(JsonUtil.getInt(jsonObject, "brightness_border_green"));
        }

        if (jsonObject.has("brightness_border_blue")) {
            sokyuu.setBrightnessBorderBlue(JsonUtil.getInt(jsonObject, "brightness_border_blue"));
        }

        if (jsonObject.has("brightness_bg_red")) {
            sokyuu.setBrightnessBgRed(JsonUtil.getInt(jsonObject, "brightness_bg_red"));
        }

        if (jsonObject.has("brightness_bg_green")) {
            sokyuu.setBrightnessBgGreen(JsonUtil.getInt(jsonObject, "brightness_bg_green"));
        }

        if (jsonObject.has("brightness_bg_blue")) {
            sokyuu.setBrightnessBgBlue(JsonUtil.getInt(jsonObject, "brightness_bg_blue"));
        }

        if (jsonObject.has("brightness_font_red")) {
            sokyuu.setBrightnessFontRed(JsonUtil.getInt(jsonObject, "brightness_font_red"));
        }

        if (jsonObject.has("brightness_font_green")) {
            sokyuu.setBrightnessFontGreen(JsonUtil.getInt(jsonObject, "brightness_font_green"));
        }

        if (jsonObject.has("brightness_font_blue")) {
            sokyuu.setBrightnessFontBlue(JsonUtil.getInt(jsonObject, "brightness_font_blue"));
        }

        if (jsonObject.has("permeability")) {
            sokyuu.setPermeability(JsonUtil.getInt(jsonObject, "permeability"));
        }

        return sokyuu;
    }




}
