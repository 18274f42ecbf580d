/*
 * Sends open reports for OPO pushes that are stored unsent in the local database, one HTTP POST
 * per row, and writes each outcome back to that row. execute checks support and login and reads
 * the unsent count. Each pass loads a row into unsentModel, and getRequest and makeUrl then encode
 * it through getParamInfo, together with the stored push-receive preference. The response fills
 * one shared OpoPushResultReport, whose status, content, code and message are copied onto the row
 * with a send time. After the loop, rows are pruned by deleteOpoBy1Week and the report is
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
import jp.bravovel.wallet.model.OpoPushResultReport;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOpoPushResultReportLogic {
  private Context mContext;
  /**
   * Row being sent in the current pass. execute sets it and getParamInfo reads it, so it must hold
   * the current row before getRequest runs.
   */
  private Opo unsentModel;

  // ----------------------------------------------------------------------------------------------
  // CONSTRUCTOR

  public SendOpoPushResultReportLogic(Context context) {
    this.mContext = context;
  }

  /**
   * Returns the shared report with the values left by the passes. If either precondition fails, it
   * returns a fresh report and never opens the database.
   */
  public BaseParameter execute() {
    LogUtil.d("OPO_開封通知開始");
    int totalCount = 0;
    OpoPushResultReport opoPushResultReport = OpoPushResultReport.newInstance();
    if (!OPOHelper.INSTANCE.isOpoSupportAst(mContext)){
      LogUtil.d("OPO_開封通知終了理由：aSTがOPO対応ではない");
      return opoPushResultReport;
    }
    if (!CoreSupport.isLoggedStatus()) {
      LogUtil.d("OPO_開封通知終了理由：ログイン状態ではない");
      return opoPushResultReport;
    }

    DbManager dbManager = new DbManager(mContext);

    // The count is read once, so the loop makes that many passes and fetches one unsent row per
    // pass. For example, a count of 2 gives two fetch, send and update cycles.
    long count = new OpoDao(dbManager).getOpoUnsentCount();
    LogUtil.d("OPO_未送信のOPO開封通知データ件数：%d件", count);

    for (int i=0;i<count;i++) {
      // Unlike the click-through logic, there is no pushId check here, so every counted pass sends
      // a request.
      unsentModel = new OpoDao(dbManager).getOpoUnsentData();
      Request request = getRequest();
      try {
        Response response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getSslClient().newCall(request));
        if (response != null) {
          // One report object serves every row and is what execute returns. Each field, content
          // included, keeps the last value set until a later response overwrites it; a failed
          // send clears status and content.
          opoPushResultReport.setResultCode(checkStatusCode(response));
          // string() reads the whole body. A body that is not JSON throws JSONException, which the
          // catch below handles by clearing status and content and storing the parser message.
          String entityStr = response.body().string();
          JSONObject jsonObject = new JSONObject(entityStr);
          if (jsonObject.has("ver")) {
            opoPushResultReport.setVer(jsonObject.getString("ver"));
          }
          if (jsonObject.has("status")) {
            opoPushResultReport.setStatus(jsonObject.getString("status"));
          }
          if (jsonObject.has("content")) {
            opoPushResultReport.setContent(jsonObject.getString("content"));
          }
          if (jsonObject.has("code")) {
            opoPushResultReport.setCode(jsonObject.getString("code"));
          }
          if (jsonObject.has("message")) {
            opoPushResultReport.setMessage(jsonObject.getString("message"));
          }
          LogUtil.d("OPO_entity[%s] : %s", StrUtil.getNowStr(), response);
        } else {
          LogUtil.d("response null");
        }
      //JSon解析失敗とかリクエスト失敗とかを拾う
      } catch (IOException | JSONException e) {
        LogUtil.e(e);
        opoPushResultReport.setMessage(e.getMessage());
        opoPushResultReport.setStatus("");
        opoPushResultReport.setContent("");

      } catch (KeyManagementException | NoSuchAlgorithmException e) {
        // Key and algorithm errors are only logged, so status, content, code and message keep
        // whatever an earlier pass left.
        LogUtil.e(e);
      }

      // Only the exact string success counts as sent. A status cleared to the empty string gives
      // false, and the row is stored with flag 0.
      boolean sendFlg = opoPushResultReport.getStatus().equals("success");

      try{
        unsentModel.setSendFlg(sendFlg ? 1 : 0);
        // content comes from the shared report. After a failed send it is the empty string set in
        // the catch above.
        unsentModel.setContent(opoPushResultReport.getContent());
        unsentModel.setErrorCode(opoPushResultReport.getCode());
        unsentModel.setErrorMessage(opoPushResultReport.getMessage());
        unsentModel.setSendDate(DateUtil.getNowSecond());

        LogUtil.d("OPO_開封通知終了%d pushId：%s", i+1,unsentModel.getPushId());
        LogUtil.d("OPO_開封通知終了%d ver：%s", i+1,opoPushResultReport.getVer());
        LogUtil.d("OPO_開封通知終了%d status：%s", i+1,opoPushResultReport.getStatus());
        LogUtil.d("OPO_開封通知終了%d content：%s", i+1,opoPushResultReport.getContent());
        LogUtil.d("OPO_開封通知終了%d errorCode：%s", i+1,opoPushResultReport.getCode());
        LogUtil.d("OPO_開封通知終了%d errorMessage：%s", i+1,opoPushResultReport.getMessage());

        int updatedCount = new OpoDao(dbManager).updateOpo(unsentModel);
        LogUtil.d("OPO_開封通知終了%d_UPDATE件数：%d件", i+1,updatedCount == -1 ? 0 : updatedCount);
        // An update result of -1 adds nothing; for example, results 1, -1 and 1 give a total of 2.
        totalCount += (updatedCount == -1) ? 0 : updatedCount;
      } catch (Exception e){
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

    LogUtil.d("OPO_開封通知終了_全UPDATE件数：%d件", totalCount);

    // Runs after every loop, and a result of -1 is logged as 0.
    int delCount = new OpoDao(dbManager).deleteOpoBy1Week();
    LogUtil.d("OPO_開封通知終了_DELETE件数：%d件", delCount == -1 ? 0 : delCount);

    return opoPushResultReport;

  }

  /**
   * Builds the endpoint from a string resource and adds ver and the encoded info as query
   * parameters, so the request carries them in the URL as well as in the form body. If
   * getParamInfo throws, only ver is added. urlFullName appears only in the log line.
   */
  private HttpUrl makeUrl() {
    // URL
    String url = mContext.getString(R.string.opo_url_push_result_report);
    String urlFullName = String.format("%s[%d]", "production",
        BuildConfig.SERVER_MODE);
    LogUtil.d("OPO_開封通知URL：%s(%s)", urlFullName, url);

    HttpUrl.Builder parsed = HttpUrl.parse(url).newBuilder()
        .addQueryParameter("ver", "1.0");

    try{
      String paramInfoStr = getParamInfo();
      parsed.addQueryParameter("info",paramInfoStr);
      LogUtil.d("OPO_SendOpoPushResultReportLogic：info：[%s]",paramInfoStr);
    } catch (JSONException e) {
      LogUtil.e(e);
    }
    LogUtil.d("OPO_SendOpoPushResultReportLogic：query：[%s]",parsed.build().toString());

    return parsed.build();
  }

  /**
   * Posts a form with ver and info. info is added with addEncoded, so the Base64 text goes in
   * without further escaping. The request is tagged with the push-result tag, and getParamInfo
   * runs twice per request: once here and once inside makeUrl.
   */
  private Request getRequest(){

    FormBody.Builder builder = new FormBody.Builder();
    builder.add("ver", "1.0");

    try {
      String paramInfoStr = getParamInfo();
      builder.addEncoded("info", paramInfoStr);
      LogUtil.d("OPO_SendOpoPushResultReportLogic：info：[%s]", paramInfoStr);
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
            .tag(ApiRequestTag.OPO_PUSH_RESULT_REPORT)
            .build();

  }

  /**
   * POSTで渡すJsonObjectを作成
   * @return
   */
  private String getParamInfo() throws JSONException {

    // Builds {"push_result":[{"push_ID", "receive_time", "content_pull", "push_setting"}]} for
    // unsentModel and returns it Base64 encoded with the URL-safe alphabet and no line breaks.
    JSONObject infoJson = new JSONObject();
    JSONObject resultJson = new JSONObject();
    JSONArray receiveResultJsonArray = new JSONArray();

    // The stored receive date is a long and is turned into text by DateUtil before it is sent.
    String dateStr = DateUtil.convertLongToStringForOpo(unsentModel.getReceiveDate());
    infoJson.put("push_ID",unsentModel.getPushId());
    infoJson.put("receive_time", dateStr);
    // content_pull is the string true only when contentFlg is 1; any other value gives false.
    infoJson.put("content_pull", String.valueOf(unsentModel.getContentFlg() == 1));
    // push_setting reports the current pushReceive preference as the string true or false, read at
    // send time rather than taken from the row.
    infoJson.put("push_setting", String.valueOf(PrefUtil.getSpValBoolean(mContext, "pushReceive")));

    LogUtil.d("OPO_SendOpoPushResultReportLogic：receive_time：[%s]",dateStr);

    receiveResultJsonArray.put(infoJson);

    resultJson.put("push_result", receiveResultJsonArray);

    return Base64.encodeToString(resultJson.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
  }

  /**
   * Returns 0 only for status 200 and returns 999 for any other code, so 204 and 500 both give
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
