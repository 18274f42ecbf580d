/*
 * Sends one edited usage-detail entry to the editUsageDetailInquiry web service and turns the
 * reply into an integer result code on a UsageDetailsInputInfo. execute checks the login state,
 * then sendUsageDetails reads the ten form values from shared preferences, signs the request with
 * a timestamp hash and posts it. The X-API-Status response header decides whether to go on, fail
 * with 999, or resend once using the server's Date header as the timestamp. The JSON body's
 * codeisyif part updates stored refresh state through handleConfirmTicket, and its bruleeif part
 * is mapped to a code by handleInputSave.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Calendar;

import jp.bravovel.wallet.common.ErrorConfig;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.model.UsageDetailsInputInfo;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The date and index fields are shared between a request and its resend, so two threads running
 * execute on one instance at once would mix their state.
 */
public class SendUsageDetailsInputLogic {
	private Context mContext;
	/**
	 * Holds the last response's Date header value; while it is null, requestDate is built from the
	 * device clock.
	 */
	private String date = null;
	/**
	 * Counts 001010 statuses that arrived with a Date header; a resend happens only when it first
	 * reaches 1.
	 */
	private int index = 0;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public SendUsageDetailsInputLogic(Context context) {
		this.mContext = context;
	}

	/**
	 * 利用明細情報入力処理
	 *
	 * @return parameter 利用明細情報入力パラメータ
	 */
	public BaseParameter execute() {
		// Both are reset so every execute starts from the device clock and is allowed one fresh
		// resend.
		date = null;
		index = 0;
		UsageDetailsInputInfo parameter = UsageDetailsInputInfo.newInstance();

		// ログイン状態をチェック
		if (!CoreSupport.isLoggedStatus()) {
			// When not logged in, the result is 300 and no preferences are read and no network
			// call is made.
			parameter.setResultCode(300);
			return parameter;
		}

		parameter.setResultCode(sendUsageDetails());

		return parameter;
	}

	/**
	 * 利用明細情報入力処理
	 *
	 * @return 結果コード
	 */
	private int sendUsageDetails() {

		// All ten values come from shared preferences filled before execute runs, and they go into
		// the form unchanged; none is checked here.
		String cardType = PrefUtil.getSpValStr(mContext, "detailsInputCardType");
		LogUtil.d("input logic : card type : " + cardType);

		String requestType = PrefUtil.getSpValStr(mContext, "detailsInputRequestType");
		LogUtil.d("input logic : request type : " + requestType);

		String cardUseDate = PrefUtil.getSpValStr(mContext, "detailsInputCardUseDate");
		LogUtil.d("input logic : card use date : " + cardUseDate);

		String seqNo = PrefUtil.getSpValStr(mContext, "detailsInputSeqNo");
		LogUtil.d("input logic : seqNo : " + seqNo);

		String userCategoryCd = PrefUtil.getSpValStr(mContext, "detailsInputCategoryCd");
		LogUtil.d("input logic : userCategoryCd : " + userCategoryCd);

		String businessCategoryId = PrefUtil.getSpValStr(mContext, "detailsInputBusinessCategoryId");
		LogUtil.d("input logic : business category id : " + businessCategoryId);

		String paymentMethod = PrefUtil.getSpValStr(mContext, "detailsInputPaymentMethod");
		LogUtil.d("input logic : payment method : " + paymentMethod);

		String editCpShopName = PrefUtil.getSpValStr(mContext, "detailsInputEditCpShopName");
		LogUtil.d("input logic : edit cp shop name : " + editCpShopName);

		String editCardUseDate = PrefUtil.getSpValStr(mContext, "detailsInputEditCardUseDate");
		LogUtil.d("input logic : edit card use date : " + editCardUseDate);

		String cardUsageAmount = PrefUtil.getSpValStr(mContext, "detailsInputCardUsageAmount");
		LogUtil.d("input logic : card usage amount : " + cardUsageAmount);

		int ret = 0;
		try {
			Calendar calendar = null;
			String requestDate = null;
			String year = null;
			String month = null;
			String day = null;
			String hour = null;
			String minutes = null;

			if (date == null) {
				LogUtil.d("input : date null");

				calendar = Calendar.getInstance();
				year = String.valueOf(calendar.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based, so March (2) becomes 3 before StrUtil.addZero is
				// applied.
				month = StrUtil.addZero(String.valueOf((calendar.get(Calendar.MONTH) + 1)));
				day = StrUtil.addZero(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
				hour = StrUtil.addZero(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
				minutes = StrUtil.addZero(String.valueOf(calendar.get(Calendar.MINUTE)));
				// The order is year, month, day, hour, minute, which gives a 12-character string
				// when each padded part has two digits.
				requestDate = year + month + day + hour + minutes;

				LogUtil.d("input : 現在時刻:" + requestDate);
			} else {
				// On the resend, the server's Date header text is converted by
				// StrUtil.convertRequestDate instead of reading the device clock.
				requestDate = StrUtil.convertRequestDate(date);
				LogUtil.d("input : requestDate = " + requestDate);
			}

			// リクエスト設定
			Request request = new Request.Builder()
					.url(GlobalConfig.getWebServiceUrl("editUsageDetailInquiry"))
					.addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
					.addHeader("Connection", "close")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.post(new FormBody.Builder()
							.add("requestCode", WalletCommon.getRequestCode())
							.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))
							.add("vtkt", CoreSupport.getVTKT(0))
							.add("outputType", "2")
							.add("cardType", cardType)
							.add("requestType", requestType)
							.add("cardUseDate", cardUseDate)
							.add("seqNo", seqNo)
							.add("userCategoryCd", userCategoryCd)
							.add("businessCategoryId", businessCategoryId)
							.add("paymentMethod", paymentMethod)
							.add("editCpShopName", editCpShopName)
							.add("editCardUseDate", editCardUseDate)
							.add("cardUsageAmount", cardUsageAmount)
							.build()
					).build();

			// リクエスト
			Call call = OkHttpUtil.getClient().newCall(request);

			// Runs synchronously through the Firebase Performance wrapper, so this method blocks
			// the calling thread.
			Response response = FirebasePerfOkHttpClient.execute(call);

			int statusCode = response.code();
			LogUtil.d("input : HttpCode：" + statusCode);
			// A non-200 status is returned as the result code itself before any header or body is
			// read; for example, 503 yields 503.
			if (statusCode != 200) {
				LogUtil.e("input : HTTP statusCode : " + statusCode);
				response.close();
				return statusCode;
			}

			String apiStatus = "";
			Headers headers = response.headers();
			// Header names are compared case-sensitively, and if a header repeats, the last value
			// wins.
			for (int i = 0; i < headers.size(); i++) {
				String key = headers.name(i);
				String value = headers.value(i);
				LogUtil.d("input : response Key : " + key + " ," + "Value : " + value);

				if ("X-API-Status".equals(key)) {
					apiStatus = value;
					LogUtil.d("input : API Status : " + value);
				} else if ("Date".equals(key)) {
					date = value;
					LogUtil.d("input : Date : " + value);
				}
			}

			// Statuses LTTE00000 and 000000 go on to body parsing, 001010 enters the resend
			// branch, and a missing or any other status yields 999.
			if (StrUtil.isEmpty(apiStatus) || !apiStatus.equals("001010")) {
				if (StrUtil.isEmpty(apiStatus) || !(apiStatus.equals("LTTE00000") || apiStatus.equals("000000"))) {
					response.close();
					return 999;
				}
			} else {
				// 再認証が必要な場合はサーバー日時で一度だけ再リクエスト
				if (date != null) {
					// On the first 001010 with a Date header, index goes from 0 to 1 and the
					// method calls itself with date set. If the resend also gets 001010, index
					// becomes 2 and the result is 999, so the recursion stops after one level.
					index++;
					if (index == 1) {
						LogUtil.d("再リクエスト");
						response.close();
						return sendUsageDetails();
					} else {
						response.close();
						return 999;
					}
				}
			}

			// The body is read only after the status checks have passed.
			JSONObject jsonObject = JsonUtil.toJsonObject(response.body().string());
			// codeisyif is handled first, and a nonzero code from it stops processing, so bruleeif
			// is then ignored.
			if (jsonObject.has("codeisyif")) {
				ret = handleConfirmTicket(JsonUtil.getJsonObject(jsonObject, "codeisyif"));
				if (ret != 0) {
					LogUtil.e("input : codeisyif res : " + ret);
					return ret;
				}
			} else {
				ret = 0;
			}

			// When neither part is present in the body, the result stays 0.
			if (jsonObject.has("bruleeif")) {
				ret = handleInputSave(JsonUtil.getJsonObject(jsonObject, "bruleeif"));
				if (ret != 0) {
					LogUtil.e("input : bruleeif res : " + ret);
					return ret;
				}
			}
		} catch (IOException e) {
			// Failures while sending the request or reading the body become 999.
			LogUtil.e(e);
			ret = 999;
		}

		return ret;
	}

	/**
	 * 認証処理の結果をハンドル
	 *
	 * @param jsonObject 認証処理のレスポンス
	 * @return  内部結果コード
	 */
	private int handleConfirmTicket(JSONObject jsonObject) {
		SystemInfoDao systemInfoDao = null;
		DbManager dbManager = new DbManager(mContext);

		String httpResCd = JsonUtil.getString(jsonObject, "httpResCd");
		// Any httpResCd other than 200 is stored under GetCardUsageDetailServerErrorCode and gives
		// 999. A value of "0" is stored as 998, while "503" is stored as it is.
		if (!httpResCd.equals(String.valueOf(200))) {
			if ("0".equals(httpResCd)) {
				httpResCd = "998";
			}
			systemInfoDao = new SystemInfoDao(dbManager);
			systemInfoDao.updateSystemInfo("GetCardUsageDetailServerErrorCode", httpResCd);
			return  999;
		}

		// resultCd is looked up in error table type 3. A normal entry clears RefreshVTKTStatus to
		// 0 and returns 0.
		ErrorInfo errorInfo = ErrorConfig.getErrorByType(3, JsonUtil.getString(jsonObject, "resultCd"));

		if (!errorInfo.isNormal()) {
			systemInfoDao = new SystemInfoDao(dbManager);
			systemInfoDao.updateSystemInfo("GetCardUsageDetailServerErrorCode", errorInfo.getErrorCode());
			// needLogout 1 stores the error code, clears RefreshVTKTStatus and returns 320.
			if ("1".equals(errorInfo.getNeedLogout())) {
				systemInfoDao = new SystemInfoDao(dbManager);
				systemInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
				return 320;
			} else if ("2".equals(errorInfo.getNeedLogout())) {
				systemInfoDao = new SystemInfoDao(dbManager);
				// needLogout 2 alternates through RefreshVTKTStatus: an empty value or 0 sets 1
				// and returns 310, and the next such error, finding 1 stored, resets it to 0 and
				// returns 320. Any other stored value falls through and returns 0.
				String refreshVTKTStatus = systemInfoDao.getSystemInfo("RefreshVTKTStatus");
				if (StrUtil.isEmpty(refreshVTKTStatus) || "0".equals(refreshVTKTStatus)){
					systemInfoDao = new SystemInfoDao(dbManager);
					systemInfoDao.updateSystemInfo("RefreshVTKTStatus", "1");
					return 310;
				} else if ("1".equals(refreshVTKTStatus)) {
					systemInfoDao = new SystemInfoDao(dbManager);
					systemInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
					return 320;
				}
			} else {
				// For any other needLogout value, the value is logged and the refresh status is
				// cleared; the method still returns 0, with the error code already stored.
				LogUtil.e("errorInfo.getNeedLogout() : " + errorInfo.getNeedLogout());
				systemInfoDao = new SystemInfoDao(dbManager);
				systemInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
			}
		} else {
			systemInfoDao = new SystemInfoDao(dbManager);
			systemInfoDao.updateSystemInfo("RefreshVTKTStatus", "0");
			return 0;
		}

		return 0;
	}

	/**
	 * 利用明細情報入力処理の結果をハンドル
	 *
	 * @param jsonObject 利用明細情報入力処理のレスポンス
	 * @return 内部結果コード
	 */
	private int handleInputSave(JSONObject jsonObject) {
		int ret = 0;
		String resultCd = "";

		// An httpResCd of 0 maps to 200, and any other non-200 value becomes its own number, so
		// "404" gives 404. When httpResCd is 200, a resultCd of "00" gives 0 and any other
		// resultCd is parsed as the code, so "12" gives 12.
		String httpResCd = JsonUtil.getString(jsonObject, "httpResCd");
		if (!httpResCd.equals(String.valueOf(200))) {
			if ("0".equals(httpResCd)) {
				return 200;
			}

			ret = Integer.parseInt(httpResCd);
		} else {
			resultCd = JsonUtil.getString(jsonObject, "resultCd");
			if (resultCd.equals("00")) {
				ret = 0;
			} else {
				ret = Integer.parseInt(resultCd);
			}
		}
		return ret;
	}

}
