/*
 * Asks the server for easy-charge chargeable-amount data and turns the JSON reply into an
 * EasyPayInfo. execute resets the retry state and opens a DbManager, then getEasyPay posts a
 * hashed form request and checks the HTTP code and the X-API-Status header. It then hands each
 * optional JSON section to a parser that fills the shared item and returns "0" to let processing
 * continue. Outcomes are written to SystemInfo under GetKantanChargeableServerErrorCode: the HTTP
 * code, a status or result code, "other" on exceptions, or "LTTE00000" after full success. The
 * item is returned on failure too, so callers tell outcomes apart by that stored code.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;

import jp.bravovel.wallet.common.ErrorConfig;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.data.repository.EasyPayInfoRepository;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.data.source.remote.api.model.EasyPayChargeable;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.EsyInfoDao;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.db.util.SokyuuIfUtil;
import jp.bravovel.wallet.enums.ReproUserProfileName;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.model.easypay.EasyPayAgreement;
import jp.bravovel.wallet.model.easypay.EasyPayInfo;
import jp.bravovel.wallet.model.easypay.EasyPayUserInfo;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.ReproUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * かんたん請求可能額取得処理
 */
public class GetEasyPayLogic {

	/**
	 * コンテキスト
	 */
	private Context mContext;

	/**
	 * 再リクエスト用日時
	 */
	private String date = null;

	/**
	 * リクエスト回数
	 */
	private int index = 0;

	/**
	 * データベースDaoクラス
	 */
	private DbManager cdbm;

	/**
	 * 処理成功時のresultCd
	 */
	private String RESULT_CODE_SUCCESS = "MPL01000";

	/**
	 * レスポンスの作成日時
	 */
	private Date mCreateDate;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public GetEasyPayLogic(Context context) {
		super();
		mContext = context;
	}

	/**
	 * かんたん請求可能額取得処理を行います。
	 */
	public BaseParameter execute() {
		// Passing null makes getEasyPay take the info type from the easyPayInfoType preference
		// instead of an explicit EasyPayType.
		return execute(null);
	}

	/**
	 * かんたん請求可能額取得処理を行います。
	 * 
	 * @param type 取得情報種別
	 */
	public BaseParameter execute(EasyPayInfoRepository.EasyPayType type) {

		LogUtil.dLog("debug", GetEasyPayLogic.class.getName() + " : start");

		// The date and index fields carry state between recursive getEasyPay retries. Clearing
		// them here means each execute starts from the device clock with a fresh retry allowance.
		date = null;
		index = 0;

		// This DbManager is shared by every SystemInfoDao and EsyInfoDao that getEasyPay and its
		// section parsers create during this call.
		cdbm = new DbManager(mContext);

		//かんたん請求可能額取得処理
		return getEasyPay(type);
	}

	/**
	 * かんたん請求可能額取得処理を行います。
	 * 
	 * @param type 取得情報種別
	 * @return　かんたんチャージ使用者情報
	 */
	private EasyPayInfo getEasyPay(EasyPayInfoRepository.EasyPayType type) {
		// Sections are attached to this item only as their parsers succeed, so a failed call can
		// return it empty or partly filled.
		EasyPayInfo item = EasyPayInfo.newInstance();

		// If the X-API-Status header is absent, apiStatus stays empty, fails both status checks
		// below, and the empty string is stored as the error code.
		String apiStatus = "";
		try {
			String requestDate = null;
			// The first attempt stamps the request with the device clock. A retry instead uses the
			// Date header captured from the previous response, converted by
			// StrUtil.convertRequestDate, so the sent and hashed timestamp comes from the server's
			// time.
			if (date == null) {
				LogUtil.d("date null");
				Calendar calendar = Calendar.getInstance();
				StringBuilder stringBuilder = new StringBuilder();
				// Year, month, day, hour and minute are concatenated, each except the year passed
				// through StrUtil.addZero. Calendar.MONTH is zero-based, hence the +1.
				stringBuilder.append(calendar.get(Calendar.YEAR));
				stringBuilder.append(StrUtil.addZero(String.valueOf((calendar
						.get(Calendar.MONTH) + 1))));
				stringBuilder.append(StrUtil.addZero(String.valueOf(calendar
						.get(Calendar.DATE))));
				stringBuilder.append(StrUtil.addZero(String.valueOf(calendar
						.get(Calendar.HOUR_OF_DAY))));
				stringBuilder.append(StrUtil.addZero(String.valueOf(calendar
						.get(Calendar.MINUTE))));
				requestDate = stringBuilder.toString();
				LogUtil.d("現在時刻:" + requestDate);
			} else {
				requestDate = StrUtil.convertRequestDate(date);
				LogUtil.d("requestDate = " + requestDate);
			}

			//API request build
			// requestHash is SHA-256 of the request key followed by requestDate, so both must use
			// the same timestamp string.
			FormBody.Builder builder = new FormBody.Builder()
					.add("requestCode", WalletCommon.getRequestCode())
					.add("requestHash",
							StrUtil.getSha256(WalletCommon.getRequestKey()
									+ requestDate))
					.add("vtkt", CoreSupport.getVTKT(0))
					.add("refresh", "1")
					.add("outputType", "2");

			// shaban and getInfoType are optional form fields, added only when their values are
			// non-empty, so missing values are left out rather than sent blank.
			String empNo = WalletCommon.getEmpNoForDebug(mContext);
			if(!TextUtils.isEmpty(empNo)) {
				builder.add("shaban", empNo);
			}
			String getInfoType;
			// An explicit type takes precedence; otherwise the stored preference decides, and an
			// empty preference sends no getInfoType.
			if (type == null) {
				getInfoType = PrefUtil.getSpValStr(mContext, "easyPayInfoType");
			} else {
				getInfoType = type.getType();
			}
			if(!TextUtils.isEmpty(getInfoType)) {
				builder.add("getInfoType", getInfoType);
			}
			// The request is a form POST executed synchronously through FirebasePerfOkHttpClient,
			// so this logic blocks its calling thread and has to run off the Android main thread.
			Request request = new Request.Builder()
					.url(GlobalConfig.getWebServiceUrl("kantanChargeableInquiry"))
					.addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
					.addHeader("Connection", "close")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.post(builder.build())
					.tag(ApiRequestTag.EASY_PAY)
					.build();

			//API execute
			Response response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request));
			int responseCode = response.code();
			// Any non-200 status is stored as its number, for example 503 becomes "503", and the
			// empty item is returned without reading the body.
			if(responseCode != HttpURLConnection.HTTP_OK) {
				SystemInfoDao sdao = new SystemInfoDao(cdbm);
				sdao.updateSystemInfo(
						"GetKantanChargeableServerErrorCode",
						String.valueOf(responseCode));
				response.close();
				return item;
			}
			// Every header is scanned: X-API-Status supplies the application status, and Date
			// overwrites the date field that a retry will use. Names are matched case-sensitively.
			Headers headers = response.headers();
			for (int i = 0; i < headers.size(); i++) {
				String name = headers.name(i);
				String value = headers.value(i);
				if ("X-API-Status".equals(name)) {
					apiStatus = value;
				} else if ("Date".equals(name)) {
					date = value;
				}
			}

			// There are three branches. Status 001010, the request-date error, may retry;
			// LTTE00000 or 000000 go on to the body; any other value, including an empty one, is
			// stored and ends the call.
			if (!StrUtil.isEmpty(apiStatus)
					&& apiStatus.equals("001010")) {
				// リクエスト日時エラー発生時..
				if (date != null) {
					// index goes from 0 to 1 on the first request-date error, so exactly one
					// recursive retry runs with the server's time. A second such error makes it 2,
					// and the status is stored instead. If no Date header arrived, neither happens
					// and processing falls through to the body.
					if (++index == 1) {
						LogUtil.d("再リクエスト");
						response.close();
						// The retry builds its own EasyPayInfo, and its result is returned in
						// place of this one.
						return getEasyPay(type);
					} else {
						// エラーをDBに保存
						SystemInfoDao dao = new SystemInfoDao(cdbm);
						dao.updateSystemInfo(
								"GetKantanChargeableServerErrorCode", apiStatus);
						response.close();
						return item;
					}
				}
			} else if (!StrUtil.isEmpty(apiStatus)
					&& (apiStatus.equals("LTTE00000") || apiStatus
							.equals("000000"))) {
				//NOP
			} else {
				// エラーをDBに保存
				SystemInfoDao dao = new SystemInfoDao(cdbm);
				dao.updateSystemInfo("GetKantanChargeableServerErrorCode",
						apiStatus);
				response.close();
				return item;
			}
			// The body is read only after the status checks pass. A malformed body makes the
			// JSONObject constructor throw, and the catch block stores "other".
			String resultString = response.body().string();

			JSONObject json = new JSONObject(resultString);

			// createDate is parsed before any section because the maple parsers call
			// sendRequestReproUserProfiles, which reads mCreateDate. When the parse yields null,
			// the send-date profile is skipped.
			mCreateDate = DateUtil.getDate(JsonUtil.getString(json, "createDate"), "yyyyMMddHHmmss", "yyyyMMdd HH:mm:ss");

			//伝文取得 codeisyif
			if (json.has("codeisyif")) {
				// Sections are handled in a fixed order: codeisyif, mapleif, mapleRulesif, then
				// mapleUserInfoif. Each is optional, and the first parser that returns anything
				// other than "0" ends the call after storing its own code.
				JSONObject ifJson = json.getJSONObject("codeisyif");
				String resCd = getCodeisyResCd(ifJson);
				if (!"0".equals(resCd)) {
					// リターンコードが"0"でない場合、
					// 処理を終了する
					//システムエラー情報は各メソッド内で設定
					return item;
				}
			}

			//伝文取得 mapleif
			if (json.has("mapleif")) {
				JSONObject ifJson = json.getJSONObject("mapleif");
				String resCd = getMapleResCd(ifJson, item);
				if (!"0".equals(resCd)) {
					// リターンコードが"0"でない場合、
					// 処理を終了する
					//システムエラー情報は各メソッド内で設定
					return item;
				}
			}

			//伝文取得 mapleRulesif
			if (json.has("mapleRulesif")) {
				JSONObject ifJson = json.getJSONObject("mapleRulesif");
				String resCd = getMapleRulesResCd(ifJson, item);
				if (!"0".equals(resCd)) {
					// リターンコードが"0"でない場合、
					// 処理を終了する
					//システムエラー情報は各メソッド内で設定
					return item;
				}
			}

			//伝文取得 mapleUserInfoif
			if (json.has("mapleUserInfoif")) {
				JSONObject ifJson = json.getJSONObject("mapleUserInfoif");
				String resCd = getMapleUserInfoResCd(ifJson, item);
				if (!"0".equals(resCd)) {
					// リターンコードが"0"でない場合、
					// 処理を終了する
					//システムエラー情報は各メソッド内で設定
					return item;
				}
			}

			// This point is reached only when every section present returned "0". The collected
			// item is then passed to EsyInfoDao.refreshEsyInfo, before the optional sokyuuif block
			// and the success marker.
			EsyInfoDao edao = new EsyInfoDao(cdbm);
			edao.refreshEsyInfo(item);

			if (json.has("sokyuuif")) {
				SokyuuIfUtil.INSTANCE.saveSokyuIfFromJson(mContext,
						json.getJSONObject("sokyuuif"),
						new int[]{WalletConstants.SOKYUU_TYPE_TOP_EASY_PAY});
			}

			//処理結果をDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			// LTTE00000 is written as the success marker, replacing any error code left by an
			// earlier call.
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode",
					"LTTE00000");
		}

		catch (Exception e) {
			// Network failures, JSON errors and NumberFormatException from the parsers all end
			// here. Sections already attached to item stay on it.
			LogUtil.e(e);
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode",
					"other");
		}

		return item;
	}

	/**
	 * 伝文結果取得(取得LTTE)処理を行います。
	 * 
	 * @param jsonObject
	 *            結果
	 * @return 処理結果コード
	 */
	private String getCodeisyResCd(JSONObject jsonObject) {
		// HTTP応答結果コード取得
		String httpResCd = JsonUtil.getString(jsonObject, "httpResCd");
		// A httpResCd other than "200" is stored and returned unchanged; because it differs from
		// "0", getEasyPay stops.
		if (!httpResCd.equals(String.valueOf(HttpURLConnection.HTTP_OK))) {
			// エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode",
					httpResCd);
			return httpResCd;
		}

		// リターンコード取得
		String resultCode = JsonUtil.getString(jsonObject, "resultCd");
		// The raw resultCd is mapped through ErrorConfig. When the mapped ErrorInfo is not normal,
		// its error code, not the raw resultCd, is stored and returned. When it is normal,
		// RefreshVTKTStatus is reset to "0" before returning "0".
		ErrorInfo errInfo = ErrorConfig.getErrorByType(
				3,
				resultCode);
		if (!errInfo.isNormal()) {
			// エラーをDBに保存
			resultCode = errInfo.getErrorCode();
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode",
					resultCode);
			return resultCode;
		} else {
			// システム情報にリフレッシュ状態を"0"で設定
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("RefreshVTKTStatus", "0");
		}

		return "0";
	}

	/**
	 * 伝文結果取得(取得MPL)処理を行います。
	 * 
	 * @param ifJson
	 *            結果
	 * @return 処理結果コード
	 */
	private String getMapleResCd(JSONObject ifJson, EasyPayInfo item) {
		// HTTP応答結果コード
		String httpResCd = JsonUtil.getString(ifJson, "httpResCd");
		//エラーチェック
		if (!httpResCd.equals(String.valueOf(HttpURLConnection.HTTP_OK))) {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", httpResCd);
			return httpResCd;
		}

		// リターンコード取得
		String resultCd = JsonUtil.getString(ifJson, "resultCd");
		// Maple sections succeed only when resultCd equals MPL01000. Any other value is stored and
		// returned, which also stops getEasyPay.
		if (!RESULT_CODE_SUCCESS.equals(resultCd)) {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", resultCd);
			return resultCd;
		}

		//結果取得
		if (ifJson.has("processResult")) {
			JSONObject processResultJson = JsonUtil.getJsonObject(ifJson, "processResult");

			// chargeUseAbds is read as a string and parsed, so an empty or non-numeric value
			// throws, and getEasyPay records "other".
			int chargeUseAbds = Integer.parseInt(JsonUtil.getString(processResultJson, "chargeUseAbds"));
			int chargeUseAbleAmt = JsonUtil.getInt(processResultJson, "chargeUseAbleAmt");
			int chargeUseAbleBalAmt = JsonUtil.getInt(processResultJson, "chargeUseAbleBalAmt");
			String chargeUseDisableReason = JsonUtil.getString(processResultJson, "chargeUseDisableReason");
			// A value of -1 skips the Repro updates. Any other value, for example 3000, sends
			// CHARGE_USE_ABLE_AMOUNT 3000 plus the send date. The EasyPayChargeable is built in
			// both cases.
			if(chargeUseAbleAmt != -1) {
				ReproUtil.sendUserProfile(ReproUserProfileName.CHARGE_USE_ABLE_AMOUNT, chargeUseAbleAmt);
				sendRequestReproUserProfiles();
			}
			//かんたんチャージ可否情報に設定
			item.setChargeable(new EasyPayChargeable(chargeUseAbds, chargeUseAbleAmt, chargeUseAbleBalAmt,
					chargeUseDisableReason));

		} else {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", "other");
			return "other";
		}

		return "0";
	}

	/**
	 * 伝文結果取得(取得MPL)処理を行います。
	 * 
	 * @param ifJson
	 *            結果
	 * @return 処理結果コード
	 */
	private String getMapleRulesResCd(JSONObject ifJson, EasyPayInfo item) {

		//かんたん請求利用規約同意情報インスタンス取得
		EasyPayAgreement agreement = EasyPayAgreement.newInstance();

		// HTTP応答結果コード
		String httpResCd = JsonUtil.getString(ifJson, "httpResCd");
		//エラーチェック
		if (!httpResCd.equals(String.valueOf(HttpURLConnection.HTTP_OK))) {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", httpResCd);

			return httpResCd;
		}

		// リターンコード取得
		String resultCd = JsonUtil.getString(ifJson, "resultCd");
		if (!RESULT_CODE_SUCCESS.equals(resultCd)) {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", resultCd);
			return resultCd;
		}

		//結果取得
		if (ifJson.has("processResult")) {
			JSONObject processResultJson = JsonUtil.getJsonObject(ifJson, "processResult");

			// Every agreement field comes from processResult, and the agreement is attached to
			// item only after all of them are read, so a parse failure leaves item without an
			// agreement.
			agreement.setAcptstat(JsonUtil.getInt(processResultJson, "acptStat"));
			agreement.setPayUseRulesVer(JsonUtil.getInt(processResultJson, "payUseRulesVer"));
			agreement.setPayUseRulesAcptVer(JsonUtil.getInt(processResultJson, "payUseRulesAcptVer"));
			agreement.setPayUseRules(JsonUtil.getString(processResultJson,
					"payUseRules"));
			agreement.setPayUseRulesChg(JsonUtil.getString(processResultJson,
					"payUseRulesChg"));
			agreement.setCrdtlmtContent(JsonUtil.getString(processResultJson,
					"crdtlmtContent"));
			agreement.setCrdtlmtGrp(JsonUtil.getString(processResultJson,
					"crdtlmtGrp"));

			String useLimitAmtSet = JsonUtil.getString(processResultJson,
					"useLimitAmtSet");
			// useLimitAmtSet is optional. An empty string leaves the agreement's value unset;
			// otherwise the string must parse as an int, or the outer catch stores "other".
			if (!TextUtils.isEmpty(useLimitAmtSet)) {
				agreement.setUseLimitAmtSet(Integer.parseInt(useLimitAmtSet));
			}

			item.setAgreement(agreement);

		} else {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", "other");
			return "other";
		}

		return "0";
	}

	/**
	 * 伝文結果取得(取得MPL)処理を行います。
	 * 
	 * @param ifJson
	 *            結果
	 * @return 処理結果コード
	 */
	private String getMapleUserInfoResCd(JSONObject ifJson, EasyPayInfo item) {

		//かんたん請求利用者情報インスタンス取得
		EasyPayUserInfo userInfo = EasyPayUserInfo.newInstance();

		// HTTP応答結果コード
		String httpResCd = JsonUtil.getString(ifJson, "httpResCd");
		//エラーチェック
		if (!httpResCd.equals(String.valueOf(HttpURLConnection.HTTP_OK))) {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", httpResCd);
			return httpResCd;
		}

		// リターンコード取得
		String resultCd = JsonUtil.getString(ifJson, "resultCd");
		if (!RESULT_CODE_SUCCESS.equals(resultCd)) {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", resultCd);
			return resultCd;
		}

		//結果取得
		if (ifJson.has("processResult")) {
			JSONObject processResultJson = JsonUtil.getJsonObject(ifJson,"processResult");

			userInfo.setAllTotalAmt(JsonUtil.getLong(processResultJson, "allTotalAmt"));
			userInfo.setTotalAmt(JsonUtil.getLong(processResultJson, "totalAmt"));
			userInfo.setProcessingAmt(JsonUtil.getLong(processResultJson, "processingAmt"));
			userInfo.setAvailableAmt(JsonUtil.getLong(processResultJson, "availableAmt"));

			long limitAmt = JsonUtil.getLong(processResultJson, "limitAmt");
			// A limitAmt of -1 suppresses the Repro balance profile, but it is still stored on
			// userInfo.
			if(limitAmt != -1) {
				ReproUtil.sendUserProfile(ReproUserProfileName.CHARGE_USE_ABLE_BALANCE_ID, limitAmt);
				sendRequestReproUserProfiles();
			}

			userInfo.setLimitAmt(limitAmt);

			String userLimitAmt = JsonUtil.getString(processResultJson, "userLimitAmt");
			// userLimitAmt follows the same rule as useLimitAmtSet: an empty string is skipped,
			// and a non-numeric value throws.
			if (!TextUtils.isEmpty(userLimitAmt)) {
				userInfo.setUserLimitAmt(Integer.parseInt(userLimitAmt));
			}

			userInfo.setRegultLimitAmt(JsonUtil.getLong(processResultJson, "regultLimitAmt"));
			userInfo.setUserAvailableAmt(JsonUtil.getLong(processResultJson, "userAvailableAmt"));

			item.setUserInfo(userInfo);

		} else {
			//エラーをDBに保存
			SystemInfoDao dao = new SystemInfoDao(cdbm);
			dao.updateSystemInfo("GetKantanChargeableServerErrorCode", "other");
			return "other";
		}

		return "0";
	}

	/**
	 * Called only from the maple parsers, after mCreateDate has been assigned from this response's
	 * body; it sends that timestamp as the Repro send-date profile that accompanies each amount
	 * profile.
	 */
	private void sendRequestReproUserProfiles() {
		if(mCreateDate == null) {
			return;
		}
		ReproUtil.sendUserProfile(ReproUserProfileName.CHARGE_ABLE_AMOUNT_SEND_DATE, mCreateDate);
	}
}
