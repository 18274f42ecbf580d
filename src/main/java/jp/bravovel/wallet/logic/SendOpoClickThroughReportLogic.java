/*
 * Sends click-through reports for OPO push rows that are stored unsent in the local database, one
 * HTTP POST per row, and writes each outcome back to that row. execute first checks support and
 * login and reads the unsent count. Each pass of its loop loads a row into unsentModel and builds
 * a request; getRequest and makeUrl both call getParamInfo to encode that row. The response is
 * parsed into one shared OpoClickThroughReport, and the row is updated with its send flag, code,
 * message and send time. After the loop, rows are pruned by deleteOpoCtBy24Hours and the report is
 * returned.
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
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.OpoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.Opo;
import jp.bravovel.wallet.model.OpoClickThroughReport;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOpoClickThroughReportLogic {
  private Context mContext;
  /**
   * Row being sent in the current pass. execute sets it and getParamInfo reads it, so it must hold
   * the current row before getRequest runs.
   */
  private Opo unsentModel;

  // ----------------------------------------------------------------------------------------------
  // CONSTRUCTOR

  public SendOpoClickThroughReportLogic(Context context) {
    this.mContext = context;
  }

  /**
   * Returns the shared report with the values left by the passes. If either precondition fails, it
   * returns a fresh report and never opens the database.
   */
  public BaseParameter execute() {
    LogUtil.d("OPO_ユーザ反応通知開始");
    int totalCount = 0;
    OpoClickThroughReport opoClickThroughReport = OpoClickThroughReport.newInstance();
    if (!OPOHelper.INSTANCE.isOpoSupportAst(mContext)) {
      LogUtil.d("OPO_ユーザ反応通知理由：aSTがOPO対応ではない");
      return opoClickThroughReport;
    }
    if (!CoreSupport.isLoggedStatus()) {
      LogUtil.d("OPO_ユーザ反応通知終了理由：ログイン状態ではない");
      return opoClickThroughReport;
    }

    DbManager dbManager = new DbManager(mContext);

    // The count is read once, so the loop makes that many passes and fetches one unsent row per
    // pass instead of walking a list. For example, a count of 3 gives three fetch, send and update
    // cycles, unless a row without a pushId ends the loop sooner.
    long CtCount = new OpoDao(dbManager).getOpoUnsentCtCount();
    LogUtil.d("OPO_未送信のOPOユーザ反応通知データ件数：%d件", CtCount);

    for (int i =0; i<CtCount;i++){
      unsentModel = new OpoDao(dbManager).getOpoUnsentCtData();
      //順に処理をしていく
      if (unsentModel.getPushId() == null){
        //pushIdが無いデータは送信せず処理を中断する
        WalletLogger.sendGaCategoryActionLogForSurvey("Action", "Android_InvalidOpoCT", null);
        // Later rows are left for another run, and the prune after the loop still runs.
        break;
      }
      // Built only after unsentModel is set, because the info parameter encodes that row.
      Request request = getRequest();
      try{
        Response response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getSslClient().newCall(request));
        if (response != null) {
          // One report object serves every row and is what execute returns. Each field keeps the
          // last value set until a later response overwrites it; a failed send clears status.
          opoClickThroughReport.setResultCode(checkStatusCode(response));
          // string() reads the whole body. A body that is not JSON throws JSONException, which the
          // catch below handles by clearing status and storing the parser message.
          String entityStr = response.body().string();
          JSONObject jsonObject = new JSONObject(entityStr);
          if (jsonObject.has("ver")) {
            opoClickThroughReport.setVer(jsonObject.getString("ver"));
          }
          if (jsonObject.has("status")) {
            opoClickThroughReport.setStatus(jsonObject.getString("status"));
          }
          if (jsonObject.has("code")) {
            opoClickThroughReport.setCode(jsonObject.getString("code"));
          }
          if (jsonObject.has("message")) {
            opoClickThroughReport.setMessage(jsonObject.getString("message"));
          }
          LogUtil.d("OPO_entity[%s] : %s", StrUtil.getNowStr(), response);
        }else {
          LogUtil.d("response null");
        }

      }
      //JSon解析失敗とかリクエスト失敗とかを拾う
      catch (IOException | JSONException e) {
        LogUtil.e(e);
        opoClickThroughReport.setMessage(e.getMessage());
        opoClickThroughReport.setStatus("");
      } catch (KeyManagementException | NoSuchAlgorithmException e) {
        // Key and algorithm errors are only logged, so status, code and message keep whatever an
        // earlier pass left.
        LogUtil.e(e);
      }
      // Only the exact string success counts as sent. A status cleared to the empty string gives
      // false, and the row is stored with flag 0.
      boolean sendFlg = opoClickThroughReport.getStatus().equals("success");

      try{
        unsentModel.setCtSendFlg(sendFlg ? 1 : 0);
        unsentModel.setCtErrorCode(opoClickThroughReport.getCode());
        unsentModel.setCtErrorMessage(opoClickThroughReport.getMessage());
        // The send time is stamped whether or not the send succeeded.
        unsentModel.setCtSendDate(DateUtil.getNowSecond());

        LogUtil.d("OPO_ユーザ反応通知終了%d pushId：%s", i+1,unsentModel.getPushId());
        LogUtil.d("OPO_ユーザ反応通知終了%d ver：%s", i+1,opoClickThroughReport.getVer());
        LogUtil.d("OPO_ユーザ反応通知終了%d status：%s", i+1,opoClickThroughReport.getStatus());
        LogUtil.d("OPO_ユーザ反応通知終了%d errorCode：%s", i+1,opoClickThroughReport.getCode());
        LogUtil.d("OPO_ユーザ反応通知終了%d errorMessage：%s", i+1,opoClickThroughReport.getMessage());

        int updatedCount = new OpoDao(dbManager).updateOpoCt(unsentModel);
        LogUtil.d("OPO_ユーザ反応通知終了%d_UPDATE件数：%d件", i+1,updatedCount == -1 ? 0 : updatedCount);
        // An update result of -1 adds nothing; for example, results 1, -1 and 1 give a total of 2.
        totalCount += (updatedCount == -1) ? 0 : updatedCount;
      } catch (Exception e) {
        LogUtil.e(e);
      } finally {
        // Runs at the end of every pass, even when setting fields or updating threw.
        dbManager.closeDb();
        LogUtil.d("CMLAB_closeDb");
      }
      //次の送信まで間隔を空ける
      try {
        // An interrupt during the pause is logged and the loop carries on.
        Thread.sleep(200);
      } catch (InterruptedException e) {
        LogUtil.e(e);
      }

    }

    LogUtil.d("OPO_ユーザ反応通知終了_全UPDATE件数：%d件", totalCount);

    // Runs after the loop whether it finished or ended early. A result of -1 is logged as 0.
    int iCnt = new OpoDao(dbManager).deleteOpoCtBy24Hours();
    LogUtil.d("OPO_ユーザ反応通知終了_DELETE件数：%d件", iCnt == -1 ? 0 : iCnt);

    return opoClickThroughReport;

  }


  /**
   * Builds the endpoint from a string resource and adds ver and the encoded info as query
   * parameters, so the request carries them in the URL as well as in the form body. If
   * getParamInfo throws, only ver is added. urlFullName appears only in the log line.
   */
  private HttpUrl makeUrl() {
    // URL
    String url = mContext.getString(R.string.opo_url_click_through_report);
    String urlFullName = String.format("%s[%d]", "production",
        BuildConfig.SERVER_MODE);
    LogUtil.d("OPO_ユーザ反応通知URL：%s(%s)", urlFullName, url);

    HttpUrl.Builder parsed = HttpUrl.parse(url).newBuilder()
        .addQueryParameter("ver", "1.0");

    try{
      String paramInfoStr = getParamInfo();
      parsed.addQueryParameter("info", paramInfoStr);
      LogUtil.d("OPO_SendOpoClickThroughReportLogic：info：[%s]", paramInfoStr);

    } catch (JSONException e) {
      LogUtil.e(e);
    }
    LogUtil.d("OPO_SendOpoClickThroughReportLogic：query：[%s]", parsed.build().toString());

    return parsed.build();
  }

  /**
   * Posts a form with ver and info. info is added with addEncoded, so the Base64 text goes in
   * without further escaping. The request is tagged with the click-through tag, and getParamInfo
   * runs twice per request: once here and once inside makeUrl.
   */
  private Request getRequest(){

    FormBody.Builder builder = new FormBody.Builder();
    builder.add("ver", "1.0");

    try {
      String paramInfoStr = getParamInfo();
      builder.addEncoded("info", paramInfoStr);
      LogUtil.d("OPO_SendOpoClickThroughReportLogic：info：[%s]", paramInfoStr);
    } catch (JSONException e) {
      LogUtil.e(e);
    }

    RequestBody requestBody = builder.build();

    return new Request.Builder()
            .url(makeUrl())
            .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
            .addHeader("Connection", "close")
            .addHeader("Content-Type", "application/json; charset=UTF-8")
            .post(requestBody)
            .tag(ApiRequestTag.OPO_CLICK_THROUGH_REPORT)
            .build();
  }
  /**
   * POSTで渡すJsonObjectを作成
   * @return
   */
  private String getParamInfo() throws JSONException {

    // Builds {"CT_result":[{"push_ID", "reaction", "CT_time"}]} for unsentModel and returns it
    // Base64 encoded with the URL-safe alphabet and no line breaks.
    JSONObject infoJson = new JSONObject();
    JSONObject resultJson = new JSONObject();
    JSONArray CTResultJsonArray = new JSONArray();

    infoJson.put("push_ID",unsentModel.getPushId());
    // reaction is the string true only when ctReaction is 1; 0 and 2 both give false.
    infoJson.put("reaction", String.valueOf(unsentModel.getCtReaction() == 1));
    infoJson.put("CT_time", String.valueOf(unsentModel.getCtTime()));

    LogUtil.d("OPO_SendOpoClickThroughReportLogic：reaction：[%s]", String.valueOf(unsentModel.getCtReaction() == 1));
    LogUtil.d("OPO_SendOpoClickThroughReportLogic：CT_time：[%s]", String.valueOf(unsentModel.getCtTime()));

    CTResultJsonArray.put(infoJson);

    resultJson.put("CT_result", CTResultJsonArray);

    return Base64.encodeToString(resultJson.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
  }

  /**
   * Returns 0 only for status 200 and returns 999 for any other code, so 201 and 404 both give
   * 999.
   */
  private int checkStatusCode(Response response){
    final int value = 999;
    final int code = response.code();
    LogUtil.d("HttpCode: " + code);
    if (code != HttpURLConnection.HTTP_OK) {
      String error = "Http statusCode : " + code;
      LogUtil.e(error);
      return value;
    }
    return 0;
  }

}
