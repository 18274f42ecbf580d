/*
 * Fetches the top-screen data in one form-encoded POST and writes each section of the JSON reply
 * into its own local table. execute drives the run: it clears the stored GetTopScreenErrorCode,
 * calls sendRequest, and checks the codeisyif block through checkResult. Only when that check
 * returns zero are the account sections (user, prepaid, credit, bank, points, quiche, gime,
 * coupons) saved; the notice, campaign, banner and control sections after that block are saved
 * either way. Each save method parses one section with Moshi or JsonUtil, then refreshes or
 * deletes rows through its DAO. The fields date, index and isUq carry state between sendRequest,
 * its retry and the later save steps, so execute must be the entry point.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.common.ErrorConfig;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.constants.GaFbConstants;
import jp.bravovel.wallet.core.util.ACSTHelper;
import jp.bravovel.wallet.core.util.AuPayCampaignHelper;
import jp.bravovel.wallet.data.helper.AppControlInfoHelper;
import jp.bravovel.wallet.data.helper.SignUpCampaignInfoHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.data.source.remote.api.model.BlackList;
import jp.bravovel.wallet.data.source.remote.api.model.Monochromeif;
import jp.bravovel.wallet.data.source.remote.api.model.SignUpCampaignInfo;
import jp.bravovel.wallet.data.source.remote.api.model.WhiteList;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.CampAdgeneDao;
import jp.bravovel.wallet.db.dao.CampaignDao;
import jp.bravovel.wallet.db.dao.CommonBannerDao;
import jp.bravovel.wallet.db.dao.ControlUrlDao;
import jp.bravovel.wallet.db.dao.ConvenientDao;
import jp.bravovel.wallet.db.dao.CouponGiveDao;
import jp.bravovel.wallet.db.dao.CouponsDao;
import jp.bravovel.wallet.db.dao.CreditInfoDao;
import jp.bravovel.wallet.db.dao.GimeDao;
import jp.bravovel.wallet.db.dao.InfoDao;
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao;
import jp.bravovel.wallet.db.dao.InvalidWowPointDao;
import jp.bravovel.wallet.db.dao.JbankDao;
import jp.bravovel.wallet.db.dao.PointInfoDao;
import jp.bravovel.wallet.db.dao.PointProgramInfoDao;
import jp.bravovel.wallet.db.dao.PrepaidInfoDao;
import jp.bravovel.wallet.db.dao.QuicheDao;
import jp.bravovel.wallet.db.dao.SideMenuDao;
import jp.bravovel.wallet.db.dao.StageInfoDao;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.db.dao.TextAdDao;
import jp.bravovel.wallet.db.dao.UserDao;
import jp.bravovel.wallet.db.dao.WowPointDao;
import jp.bravovel.wallet.db.entity.CampAdgene;
import jp.bravovel.wallet.db.entity.CampAdgeneEntity;
import jp.bravovel.wallet.db.entity.Campaign;
import jp.bravovel.wallet.db.entity.CampaignEntity;
import jp.bravovel.wallet.db.entity.CommonBanner;
import jp.bravovel.wallet.db.entity.CommonBannerEntity;
import jp.bravovel.wallet.db.entity.Convenient;
import jp.bravovel.wallet.db.entity.ConvenientEntity;
import jp.bravovel.wallet.db.entity.CouponGiveEntity;
import jp.bravovel.wallet.db.entity.CreditInfoEntity;
import jp.bravovel.wallet.db.entity.GimeEntity;
import jp.bravovel.wallet.db.entity.InvalidPointInfoEntity;
import jp.bravovel.wallet.db.entity.InvalidWowPointEntity;
import jp.bravovel.wallet.db.entity.JbankEntity;
import jp.bravovel.wallet.db.entity.PointInfoEntity;
import jp.bravovel.wallet.db.entity.PointProgramInfoEntity;
import jp.bravovel.wallet.db.entity.PrepaidInfoEntity;
import jp.bravovel.wallet.db.entity.QuicheEntity;
import jp.bravovel.wallet.db.entity.SideMenu;
import jp.bravovel.wallet.db.entity.SideMenuEntity;
import jp.bravovel.wallet.db.entity.SideMenuGroupId;
import jp.bravovel.wallet.db.entity.StageInfoEntity;
import jp.bravovel.wallet.db.entity.TextAd;
import jp.bravovel.wallet.db.entity.TextAdEntity;
import jp.bravovel.wallet.db.entity.UserEntity;
import jp.bravovel.wallet.db.entity.WowPointEntity;
import jp.bravovel.wallet.db.util.SokyuuIfUtil;
import jp.bravovel.wallet.enums.CreditCardStatus;
import jp.bravovel.wallet.enums.JbankStatus;
import jp.bravovel.wallet.enums.PointStatus;
import jp.bravovel.wallet.enums.PrepaidCardStatus;
import jp.bravovel.wallet.enums.ReproUserProfileName;
import jp.bravovel.wallet.enums.UserStatus;
import jp.bravovel.wallet.enums.WowPointStatus;
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.NotificationList;
import jp.bravovel.wallet.model.RequestParameter;
import jp.bravovel.wallet.model.SimpleInteger;
import jp.bravovel.wallet.qr.remote.model.Coupons;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.GoogleAnalyticsHelper;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTopScreenInfoLogic {
    /**
     * Created fresh in each execute call; the savers from saveNotice onward open their own
     * DbManager instead of using this one.
     */
    private DbManager dbManager = null;
    private Context mContext;
    /**
     * Value of the last Date response header seen. execute resets it to null, so the first request
     * is signed with device time and a retry is signed with this server time.
     */
    private String date = null;
    /**
     * Counts status-001010 replies within one execute run; only the first of them triggers a
     * re-request.
     */
    private int index = 0;
    private GetTopScreenDataParam mParam;
    /**
     * Set by saveUserInfo from userContractMVNO and read when the prepaid userStatusCode goes to
     * WalletLogger. execute does not reset it, so a run without that value keeps the previous
     * run's setting.
     */
    private boolean isUq = false;

    /**
     * Any parameter that is not a GetTopScreenDataParam, including null, is replaced by a default
     * built with only staticFlg set, so mParam is never null afterwards.
     */
    public UpdateTopScreenInfoLogic(Context context, RequestParameter param) {
        mContext = context;

        if (param instanceof GetTopScreenDataParam) {
            mParam = (GetTopScreenDataParam) param;
        } else {
            mParam = new GetTopScreenDataParam.Builder()
                    .setStaticFlg(true)
                    .build();
        }
    }

    /**
     * Returns a SimpleInteger whose result code is 0 on success, 999 when no body came back or
     * parsing threw, or the non-zero value from checkResult.
     */
    public BaseParameter execute() {
        LogUtil.dLog("debug", UpdateTopScreenInfoLogic.class.getName() + " : start");

        // Resetting these makes each run start with a device-time signature and a fresh retry
        // budget, even when the same instance is executed again.
        date = null;
        index = 0;
        dbManager = new DbManager(mContext);

        SimpleInteger result = SimpleInteger.newInstance();
        SystemInfoDao dao = new SystemInfoDao(dbManager);
        // The error code is cleared before the request so that whatever sendRequest or checkResult
        // writes afterwards describes only this run; a plain IOException in sendRequest leaves it
        // empty.
        dao.updateSystemInfo("GetTopScreenErrorCode", "");
        result.setResultCode(0);

        String json = sendRequest();
        // sendRequest returns null for HTTP, header-status and network failures. In all those
        // cases the account tables flagged in mParam are marked as errors and nothing is parsed.
        if (TextUtils.isEmpty(json)) {
            result.setResultCode(999);
            updateStatusError();
            return result;
        }
        LogUtil.d("TOP画面情報：取得JSON=%1$s", json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Without codeisyif, none of the account sections below are read, but the sections
            // after this block are still processed.
            if (jsonObject.has("codeisyif")) {
                int resultCode = checkResult(jsonObject.getJSONObject("codeisyif"));
                // A non-zero code such as 310 or 320 skips every account section and marks the
                // flagged ones as errors instead.
                if (resultCode != 0) {
                    result.setResultCode(resultCode);
                    updateStatusError();
                } else {
                    // User info is saved first because it sets isUq, which the prepaid block below
                    // passes to WalletLogger.
                    if (jsonObject.has("userif")) {
                        saveUserInfo(JsonUtil.getJsonObject(jsonObject, "userif"));
                    }


                    if (jsonObject.has("prepaidif")) {
                        savePrepaid(JsonUtil.getJsonObject(jsonObject, "prepaidif"));
                        // The prepaid object is read a second time, directly, for userStatusCode
                        // and sideMenuStatus; getJSONObject throws if sideMenuStatus is not an
                        // object, which ends the run in the catch below.
                        JSONObject obj = jsonObject.getJSONObject("prepaidif");
                        if (obj.has("userStatusCode")) {
                            WalletLogger.setUserStatus(obj.getString("userStatusCode"), isUq);
                        }
                        if (obj.has("sideMenuStatus")) {
                            savePrepaidSideMenu(obj.getJSONObject("sideMenuStatus"));
                        }
                    }
                    if (jsonObject.has("creditif")) {
                        saveCredit(JsonUtil.getJsonObject(jsonObject, "creditif"));
                    }
                    if (jsonObject.has("jbankif")) {
                        saveJBank(JsonUtil.getJsonObject(jsonObject, "jbankif"));
                    }
                    if (jsonObject.has("pointif")) {
                        savePoint(JsonUtil.getJsonObject(jsonObject, "pointif"));
                    }
                    if (jsonObject.has("wowPointif")) {
                        saveWowPoint(JsonUtil.getJsonObject(jsonObject, "wowPointif"));
                    }
                    // A missing quicheif deletes the stored row, so stale data does not survive a
                    // reply that omits the section.
                    if (jsonObject.has("quicheif")) {
                        saveQuiche(JsonUtil.getJsonObject(jsonObject, "quicheif"));
                    } else {
                        clearQuiche();
                    }
                    // Both gime and coupons come from the same gimeif object; when it is absent
                    // both tables are cleared together.
                    if (jsonObject.has("gimeif")) {
                        saveGime(JsonUtil.getJsonObject(jsonObject, "gimeif"));
                        saveCoupons(JsonUtil.getJsonObject(jsonObject, "gimeif"));
                    } else {
                        clearGime();
                        clearCoupons();
                    }
                    if (jsonObject.has("pointprogramif")) {
                        JSONObject pointProgramInfoJsonObject = JsonUtil.getJsonObject(jsonObject, "pointprogramif");
                        savePointProgramInfo(pointProgramInfoJsonObject);
                        // stageInfoif is nested inside pointprogramif and is only saved when the
                        // outer section is present.
                        if (pointProgramInfoJsonObject.has("stageInfoif")) {
                            saveStageInfo(JsonUtil.getJsonObject(pointProgramInfoJsonObject, "stageInfoif"));
                        }
                    }
                    // When couponGiveif is absent, the stored result is cleared only if the
                    // campaign helper returns an empty campaign id; with a non-empty id the
                    // previous result is kept.
                    if (jsonObject.has("couponGiveif")) {
                        saveCouponGive(JsonUtil.getJsonObject(jsonObject, "couponGiveif"));
                    } else if (AuPayCampaignHelper.INSTANCE.getCampaignId(WalletApplication.getInstance()).isEmpty()) {
                        clearCouponGive();
                    }
                }
            }

            // From here on, sections are saved regardless of the codeisyif outcome, so notices,
            // campaigns and banners still refresh when the account check failed.
            if (jsonObject.has("signUpCampaignif")) {
                saveSignUpCampaignInfo(JsonUtil.getJsonObject(jsonObject, "signUpCampaignif"));
            }

            if (jsonObject.has("infoif")) {
                saveNotice(jsonObject.getJSONObject("infoif"));
            }

            if (jsonObject.has("campaignif")) {
                saveCampaign(jsonObject.getJSONObject("campaignif"));
            }
            if (jsonObject.has("campadgeneif")) {
                saveCampAdgene(jsonObject.getJSONObject("campadgeneif"));
            }
            if (jsonObject.has("sokyuuif")) {

                // 保存対象の訴求タイプ
                int[] sokyuuTypeArray = new int[]
                        {WalletConstants.SOKYUU_TYPE_TOP_PREPAID, WalletConstants.SOKYUU_TYPE_TOP_CREDIT};
                SokyuuIfUtil.INSTANCE.saveSokyuIfFromJson(mContext, jsonObject.getJSONObject("sokyuuif"), sokyuuTypeArray);
            }
            if (jsonObject.has("monochromeif")) {
                saveControlUrl(jsonObject.getJSONObject("monochromeif"));
            }

            // ご利用・便利なサービスリスト保存処理
            if (jsonObject.has("convenientif")) {
                saveConvenient(jsonObject.getJSONObject("convenientif"));
            }

            // 共通バナー保存処理
            if (jsonObject.has("commonBannerif")) {
                saveCommonBanner(jsonObject.getJSONObject("commonBannerif"));
            }

            // テキスト広告保存処理
            if (jsonObject.has("textAdif")) {
                saveTextAd(jsonObject.getJSONObject("textAdif"));
            }

            // appcontrolif is read with getString, so its value is handed on as text rather than
            // as a JSONObject.
            if (jsonObject.has("appcontrolif")) {
                saveAppControl(jsonObject.getString("appcontrolif"));
            }
        } catch (Exception e) {
            // Any exception stops the remaining sections, while sections already saved in this run
            // stay saved.
            LogUtil.e(e);
            new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", "other");
            // A code already set by checkResult, for example 320, is kept; only a run that was
            // still at 0 becomes 999.
            if (result.getResultCode() == 0) result.setResultCode(999);
        }
        return result;
    }

    /**
     * Builds and posts the signed form request and returns the body text, or null on any failure
     * after recording the reason under GetTopScreenErrorCode. It may call itself once when the
     * server replies with status 001010.
     */
    private String sendRequest() {
        try {
            String reqDate;
            // The signature time comes from the device clock, formatted as yyyyMMddHHmm, on the
            // first attempt and from the server's Date header on the retry.
            if (date == null) {
                LogUtil.d("date null");
                reqDate = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false);
                LogUtil.d("現在時刻:" + reqDate);
            } else {
                reqDate = StrUtil.convertRequestDate(date);
                LogUtil.d("requestDate = " + reqDate);
            }
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("requestCode", WalletCommon.getRequestCode());
            // requestHash is the SHA-256 of the request key followed by reqDate, so the hash and
            // the time it covers always come from the same reqDate value.
            builder.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + reqDate));
            // vtkt and acst are only sent for a logged-in session; acst is also left out when
            // decryption gives null or an empty string.
            if (CoreSupport.isLoggedStatus()) {
                builder.add("vtkt", CoreSupport.getVTKT(0));

                String acst = ACSTHelper.INSTANCE.decrypt(WalletApplication.getInstance());

                if (acst != null && !acst.isEmpty()) {
                    builder.add("acst", acst);
                }
            }

            // 結果出力形式
            builder.add("outputType", "2");

            // shaban is added only when getEmpNoForDebug returns non-empty text.
            String shaban = WalletCommon.getEmpNoForDebug(mContext);
            if (!TextUtils.isEmpty(shaban)) {
                builder.add("shaban", shaban);
            }
            // 追加パラメータ
            for (Pair<String, String> param : mParam.getParamList()) {
                builder.add(param.first, param.second);
            }
            Request request = new Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("topScreen"))
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(builder.build())
                    .tag(ApiRequestTag.TOP_SCREEN)
                    .build();
            Call call = OkHttpUtil.getClient().newCall(request);
            // Runs the call synchronously through Firebase Performance Monitoring, blocking the
            // calling thread until the response arrives.
            Response response = FirebasePerfOkHttpClient.execute(call);
            // UpdateDate is written as soon as a response arrives, before its status is checked,
            // so it changes even when the reply is an error.
            PrefUtil.putSpValStr(mContext, "UpdateDate", DateUtil.convertLongToString(DateUtil.getNowSecond()).substring(5));
            int statusCode = response.code();
            LogUtil.d("input : HttpCode：" + statusCode);
            // Any status other than 200 is stored as the error code text, e.g. 503 is stored as
            // "503", and the response is closed before returning null.
            if (statusCode != 200) {
                LogUtil.e("input : HTTP statusCode : " + statusCode);
                new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", String.valueOf(statusCode));
                response.close();
                return null;
            }
            Headers headers = response.headers();
            String xAPISTATUS = "";
            // Headers are matched by exact, case-sensitive name; when a name repeats, the later
            // value overwrites the earlier one.
            for (int i = 0; i < headers.size(); i++) {
                String headerNm = headers.name(i);
                String headerVal = headers.value(i);
                LogUtil.d("response" + " Key : " + headerNm + " ,Value : " + headerVal);
                if("X-API-Status".equals(headerNm)) {
                    LogUtil.d("API Status : " + headerVal);
                    xAPISTATUS = headerVal;
                }else if("Date".equals(headerNm)) {
                    // Kept in the field so that the recursive retry below can sign with the
                    // server's time.
                    date = headerVal;
                    LogUtil.d("Date : " + headerVal);
                }
            }

            // Status 001010 with a Date header gives one retry: index goes from 0 to 1 and
            // sendRequest runs again with date set; a second 001010 makes index 2 and the run ends
            // with error code "other".
            if(!TextUtils.isEmpty(xAPISTATUS) && xAPISTATUS.equals("001010")) {
                if(date != null) {
                    index++;
                    if(index == 1) {
                        LogUtil.d("再リクエスト");
                        response.close();
                        return sendRequest();
                    }else {
                        new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", "other");
                        response.close();
                        return null;
                    }
                }
            }else if(TextUtils.isEmpty(xAPISTATUS) || (!xAPISTATUS.equals("LTTE00000") && !xAPISTATUS.equals("000000"))) {
                new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", xAPISTATUS);
                response.close();
                return null;
            }
            // string() reads the whole body into memory and closes it.
            return response.body().string();
        } catch (UnknownHostException e) {
            LogUtil.e(e);
            new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", "other");
        } catch (IOException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
            new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", "other");
        }
        return null;
    }

    /**
     * ステータスエラーに更新
     */
    private void updateStatusError() {
        // Only the tables whose flags are set in mParam are touched; the rest keep their last
        // saved data. Each is marked ERROR, with a row inserted when none exists.
        if (mParam.isUserFlg()) {
            new UserDao(dbManager).updateStatusIfExistsElseInsert(UserStatus.ERROR);
        }
        if (mParam.isPrepaidFlg()) {
            // The prepaid error row is written with an empty user status code and a null QR
            // status.
            new PrepaidInfoDao(dbManager).updateStatusIfExistsElseInsert(PrepaidCardStatus.ERROR, "", null);
        }
        if (mParam.isCreditFlg()) {
            new CreditInfoDao(dbManager).updateStatusIfExistsElseInsert(CreditCardStatus.ERROR);
        }
        if (mParam.isjBankFlg()) {
            new JbankDao(dbManager).updateStatusIfExistsElseInsert(JbankStatus.ERROR);
        }
        if (mParam.isPointFlg()) {
            new PointInfoDao(dbManager).updateStatusIfExistsElseInsert(PointStatus.ERROR);
        }
        if (mParam.isWowPointFlg()) {
            new WowPointDao(dbManager).updateStatusIfExistsElseInsert(WowPointStatus.ERROR);
        }
    }

    /**
     * 処理結果チェック
     *
     * @param json 処理結果Json形式
     */
    private int checkResult(JSONObject json) {
        // Returns the code execute reports; 0 lets execute go on to save the account sections.
        String httpCode = JsonUtil.getString(json, "httpResCd");
        // A non-200 httpResCd is recorded as the error code, with "0" stored as "998", but the
        // method still returns 0, so execute carries on saving the account sections.
        if (!httpCode.equals(String.valueOf(200))) {
            if ("0".equals(httpCode)) {
                httpCode = "998";
            }
            new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", httpCode);
            return 0;
        }
        String resultCode = JsonUtil.getString(json, "resultCd");
        // ErrorConfig is looked up with type 3 and the resultCd; its needLogout value then picks
        // the result.
        ErrorInfo info = ErrorConfig.getErrorByType(3, resultCode);
        if (!info.isNormal()) {
            new SystemInfoDao(dbManager).updateSystemInfo("GetTopScreenErrorCode", info.getErrorCode());
            // needLogout "1" returns 320 at once and resets RefreshVTKTStatus to "0".
            if ("1".equals(info.getNeedLogout())) {
                new SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0");
                return 320;
            } else if ("2".equals(info.getNeedLogout())) {
                String refreshVTKTStatus = new SystemInfoDao(dbManager).getSystemInfo("RefreshVTKTStatus");
                if (StrUtil.isEmpty(refreshVTKTStatus) || "0".equals(refreshVTKTStatus)) {
                    new SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "1");
                    return 310;
                } else if ("1".equals(refreshVTKTStatus)) {
                    new SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0");
                    return 320;
                }
                return 0;
            }
            // Every other path, normal or not, resets RefreshVTKTStatus to "0", so the
            // 310-then-320 pair only occurs on consecutive needLogout "2" replies.
            new SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0");
            return 0;
        }
        new SystemInfoDao(dbManager).updateSystemInfo("RefreshVTKTStatus", "0");
        return 0;
    }

    /**
     * ユーザー情報保存
     *
     * @param userInfoJson ユーザー情報Json形式
     */
    private void saveUserInfo(JSONObject userInfoJson) {
        // A parse failure returns before isUq or the table is touched, so both keep their previous
        // values.
        UserEntity ue = getUserEntity(userInfoJson);
        if (ue == null) {
            return;
        }
        // isUq changes only when the MVNO value is present: 1 gives true and any other number
        // gives false.
        if (ue.getUserContractMVNO() != null) {
            isUq = ue.getUserContractMVNO() == 1;
        }
        new UserDao(dbManager).refresh(ue);
    }

    /**
     * ユーザー情報Json形式をDBモデルに変換して、返却する
     *
     * @param userJson ユーザー情報Json形式
     * @return DBモデル
     */
    private UserEntity getUserEntity(JSONObject userJson) {
        // Parses by passing the org.json object's text form to a new Moshi adapter; a type
        // mismatch or malformed text yields null instead of an exception.
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<UserEntity> jsonAdapter = moshi.adapter(UserEntity.class);

            return jsonAdapter.fromJson(userJson.toString());
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * プリぺ情報保存
     *
     * @param prepaidInfoJson プリぺ情報Json形式
     */
    private void savePrepaid(JSONObject prepaidInfoJson) {
        PrepaidInfoEntity pe = getPrepaidEntity(prepaidInfoJson);
        if (pe == null) {
            return;
        }
        // The numeric prepaidCardStatus is mapped to the enum. IN_USE and USE_RESTRICTION replace
        // the whole row, while every other status only updates the status, the user status code
        // and the QR status.
        PrepaidCardStatus prepaidCardStatus = PrepaidCardStatus.Companion.valueOf(pe.getPrepaidCardStatus());
        switch (prepaidCardStatus) {
            case IN_USE:
            case USE_RESTRICTION:
                PrepaidInfoDao prepaidInfoDao = new PrepaidInfoDao(dbManager);
                prepaidInfoDao.refreshPrepaidInfo(pe);
                break;
            default:
                PrepaidInfoDao infoDao = new PrepaidInfoDao(dbManager);
                infoDao.updateStatusIfExistsElseInsert(prepaidCardStatus, pe.getUserStatusCode(), pe.getQrPrepaidCardStatus());
                break;
        }
    }

    /**
     * プリぺ情報Json形式をDBモデルに変換して、返却する
     *
     * @param prepaidJson プリぺ情報Json形式
     * @return DBモデル
     */
    private PrepaidInfoEntity getPrepaidEntity(JSONObject prepaidJson) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<PrepaidInfoEntity> jsonAdapter = moshi.adapter(PrepaidInfoEntity.class);

            return jsonAdapter.fromJson(prepaidJson.toString());
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * プリぺサイドメニュー保存
     *
     * @param prepaidSideMenuJson プリぺ情報Json形式
     */
    private void savePrepaidSideMenu(JSONObject prepaidSideMenuJson) {
        List<SideMenuEntity> list = getPrepaidSideMenuEntities(prepaidSideMenuJson);

        // null means parsing failed and leaves the stored menu untouched; an empty list, returned
        // when Moshi gives null, is still passed to refresh for the PREPAID_CARD group.
        if (list == null) {
            return;
        }

        SideMenuDao sideMenuDao = new SideMenuDao(dbManager);
        sideMenuDao.refresh(SideMenuGroupId.PREPAID_CARD, list);
    }

    /**
     * サイドメニュー情報Json形式をDBモデルに変換して、返却する
     *
     * @param sideMenuJson サイドメニュー情報Json形式
     * @return DBモデル
     */
    private List<SideMenuEntity> getPrepaidSideMenuEntities(JSONObject sideMenuJson) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<SideMenu> menu = moshi.adapter(SideMenu.class);

            SideMenu sideMenu = menu.fromJson(sideMenuJson.toString());

            if (sideMenu != null) {
                return sideMenu.filteredSideMenuEntities();
            } else {
                return Collections.emptyList();
            }
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * クレカ保存
     *
     * @param creditInfoJson クレカ情報Json形式
     */
    private void saveCredit(JSONObject creditInfoJson) {
        // A parse failure skips both the ReproUtil profile send and the table refresh.
        CreditInfoEntity ce = getCreditEntity(creditInfoJson);
        if (ce == null) {
            return;
        }
        // Reproにクレカステータスを送る
        ReproUtil.sendUserProfile(ReproUserProfileName.CREDIT_CARD_STATUS, Integer.toString(ce.getCreditCardStatus()));
        new CreditInfoDao(dbManager).refresh(ce);
    }

    /**
     * クレカ情報Json形式をDBモデルに変換して、返却する
     *
     * @param creditJson クレカ情報Json形式
     * @return DBモデル
     */
    private CreditInfoEntity getCreditEntity(JSONObject creditJson) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<CreditInfoEntity> jsonAdapter = moshi.adapter(CreditInfoEntity.class);

            return jsonAdapter.fromJson(creditJson.toString());
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * J-BANK保存
     *
     * @param jBankJson J-BANK情報Json形式
     */
    private void saveJBank(JSONObject jBankJson) {
        // bookBalance is given 0 as its fallback argument and every other balance is given
        // -9999999999; jbankStatus is read without a fallback.
        JbankEntity je = new JbankEntity(JsonUtil.getInt(jBankJson, "jbankStatus"),
                JsonUtil.getLong(jBankJson, "bookBalance", 0L),
                JsonUtil.getLong(jBankJson, "totalTDBal", -9999999999L),
                JsonUtil.getLong(jBankJson, "totalSDBal", -9999999999L),
                JsonUtil.getLong(jBankJson, "availableALLBalanceLcy", -9999999999L),
                JsonUtil.getLong(jBankJson, "totalALLTDBalLcy", -9999999999L),
                JsonUtil.getLong(jBankJson, "totalALLSDBalLcy", -9999999999L),
                JsonUtil.getLong(jBankJson, "totalAvailableBalanceLcy", -9999999999L));
        new JbankDao(dbManager).refreshJBank(je);
    }

    /**
     * ポイント保存
     *
     * @param pointJson ポイント情報Json形式
     */
    private void savePoint(JSONObject pointJson) {
        PointInfoEntity pe = new PointInfoEntity();
        // The four useable point counts take 0 as their fallback, while pointStatus and
        // pointUseable are read without one.
        pe.setPointStatus(JsonUtil.getInt(pointJson, "pointStatus"));
        pe.setUseableCmnPoint(JsonUtil.getInt(pointJson, "useableCmnPoint", 0));
        pe.setUseableAuIdPoint(JsonUtil.getInt(pointJson, "useableAuIdPoint", 0));
        pe.setUseablePontaPoint(JsonUtil.getInt(pointJson, "useablePontaPoint", 0));
        pe.setUseablePointTotal(JsonUtil.getInt(pointJson, "useablePointTotal", 0));
        pe.setPontaLinkStatus(JsonUtil.getString(pointJson, "pontaLink"));
        pe.setPointUseable(JsonUtil.getInt(pointJson, "pointUseable"));

        // Only NORMAL stores the full entity; any other status writes just that status, inserting
        // a row when none exists.
        PointStatus checkStatus = PointStatus.Companion.valueOf(pe.getPointStatus());
        if (checkStatus == PointStatus.NORMAL) {
            new PointInfoDao(dbManager).refreshPointInfo(pe);
        } else {
            new PointInfoDao(dbManager).updateStatusIfExistsElseInsert(checkStatus);
        }

        // Expiring points are saved whatever the status. The value may be an array, a single
        // object, or something else.
        saveInvalidPoint(JsonUtil.getObject(pointJson, "toBeInvalidPointInfo"));
    }

    /**
     * ポイント失効保存
     *
     * @param invalidPointJson 入力値Object形式
     */
    private void saveInvalidPoint(Object invalidPointJson) {
        List<InvalidPointInfoEntity> pointInfoEntities = new ArrayList<>();
        // An array gives one entity per element and a single object gives one entity. Any other
        // value yields an empty list, which is still passed to refreshInvalidPointInfo.
        if (invalidPointJson instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) invalidPointJson;
            JSONObject jo;
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = JsonUtil.getJsonObject(jsonArray, i);
                pointInfoEntities.add(parseInvalidPoint(jo));
            }
        } else if (invalidPointJson instanceof JSONObject) {
            pointInfoEntities.add(parseInvalidPoint((JSONObject) invalidPointJson));
        }
        new InvalidPointInfoDao(dbManager).refreshInvalidPointInfo(pointInfoEntities);
    }

    /**
     * WOWポイント保存
     *
     * @param wowPointJson WOWポイント情報Json形式
     */
    private void saveWowPoint(JSONObject wowPointJson) {
        // The entity is built with an empty InvalidWowPointEntity; the expiring WOW points are
        // stored separately by saveInvalidWowPoint right after.
        WowPointEntity we = new WowPointEntity(JsonUtil.getInt(wowPointJson, "wowPointStatus"),
                JsonUtil.getInt(wowPointJson, "useableWowPoint"),
                JsonUtil.getInt(wowPointJson, "useablePointWowTotal"), new InvalidWowPointEntity());
        new WowPointDao(dbManager).refresh(we);
        saveInvalidWowPoint(JsonUtil.getJsonObject(wowPointJson, "toBeInvalidWowPointInfo"));
    }

    /**
     * QUICHE保存
     *
     * @param quicheJson ワンタイムコード情報Json形式
     */
    private void saveQuiche(JSONObject quicheJson) {
        QuicheDao quicheDao = new QuicheDao(dbManager);
        QuicheEntity qe = getQuicheEntity(quicheJson);
        // The row is kept only when the parsed entity reports isResultCd or isFlowLimit;
        // otherwise, or on a parse failure, the table is deleted.
        if (qe == null || !(qe.isResultCd() || qe.isFlowLimit())) {
            LogUtil.d("ワンタイムコード情報:取得エラー");
            //取得処理失敗：ワンタイムコード情報をクリア
            quicheDao.delete();
            return;
        }
        quicheDao.refresh(qe);
    }

    /**
     * QUICHE情報クリア
     */
    private void clearQuiche() {
        new QuicheDao(dbManager).delete();
    }

    /**
     * QUICHE情報Json形式をDBモデルに変換して、返却する
     *
     * @param quicheJson ワンタイムコード情報Json形式
     * @return DBモデル
     */
    private QuicheEntity getQuicheEntity(JSONObject quicheJson) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<QuicheEntity> jsonAdapter = moshi.adapter(QuicheEntity.class);

            return jsonAdapter.fromJson(quicheJson.toString());
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * GIME保存
     *
     * @param gimeJson クーポン情報Json形式
     */
    private void saveGime(JSONObject gimeJson) {
        GimeDao gimeDao = new GimeDao(dbManager);
        // A parse failure deletes the stored row rather than keeping stale data.
        GimeEntity ge = getGimeEntity(gimeJson);
        if (ge == null) {
            LogUtil.d("クーポン情報ルート情報:取得エラー");
            //取得処理失敗：クーポンルート情報をクリア
            gimeDao.delete();
            return;
        }
        gimeDao.refresh(ge);
    }

    /**
     * GIME情報クリア
     */
    private void clearGime() {
        GimeDao gimeDao = new GimeDao(dbManager);
        gimeDao.delete();
    }

    /**
     * GIME情報Json形式をDBモデルに変換して、返却する
     *
     * @param gimeJson クーポンルート情報Json形式
     * @return DBモデル
     */
    private GimeEntity getGimeEntity(JSONObject gimeJson) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<GimeEntity> jsonAdapter = moshi.adapter(GimeEntity.class);

            return jsonAdapter.fromJson(gimeJson.toString());
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * CouponsInfo保存
     *
     * @param gimeJson クーポン情報Json形式
     */
    private void saveCoupons(JSONObject gimeJson) {
        // Reads the coupons object nested in gimeif. A missing key and a failed parse both delete
        // the stored coupons.
        CouponsDao couponsDao = new CouponsDao(dbManager);
        Coupons couponsInfo;
        if (!gimeJson.has("coupons")) {
            LogUtil.d("クーポン情報:取得エラー");
            //取得処理失敗：クーポン情報削除
            couponsDao.delete();
            return;
        }
        couponsInfo = getCoupons(JsonUtil.getJsonObject(gimeJson, "coupons"));
        if (couponsInfo == null) {
            LogUtil.d("クーポン情報:取得エラー");
            //取得処理失敗：クーポン情報削除
            couponsDao.delete();
            return;
        }
        couponsDao.refresh(couponsInfo);
    }

    /**
     * CouponsInfo情報クリア
     */
    private void clearCoupons() {
        CouponsDao couponsDao = new CouponsDao(dbManager);
        couponsDao.delete();
    }

    /**
     * CouponsInfo情報Json形式をCouponsモデルに変換して、返却する
     *
     * @param couponsInfoJson Coupons情報Json形式
     * @return DBモデル
     */
    private Coupons getCoupons(JSONObject couponsInfoJson) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<Coupons> jsonAdapter = moshi.adapter(Coupons.class);

            return jsonAdapter.fromJson(couponsInfoJson.toString());
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * WOWポイント有効期限保存
     *
     * @param invalidWowPointJson WOWポイント失効情報Json形式
     */
    private void saveInvalidWowPoint(JSONObject invalidWowPointJson) {
        // toBeInvalidWowPoint and toBeInvalidDate are read without fallbacks from the object that
        // saveWowPoint passes in.
        InvalidWowPointEntity ie = new InvalidWowPointEntity(JsonUtil.getInt(invalidWowPointJson, "toBeInvalidWowPoint"),
                JsonUtil.getString(invalidWowPointJson, "toBeInvalidDate"));
        new InvalidWowPointDao(dbManager).refresh(ie);
    }


    /**
     * ポイント失効入力値Json形式をDBモデルに変換して、返却する
     *
     * @param invalidPointJson 入力値Json形式
     * @return DBモデル
     */
    private InvalidPointInfoEntity parseInvalidPoint(JSONObject invalidPointJson) {
        // The four counts take 0 as their fallback argument; the date is read as text.
        InvalidPointInfoEntity pointInfo = new InvalidPointInfoEntity();
        pointInfo.setToBeInvalidCmnPoint(JsonUtil.getInt(invalidPointJson, "toBeInvalidCmnPoint", 0));
        pointInfo.setToBeInvalidAuIdPoint(JsonUtil.getInt(invalidPointJson, "toBeInvalidAuIdPoint", 0));
        pointInfo.setToBeInvalidPontaPoint(JsonUtil.getInt(invalidPointJson, "toBeInvalidPontaPoint", 0));
        pointInfo.setToBeInvalidPointTotal(JsonUtil.getInt(invalidPointJson, "toBeInvalidPointTotal", 0));
        pointInfo.setToBeInvalidDate(JsonUtil.getString(invalidPointJson, "toBeInvalidDate"));

        return pointInfo;
    }


    /**
     * ポイントプログラム情報の保存
     *
     * @param pointProgramInfoObject ポイントプログラム情報Json形式
     */
    private void savePointProgramInfo(JSONObject pointProgramInfoObject) {
        // A null parse result leaves the stored point program info unchanged.
        PointProgramInfoEntity pointProgramInfoEntity = getPointProgramInfoEntity(pointProgramInfoObject);

        if (pointProgramInfoEntity == null) {
            return;
        }

        PointProgramInfoDao dao = new PointProgramInfoDao(dbManager);
        dao.refresh(pointProgramInfoEntity);
    }

    /**
     * ステージ情報の保存
     *
     * @param stageObject ステージ情報Json形式
     */
    private void saveStageInfo(JSONObject stageObject) {
        StageInfoEntity stageInfoEntity = getStageInfoEntity(stageObject);

        if (stageInfoEntity == null) {
            return;
        }

        StageInfoDao dao = new StageInfoDao(dbManager);
        dao.refresh(stageInfoEntity);
    }

    /**
     * ポイントプログラム情報（PointProgramInfo）の詳細情報として、json形式からEntityに変換して、返却する
     *
     * @param pointProgramInfoObject ポイントプログラム情報Json形式
     * @return DBモデル
     */
    private PointProgramInfoEntity getPointProgramInfoEntity
    (JSONObject pointProgramInfoObject) {
        // Only IOException is caught here. A JsonDataException is unchecked, so it propagates to
        // the catch in execute, which records "other" and stops the remaining sections.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PointProgramInfoEntity> adapter
                = moshi.adapter(PointProgramInfoEntity.class);

        try {
            return adapter.fromJson(pointProgramInfoObject.toString());
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * ステージ情報（StageInfo）の詳細情報として、json形式からEntityに変換して、返却する
     *
     * @param stageObject ステージ情報Json形式
     * @return DBモデル
     */
    private StageInfoEntity getStageInfoEntity(JSONObject stageObject) {
        // Same catch rule as getPointProgramInfoEntity: a JsonDataException reaches execute rather
        // than producing null.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<StageInfoEntity> adapter
                = moshi.adapter(StageInfoEntity.class);

        try {
            return adapter.fromJson(stageObject.toString());
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * クーポン付与結果情報保存
     *
     * @param couponJson クーポン情報Json形式
     */
    private void saveCouponGive(JSONObject couponJson) {
        // On a parse failure the stored result is deleted only when the campaign helper's id is
        // empty, the same rule execute applies when the section is absent.
        CouponGiveEntity ce = getCouponGiveEntity(couponJson);
        if (ce == null) {
            LogUtil.d("クーポン付与結果情報:取得なし");
            if (AuPayCampaignHelper.INSTANCE.getCampaignId(WalletApplication.getInstance()).isEmpty()) {
                //取得処理失敗：クーポン付与結果情報を削除。
                clearCouponGive();
            }
            return;
        }

        // The profile is sent only after the refresh call, and sendReproUserProfile acts only on
        // resultCd "0".
        new CouponGiveDao(dbManager).refresh(ce);

        // Reproユーザープロファイル送信
        sendReproUserProfile(ce);
    }

    /**
     * クーポン付与結果情報クリア
     */
    private void clearCouponGive() {
        new CouponGiveDao(dbManager).delete();
    }

    /**
     * クーポン付与結果情報Json形式をDBモデルに変換して、返却する
     *
     * @param couponGiveJson クーポン付与結果情報Json形式
     * @return DBモデル
     */
    private CouponGiveEntity getCouponGiveEntity(JSONObject couponGiveJson) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<CouponGiveEntity> jsonAdapter = moshi.adapter(CouponGiveEntity.class);

            return jsonAdapter.fromJson(couponGiveJson.toString());
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * お知らせ情報保存
     *
     * @param notice お知らせ詳細JSONObject形式
     */
    private void saveNotice(JSONObject notice) {
        // Uses its own DbManager rather than the shared field and closes it in finally, so every
        // path, including the early return for zero results, closes it.
        DbManager dm = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");
        try {
            int resultsReturned = 0;
            // results_returned decides the path; a missing key counts as 0.
            if (notice.has("results_returned")) {
                resultsReturned = notice.getInt("results_returned");
            }
            LogUtil.d("サーバからのお知らせ件数は、" + resultsReturned + "件");
            List<Notification> list = new ArrayList<>();
            if (resultsReturned > 0) {
                // info may be an array or a single object. Any other type leaves the list empty
                // even though results_returned was positive.
                Object noticeInfo = notice.get("info");
                if (noticeInfo instanceof JSONArray) {
                    JSONArray array = (JSONArray) noticeInfo;
                    JSONObject obj;
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        list.add(parseNotice(obj));
                    }
                } else if (noticeInfo instanceof JSONObject) {
                    JSONObject obj = (JSONObject) noticeInfo;
                    list.add(parseNotice(obj));
                }
            }

            // With zero results only the non-push notices are deleted; push ones remain.
            if (resultsReturned == 0) {
                if (new InfoDao(dm).deleteNotPush()) {
                    LogUtil.d("DB_Infoテーブル削除成功。");
                } else {
                    LogUtil.d("DB_Infoテーブル削除失敗。");
                }
                return;
            }

            String maxAlreadyShowInfoID = "";
            // The highest infoId among already-shown notices is the threshold. When none are
            // shown, every incoming notice is marked new.
            if (new InfoDao(dm).isExistsInfoWithNotNewFlg()) {
                maxAlreadyShowInfoID = String.valueOf(new InfoDao(dm).getMaxInfoIdWithNotNewFlg());
            }
            LogUtil.d("表示済みお知らせID最大値：" + maxAlreadyShowInfoID);

            if (TextUtils.isEmpty(maxAlreadyShowInfoID)) {
                for (Notification nb : list) {
                    nb.setNewFlg(true);
                }
            } else {
                for (Notification nb : list) {
                    // IDs are compared as strings, lexicographically. With a threshold of "1003",
                    // "1005" is new and "0998" is not; IDs of unequal length compare character by
                    // character, not by numeric value.
                    if (nb.getInfoID().compareTo(maxAlreadyShowInfoID) > 0) {
                        nb.setNewFlg(true);
                    } else {
                        nb.setNewFlg(false);
                    }
                }
            }

            // The new list is saved only after the old non-push rows are deleted successfully; if
            // deletion fails, nothing is saved.
            if (new InfoDao(dm).deleteNotPush()) {
                LogUtil.d("DB_Infoテーブル削除成功。");
                NotificationList nl = NotificationList.newInstance();
                nl.setNotifications(list);
                // A return value above -1 counts as a successful save.
                if(new InfoDao(dm).saveInfoList(nl, false) > -1) {
	                LogUtil.d("DB_Infoテーブル保存成功。");
                } else {
	                LogUtil.d("DB_Infoテーブル保存失敗。");
                }
            }
        } catch (JSONException e) {
            // On a parse error the non-push notices are cleared instead of the old list being
            // kept; nothing from this reply has been saved yet at this point.
            LogUtil.e(e);
            new InfoDao(dm).deleteNotPush();
        } finally {
            dm.closeDb();
            LogUtil.d("CMLAB_closeDb");
        }
    }

    /**
     * お知らせDETAIL項目パーシング
     *
     * @param json お知らせ詳細JSONObject形式
     * @return モデル
     * @throws JSONException
     */
    private Notification parseNotice(JSONObject json) throws JSONException {
        // Each field is set only when its key is present, so absent keys keep the newInstance
        // defaults; getInt throws JSONException for a non-numeric info_popup or targeting_flg.
        Notification nb = Notification.newInstance();
        if (json.has("info_out_url")) {
            nb.setInfoOutUrl(json.getString("info_out_url"));
        }
        if (json.has("info_text1")) {
            nb.setInfoText1(json.getString("info_text1"));
        }
        if (json.has("info_text2")) {
            nb.setInfoText2(json.getString("info_text2"));
        }
        if (json.has("info_popup")) {
            nb.setInfoPopup(json.getInt("info_popup"));
        }
        if (json.has("targeting_flg")) {
            nb.setTargetingFlg(json.getInt("targeting_flg"));
        }
        if (json.has("info_id")) {
            nb.setInfoID(json.getString("info_id"));
        }
        if (json.has("open_date")) {
            nb.setOpenDate(json.getString("open_date"));
        }
        return nb;
    }

    /**
     * キャンペーン情報保存
     *
     * @param campaign 各種キャンペーンJSONObject形式
     */
    private void saveCampaign(JSONObject campaign) {

        // The count is only logged; whether the campaign key exists and what type it has decide
        // the outcome. A missing key, an unsupported type and a parse error all delete the table.
        CampaignDao dao = new CampaignDao(new DbManager(mContext));
        LogUtil.d("CMLAB_openDb");
        try {
            LogUtil.d("キャンペーン件数は、" + getResultsReturned(campaign) + "件");
            if(!campaign.has("campaign")) {
                dao.delete();
                return;
            }
            List<CampaignEntity> entityList = getCampaignEntities(campaign);
            if (entityList == null) {
                dao.delete();
                return;
            }
            dao.refresh(entityList);
        } catch (JsonDataException | JSONException | IOException e) {
            LogUtil.e(e);
            dao.delete();
        } finally {
            LogUtil.d("CMLAB_closeDb");
        }
    }

    /**
     * An array is parsed by handing the whole outer object to the Campaign wrapper. A single
     * object is parsed on its own into a one-element list, and any other type returns null.
     */
    private List<CampaignEntity> getCampaignEntities(JSONObject campaign) throws JsonDataException, JSONException, IOException {
        Object campaignInfo = campaign.get("campaign");
        List<CampaignEntity> entityList = new ArrayList<>();
        Moshi moshi = new Moshi.Builder().build();

        //キャンペーン情報保存処理分岐
        if (campaignInfo instanceof JSONArray) {
            JsonAdapter<Campaign> jsonAdapter = moshi.adapter(Campaign.class);
            return jsonAdapter.fromJson(campaign.toString()).getCampaignEntities();
        }

        if (campaignInfo instanceof JSONObject) {
            JsonAdapter<CampaignEntity> jsonAdapter = moshi.adapter(CampaignEntity.class);
            entityList.add(jsonAdapter.fromJson(campaign.getString("campaign")));
            return entityList;
        }

        return null;
    }

    /**
     * キャンペーン広告情報保存
     *
     * @param campaignAdgene 各種キャンペーン広告JSONObject形式
     */
    private void saveCampAdgene(JSONObject campaignAdgene) {

        // Follows the same rules as saveCampaign, for the campadgene key.
        CampAdgeneDao dao = new CampAdgeneDao(new DbManager(mContext));
        LogUtil.d("CMLAB_openDb");
        try {
            LogUtil.d("キャンペーン広告情報の件数は、" + getResultsReturned(campaignAdgene) + "件");
            if(!campaignAdgene.has("campadgene")) {
                dao.delete();
                return;
            }
            List<CampAdgeneEntity> entityList = getCampAdgeneEntities(campaignAdgene);
            if(entityList == null) {
                dao.delete();
                return;
            }
	        dao.refresh(entityList);
        } catch (JsonDataException | JSONException | IOException e) {
            LogUtil.e(e);
            dao.delete();
        } finally {
            LogUtil.d("CMLAB_closeDb");
        }
    }

	/**
	 * Mirrors getCampaignEntities: an array goes through the CampAdgene wrapper built from the
	 * outer object, a single object becomes a one-element list, and anything else gives null.
	 */
	private List<CampAdgeneEntity> getCampAdgeneEntities(JSONObject campaignAdgene) throws JsonDataException, JSONException, IOException {
		Object campaignInfo = campaignAdgene.get("campadgene");
		List<CampAdgeneEntity> entityList = new ArrayList<>();
		Moshi moshi = new Moshi.Builder().build();

		//キャンペーン広告情報保存処理
		if (campaignInfo instanceof JSONArray) {
			JsonAdapter<CampAdgene> jsonAdapter = moshi.adapter(CampAdgene.class);
			return jsonAdapter.fromJson(campaignAdgene.toString()).getCampAdgeneEntities();
		}

		if (campaignInfo instanceof JSONObject) {
			JsonAdapter<CampAdgeneEntity> jsonAdapter = moshi.adapter(CampAdgeneEntity.class);
			entityList.add(jsonAdapter.fromJson(campaignAdgene.getString("campadgene")));
			return entityList;
		}

		return null;
	}

    /**
     * 制御URL情報保存(※管理単位：BL/WL)
     *
     * @param controlUrl 制御URL詳細JSONObject形式
     */
    private void saveControlUrl(JSONObject controlUrl) {

        ControlUrlDao dao = new ControlUrlDao(new DbManager(mContext));
        LogUtil.d("CMLAB_openDb");
        try {
            // A zero or missing results_returned clears the table before any list is parsed.
            int resultsReturned = getResultsReturned(controlUrl);
            LogUtil.d("サーバからのBL/WL件数は、" + resultsReturned + "件");
            if(resultsReturned == 0) {
                dao.delete();
                return;
            }
            Monochromeif mono = getMonochromeif(controlUrl);
            // The count parsed back into Monochromeif is checked again, so a zero there also
            // clears the table instead of refreshing it.
            if(mono.getResultsReturned() == 0) {
                dao.delete();
                return;
            }
	        dao.refresh(mono);

        } catch (JsonDataException | JSONException | IOException e) {
            LogUtil.e(e);
            dao.delete();
        } finally {
            LogUtil.d("CMLAB_closeDb");
        }
    }

	/**
	 * results_returned is read with getInt, which is reached only after saveControlUrl has seen a
	 * non-zero count, so the key is present here. Each list stays empty when its key is missing.
	 */
	private Monochromeif getMonochromeif(JSONObject controlUrl) throws JsonDataException, JSONException, IOException {
		Moshi moshi = new Moshi.Builder().build();

		List<BlackList> blackLists = new ArrayList<>();
		if(controlUrl.has("blacklist")) {
			Object blockInfo = controlUrl.get("blacklist");
			blackLists = getControlListFromJson(moshi, blockInfo, BlackList.class);
		}

		List<WhiteList> whiteLists = new ArrayList<>();
		if(controlUrl.has("whitelist")) {
			Object whiteInfo = controlUrl.get("whitelist");
			whiteLists = getControlListFromJson(moshi, whiteInfo, WhiteList.class);
		}

		return new Monochromeif(controlUrl.getInt("results_returned"), blackLists, whiteLists);
	}

	/**
	 * Converts either shape to a list. An array is parsed as List<T>, and a single object is
	 * wrapped in a new one-element list. A null parse or any other type gives an immutable empty
	 * list.
	 */
	private <T> List<T> getControlListFromJson(Moshi moshi, Object info, Class<T> klass) throws IOException {
		//制御リスト変換処理分岐
		if (info instanceof JSONArray) {
			JsonAdapter<List<T>> jsonAdapter = moshi.adapter(Types.newParameterizedType(List.class, klass));
			List<T> list = jsonAdapter.fromJson(info.toString());
			if(list != null) {
				return list;
			}
		}

		if (info instanceof JSONObject) {
			JsonAdapter<T> jsonAdapter = moshi.adapter(klass);
			T form = jsonAdapter.fromJson(info.toString());
			if(form != null) {
				List<T> newList = new ArrayList<>();
				newList.add(form);
				return newList;
			}
		}

		return Collections.emptyList();
	}

    /**
     * お得・便利なサービスリスト保存処理
     *
     * @param convenient ご利用・便利なサービスリストJSONObject形式
     */
    private void saveConvenient(JSONObject convenient) {

        // Deletes the table when the convenient key is missing, its type is neither array nor
        // object, or parsing throws.
        ConvenientDao dao = new ConvenientDao(new DbManager(mContext));
        LogUtil.d("CMLAB_openDb");
        try {
            LogUtil.d("サーバからのお得・便利なサービス件数は、" + getResultsReturned(convenient) + "件");
            if(!convenient.has("convenient")) {
                dao.delete();
                return;
            }
            List<ConvenientEntity> entityList = getConvenientEntities(convenient);
            if(entityList == null) {
                dao.delete();
                return;
            }
            dao.refresh(entityList);
        } catch (JsonDataException | JSONException | IOException e) {
            LogUtil.e(e);
            dao.delete();
        } finally {
            LogUtil.d("CMLAB_closeDb");
        }
    }

    /**
     * Uses the same branching as getCampaignEntities, with the Convenient wrapper for arrays.
     */
    private List<ConvenientEntity> getConvenientEntities(JSONObject convenient) throws JsonDataException, JSONException, IOException {
        Object convenientInfo = convenient.get("convenient");
        List<ConvenientEntity> entityList = new ArrayList<>();
        Moshi moshi = new Moshi.Builder().build();

        //お得・便利なリストサービス保存処理分岐
        if (convenientInfo instanceof JSONArray) {
            JsonAdapter<Convenient> jsonAdapter = moshi.adapter(Convenient.class);
            return jsonAdapter.fromJson(convenient.toString()).getConvenientEntities();
        }

        if (convenientInfo instanceof JSONObject) {
            JsonAdapter<ConvenientEntity> jsonAdapter = moshi.adapter(ConvenientEntity.class);
            entityList.add(jsonAdapter.fromJson(convenient.getString("convenient")));
            return entityList;
        }

        return null;
    }

    /**
     * 共通バナー保存処理
     *
     * @param commonBanner 共通バナーJSONObject形式
     */
    private void saveCommonBanner(JSONObject commonBanner) {

        // Unlike the other list sections, the whole commonBannerif object is parsed through the
        // CommonBanner wrapper whatever the shape of commonBanner, and the logged count is the
        // size of the parsed list.
        CommonBannerDao dao = new CommonBannerDao(new DbManager(mContext));
        LogUtil.d("CMLAB_openDb");
        try {
            if(!commonBanner.has("commonBanner")) {
                LogUtil.d("共通バナー件数は、0件");
                dao.delete();
                return;
            }
            List<CommonBannerEntity> banners = getCommonBannerEntities(commonBanner);
            if(banners == null) {
                LogUtil.d("共通バナー件数は、0件");
                dao.delete();
                return;
            }
            LogUtil.d("共通バナー件数は、" + banners.size() + "件");
            dao.refresh(banners);
        } catch (JsonDataException | IOException e) {
            LogUtil.e(e);
            dao.delete();
        } finally {
            LogUtil.d("CMLAB_closeDb");
        }
    }

    private List<CommonBannerEntity> getCommonBannerEntities(JSONObject commonBanner) throws JsonDataException, IOException {
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<CommonBanner> jsonAdapter = moshi.adapter(CommonBanner.class);
        CommonBanner banner = jsonAdapter.fromJson(commonBanner.toString());

        // A null wrapper returns null, which makes saveCommonBanner delete the table.
        if (banner != null) {
            return banner.getCommonBannerEntities();
        } else {
            return null;
        }
    }

    /**
     * テキスト広告保存処理
     *
     * @param textAdAry テキスト広告JSONObject形式
     */
    private void saveTextAd(JSONObject textAdAry) {

        // Deletes the table on a missing textAd key, an unusable shape or a parse error.
        TextAdDao dao = new TextAdDao(new DbManager(mContext));
        LogUtil.d("CMLAB_openDb");
        try {
            LogUtil.d("テキスト広告件数は、" + getResultsReturned(textAdAry) + "件");
            if(!textAdAry.has("textAd")) {
                dao.delete();
                return;
            }
            List<TextAdEntity> entityList = getTextAdEntities(textAdAry);
            if(entityList == null) {
                dao.delete();
                return;
            }
	        dao.refresh(entityList);
        } catch (JsonDataException | JSONException | IOException e) {
            LogUtil.e(e);
            dao.delete();
        } finally {
            LogUtil.d("CMLAB_closeDb");
        }
    }

    private List<TextAdEntity> getTextAdEntities(JSONObject textAdAry) throws JsonDataException, JSONException, IOException {
        Object textAd = textAdAry.get("textAd");
        List<TextAdEntity> entityList = new ArrayList<>();
        Moshi moshi = new Moshi.Builder().build();

        //テキスト広告情報保存処理分岐
        if (textAd instanceof JSONArray) {
            JsonAdapter<TextAd> jsonAdapter = moshi.adapter(TextAd.class);
            TextAd textAdObj = jsonAdapter.fromJson(textAdAry.toString());
            // An array whose wrapper parses to null falls through; the object check then fails and
            // null is returned, so saveTextAd deletes the table.
            if(textAdObj != null) {
                return textAdObj.getTextAdEntities();
            }
        }

        if (textAd instanceof JSONObject) {
            JsonAdapter<TextAdEntity> jsonAdapter = moshi.adapter(TextAdEntity.class);
            entityList.add(jsonAdapter.fromJson(textAdAry.getString("textAd")));
            return entityList;
        }

        return null;
    }

    private void saveAppControl(String appControlInfo) {
        // Passes the appcontrolif text to AppControlInfoHelper together with the object that
        // WalletApplication.get returns for mContext.
        AppControlInfoHelper.INSTANCE.updateAppControlInfo(new WalletApplication().get(mContext), appControlInfo);
    }

	private int getResultsReturned(JSONObject json) throws JSONException {
		// A missing key gives 0; a present but non-numeric value throws JSONException to the
		// caller.
		return json.has("results_returned") ? json.getInt("results_returned") : 0;
	}

    /**
     * 新規登録キャンペーンCMS配信フラグ保存
     * @param signUpCampaignInfo 新規登録キャンペーン判定情報Json形式
     */
    private void saveSignUpCampaignInfo(final JSONObject signUpCampaignInfo) {
        LogUtil.d("新規登録キャンペーン判定情報_" + signUpCampaignInfo);
        // Saves first and then reads the stored info back, so the checks below use whatever the
        // helper kept rather than the raw JSON.
        SignUpCampaignInfoHelper.INSTANCE.saveSignUpCampaignInfo(signUpCampaignInfo);
        SignUpCampaignInfo savedInfo = SignUpCampaignInfoHelper.INSTANCE.getSignUpCampaignInfo();
        if (savedInfo != null) {
            // Sends happen only when the stored campaign status is "D". Each date is sent only if
            // present, while the campaign flag "1" is sent whenever the status is "D".
            if ("D".equals(savedInfo.getCampaignStatusCd())) {
                if (savedInfo.getAuPayRegistDate() != null) {
                    // Reproにau PAY登録日を送る
                    ReproUtil.sendUserProfile(ReproUserProfileName.AU_PAY_REGISTRATION_DATE, savedInfo.getAuPayRegistDate());
                    // 新規登録キャンペーンカスタムディメンション送信
                    GoogleAnalyticsHelper.INSTANCE.sendSignUpCampaignCustomDimension(GaFbConstants.Action.SIGN_UP_CAMPAIGN_202010.getActionName(), savedInfo.getAuPayRegistDate());
                }
                if (savedInfo.getPontaRegistDate() != null) {
                    // ReproにPonta連携日を送る
                    ReproUtil.sendUserProfile(ReproUserProfileName.PONTA_LINKAGE_DATE, savedInfo.getPontaRegistDate());
                }
                // 新規登録キャンペーン登録フラグ
                ReproUtil.sendUserProfile(ReproUserProfileName.SIGN_UP_CAMPAIGN_202010, "1");

            }
        }
    }

    /**
     * Reproにクーポン付与結果送信
     *
     * @param ce CouponGiveEntity
     */
    private void sendReproUserProfile(CouponGiveEntity ce) {
        // Only resultCd "0" sends the profile; other results send nothing.
        if ("0".equals(ce.getResultCd())) {
            // キャンペーンクーポンプロパティ クーポン受け取り済み value: 有
            ReproUtil.sendUserProfile(ReproUserProfileName.EARN_CAMPAIGN_COUPON_ID, "有");
        }
    }
}
