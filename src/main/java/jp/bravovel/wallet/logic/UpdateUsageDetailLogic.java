/*
 * Refreshes the locally stored card usage history from the card usage detail web service and
 * returns the stored list. execute empties the usage detail and card usage tables, then
 * refreshCardUsageHist posts one signed form request, checks the HTTP status and the X-API-Status
 * header, and passes each section of the JSON body to a handler that writes its part through DAOs
 * built on one shared DbManager. Handlers run in a fixed order, and the first three can end the
 * chain with a nonzero result code. Failures are also recorded under the
 * GetCardUsageDetailServerErrorCode system info key. The Date header of a response is kept so that
 * one retry on status 001010 signs its request with the server's time.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.bravovel.wallet.common.ErrorConfig;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.BusinessCategoryDao;
import jp.bravovel.wallet.db.dao.CardUsageInfoDao;
import jp.bravovel.wallet.db.dao.CategoryDao;
import jp.bravovel.wallet.db.dao.PaymentMethodDao;
import jp.bravovel.wallet.db.dao.SokyuuDao;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.db.dao.UsageDetailsDao;
import jp.bravovel.wallet.db.entity.CardUsageInfoEntity;
import jp.bravovel.wallet.db.entity.UsageDetailsEntity;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.BusinessCategory;
import jp.bravovel.wallet.model.Category;
import jp.bravovel.wallet.model.ErrorInfo;
import jp.bravovel.wallet.model.PaymentMethod;
import jp.bravovel.wallet.model.Sokyuu;
import jp.bravovel.wallet.model.UsageDetailList;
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
 * One instance holds per-run state in date, index and cdbm, which execute resets and refills, so
 * each run relies on no other run using the same fields at the same time.
 */
public class UpdateUsageDetailLogic {

	/**
	 * Opened by execute for each run and shared by every handler below; each DAO is built on it
	 * per call.
	 */
	private DbManager cdbm = null;
	
    private Context mContext = null;
	
	/**
	 * Date header value of the most recent response; null makes the next request sign with the
	 * device clock instead. Reset at the start of every execute.
	 */
	private String date = null;
	
	/**
	 * Number of 001010 responses seen in the current execute; the first triggers one retry, the
	 * second ends the run with 999.
	 */
	private int index = 0;
	
	public UpdateUsageDetailLogic(Context context){
		mContext= context;
	}

	/**
	 * Runs one full refresh on the calling thread, since the HTTP call blocks, and returns a
	 * UsageDetailList holding the result code and the rows read back from UsageDetailsDao. Result
	 * codes include 300 when not logged in, 0 on success, 999 on an HTTP or API status failure,
	 * and codes from the section handlers such as 310, 320 or an HTTP or result code.
	 */
	public BaseParameter execute() {

		// Clears retry state left by a previous run, so the first request of a run always uses the
		// local clock.
		this.date = null;
		this.index = 0;
		
		UsageDetailList usageDetailList = UsageDetailList.newInstance();

		// Without a login, no database work or request happens; only the result code is set.
		if( !CoreSupport.isLoggedStatus() ){
			usageDetailList.setResultCode( 300 );
			return usageDetailList;
		}

		// Stored under requestDate but sent as targetYearMonth, so it selects the period requested
		// and is not the signing time.
		String requestDate = PrefUtil.getSpValStr( mContext, "requestDate");
		int ret;
		
		cdbm = new DbManager( mContext );

		// Both tables are emptied before the request, so a failure before the handlers write
		// leaves them empty. Only the card usage delete result decides whether to go on.
		new UsageDetailsDao( cdbm ).delete();
		
		ret = new CardUsageInfoDao( cdbm ).delete();
		
		// A negative return from delete means failure; then no request is sent and the result code
		// keeps its initial value.
		if( ret > -1 ) {
			try {
				// 通信
				ret = refreshCardUsageHist( requestDate );
				
				usageDetailList.setResultCode( ret );
				// Rows are read back even when ret is an error code, so the caller gets whatever
				// the handlers managed to store.
				usageDetailList.setUsageDetailList( new UsageDetailsDao( cdbm ).getUsageDetailList( 0 ) );

				
			} finally {
				// Closes the database whether the request returned normally or threw.
				cdbm.closeDb();
				LogUtil.d("closeDb");
			}
		} else {
			cdbm.closeDb();
		}
		
		return usageDetailList;
	}
	
	/**
	 * Sends one request for the period in targetString and stores the response. It returns 0 on
	 * success or the first nonzero code. On status 001010 it may call itself once, after this.date
	 * has been set from the response's Date header.
	 */
	private int refreshCardUsageHist( String targetString ) {
		LogUtil.d( "▲通信 targetString: " + targetString );

		Response response = null;

		String responseJson;
		JSONObject w_json;

		int res = 0;

		try {

			String requestDate = null;
			if( this.date == null ) {
				LogUtil.d( "date null" );
				
				//日時取得
				Calendar calendar = Calendar.getInstance();
				 
				// Builds a year, month, day, hour and minute timestamp from the device clock.
				// Calendar.MONTH is zero-based, hence the + 1, and each part after the year passes
				// through StrUtil.addZero. The string itself is never sent; it only goes into
				// requestHash.
				requestDate =
						String.valueOf( calendar.get( Calendar.YEAR ) ) +
						StrUtil.addZero( String.valueOf( calendar.get( Calendar.MONTH ) + 1 ) ) +
						StrUtil.addZero( String.valueOf( calendar.get( Calendar.DAY_OF_MONTH ) ) ) +
						StrUtil.addZero( String.valueOf( calendar.get( Calendar.HOUR_OF_DAY ) ) ) +
						StrUtil.addZero(String.valueOf(calendar.get(Calendar.MINUTE)));
				
				LogUtil.d( "現在時刻:" + requestDate );
			} else {
				
				// On the retry, the server's Date header is converted instead, so the hash is
				// built on the server's clock rather than the device's.
				requestDate = StrUtil.convertRequestDate( this.date );
				LogUtil.d( "requestDate = " + requestDate );
			}

			// 通信形態
			String requestCardKbn = "0";
			
			// Fixed request options; every call sends the same values, the retry included.
			String requestCreditFamily = "1";
			String accountBookFlg = "1";
			String outputType = "2";
			
			FormBody.Builder builder = new FormBody.Builder()
			// 共通パラメータ
			.add("requestCode", WalletCommon.getRequestCode())
			// リクエストハッシュ
			.add("requestHash", StrUtil.getSha256(WalletCommon.getRequestKey() + requestDate))
			// VTKT
			.add("vtkt", CoreSupport.getVTKT( 0 ) )

			// リフレッシュフラグ
			.add("refresh", "1")
			// カード通信形態
			.add("requestCardKbn", requestCardKbn)
			// 対象年月
			.add("targetYearMonth", targetString)
			 .add("usedPlusChange", "2")
			 .add("requestCreditFamily", requestCreditFamily)
			 // 家計簿情報取得フラグ
			 .add("accountBookFlg", accountBookFlg)
			 // 出力種別
			 .add("outputType", outputType)
			// 簡単モード取得フラグ
			.add("requestKantanFlg", "1");
			
				// An employee number is added as shaban only when WalletCommon returns a non-empty
				// one.
				String empNo = WalletCommon.getEmpNoForDebug(mContext);
				if (!TextUtils.isEmpty(empNo)) {
					builder.add( "shaban", empNo);
				}
			
			// The request carries the CARD_USAGE_DETAIL tag and asks the server to close the
			// connection after the response.
			Request request = new Request.Builder()
					.url(GlobalConfig.getWebServiceUrl("cardUsageDetailInquiry"))
					.addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
					.addHeader("Connection", "close")
					.addHeader("Content-Type","application/x-www-form-urlencoded")
					.post(builder.build())
					.tag(ApiRequestTag.CARD_USAGE_DETAIL)
					.build();
			LogUtil.d( "通信 request: " + request);


			// Blocking call on the shared OkHttp client, wrapped by Firebase Performance to record
			// timing. An IOException here lands in the catch below.
			response = FirebasePerfOkHttpClient.execute( OkHttpUtil.getClient().newCall(request) );

			int statusCode = response.code();
			LogUtil.d( "HttpCode：" + statusCode );

			// Any status other than 200 is stored as the server error code and ends the run with
			// 999 before headers or body are read. The finally block still closes the response.
			if ( statusCode != 200) {
				
				
				new SystemInfoDao( cdbm ).updateSystemInfo( "GetCardUsageDetailServerErrorCode", String.valueOf(statusCode));

				res = 999;
				LogUtil.e( "HTTP statusCode : " + statusCode) ;
				return res;
			}
			
			Headers headers = response.headers();
			String apiStatus = "";
			// Names are compared case-sensitively, so only X-API-Status and Date spelled exactly
			// so are picked up. If a header repeats, its last value wins.
			for ( int i = 0; i < headers.size(); i++ ) {      
				String name = headers.name( i );
				String value = headers.value( i );
				LogUtil.d( "input : response Key : "+name+" ,Value : "+value );
				
				if ("X-API-Status".equals(name)) {
					apiStatus = value;
					LogUtil.d( "input : API Status : " + apiStatus);
				} else if ( "Date".equals(name)){
					
					// Kept in the field so that a retry, if one follows, signs with this value.
					this.date = value;
					LogUtil.d( "input : Date : " + date);
				}
			}
			
			// Status 001010 with a Date header retries once: index goes from 0 to 1 and the
			// recursive call's result is returned. A second 001010 in the same execute, with index
			// at 2, records the status and returns 999.
			if ( !StrUtil.isEmpty( apiStatus ) && apiStatus.equals( "001010" ) ) {
				// Date ヘッダがなければそのままレスポンスを処理する
				if ( this.date != null) {
					index ++;
					
					if ( index == 1 ) {
						LogUtil.d( "再リクエスト");
						// This call's finally closes the outer response only after the retry has
						// returned.
						return refreshCardUsageHist( targetString );
					} else {
						new SystemInfoDao( cdbm ).updateSystemInfo( "GetCardUsageDetailServerErrorCode", apiStatus );
						return 999;
						
					}
				}
				
			} else if ( !StrUtil.isEmpty( apiStatus ) && apiStatus.equals( "LTTE00000" ) ) {
				// 正常
			} else if ( !StrUtil.isEmpty( apiStatus ) && apiStatus.equals( "000000" ) ) {
				// 正常
			} else {
				// Any other status, including an absent X-API-Status header that leaves the empty
				// string, is recorded and ends the run with 999.
				new SystemInfoDao( cdbm ).updateSystemInfo( "GetCardUsageDetailServerErrorCode", apiStatus );
				res = 999;
				LogUtil.e( "APIStatus : " + apiStatus );
				return res;
			}
			
			// Reading the body consumes it. A body that is not a JSON object throws JSONException,
			// which the catch turns into the error code other.
			responseJson = response.body().string();
			LogUtil.d( "responseJson：" + responseJson );

			w_json = new JSONObject( responseJson );

			// Sections are handled in this order. codeisyif, biscuitif and usageDetailif end the
			// chain on a nonzero result. The sokyuuif and usageDetailCodeif handlers return
			// nothing and cannot end it. A missing section is skipped.
			if (w_json.has( "codeisyif" )) {
				res = handleConfirmTicket(JsonUtil.getJsonObject(w_json, "codeisyif"));
				if( res != 0 ) {
					LogUtil.e("res : " + res);
					return res;
				}
			}
			
			if (w_json.has( "biscuitif" )) {
				res = handleCardStatus(JsonUtil.getJsonObject(w_json, "biscuitif"));
				if( res != 0 ) {
					LogUtil.e("res : " + res);
					return res;
				}
			}
			
			if( w_json.has( "usageDetailif" )) {
				res = handleUsageData(JsonUtil.getJsonObject(w_json, "usageDetailif"));
				if( res != 0 ) {
					LogUtil.e("res : " + res);
					return res;
				}
			}
			
			if( w_json.has( "sokyuuif" )) {
				handleSokyuu(JsonUtil.getJsonObject(w_json, "sokyuuif"));
			}
			
			if( w_json.has( "usageDetailCodeif" )) {
				handleUsageCodeData(JsonUtil.getJsonObject(w_json, "usageDetailCodeif"));
			}
			
		} catch (Exception e) {
			// Catches any exception, including JSON and number format errors thrown by the
			// handlers, and records other. On the paths above, res holds a nonzero value only just
			// before a return, so this path returns 0 and the failure shows only in the stored
			// error code.
			LogUtil.e( e );
			//通信エラーコード（その他エラー）を設定
			new SystemInfoDao(cdbm).updateSystemInfo("GetCardUsageDetailServerErrorCode", "other");
		} finally {
			if (response != null) {
				response.close();
			}
		}

		return res;
	}

	
	
	/**
	 * 自動ログイン
	 */
	private int handleConfirmTicket(JSONObject json) {
		
		// Checks the codeisyif section. It returns 0 when the result is normal, an HTTP code when
		// httpResCd is not 200, and 310 or 320 when ErrorConfig asks for logout. An absent
		// httpResCd leaves the empty string, which makes Integer.parseInt below throw into the
		// caller's catch.
		String httpCode = "";
		if (json.has("httpResCd")){
			httpCode = JsonUtil.getString(json, "httpResCd");
		}
		
		if (!(httpCode.equals(String.valueOf(200)))) {
			// A reported 0 is stored as 998. The second check then sees 998, so this case returns
			// 998.
			if("0".equals(httpCode)){
				httpCode = "998";
			}
			new SystemInfoDao(cdbm).updateSystemInfo("GetCardUsageDetailServerErrorCode", httpCode);
			if("0".equals(httpCode)){
				return 200;
				
			} else {

				// 通信エラーコード HTTPレスポンスコード
				return Integer.parseInt(httpCode);
			}
		} else {
			String resultCode = "";
			if (json.has("resultCd")){
				resultCode = JsonUtil.getString(json, "resultCd");
			}
				
			// ErrorConfig is queried with kind 3 here, 2 in handleCardStatus, 5 in handleUsageData
			// and 0 for a missing usedHistory.
			ErrorInfo errorInfo = ErrorConfig.getErrorByType(3, resultCode);
			if (errorInfo.isNormal()) {
				// RefreshVTKTStatus=0を設定
				new SystemInfoDao(cdbm).updateSystemInfo("RefreshVTKTStatus", "0");
				return 0;
			}
			new SystemInfoDao(cdbm).updateSystemInfo("GetCardUsageDetailServerErrorCode", errorInfo.getErrorCode());
			int res = 0;
			
			// needLogout 1 returns 320 at once. needLogout 2 works in two steps kept in
			// RefreshVTKTStatus: the first such error sets the flag to 1 and returns 310, and the
			// next one clears it and returns 320. A normal result in between clears the flag. A
			// flag holding any other value leaves res at 0.
			if("1".equals(errorInfo.getNeedLogout())){
				res = 320;
				new SystemInfoDao(cdbm).updateSystemInfo("RefreshVTKTStatus", "0");
			}else if("2".equals(errorInfo.getNeedLogout())){
				String refreshVTKTStatus = new SystemInfoDao(cdbm).getSystemInfo("RefreshVTKTStatus");
				if(StrUtil.isEmpty(refreshVTKTStatus) || "0".equals(refreshVTKTStatus)){
					new SystemInfoDao(cdbm).updateSystemInfo("RefreshVTKTStatus", "1");
					res = 310;
				} else if("1".equals(refreshVTKTStatus)){
					new SystemInfoDao(cdbm).updateSystemInfo("RefreshVTKTStatus", "0");
					res = 320;
				}
			}else{
				// Any other needLogout value keeps the error code recorded but lets the chain go
				// on with 0.
				LogUtil.e("errorInfo.getNeedLogout() : " + errorInfo.getNeedLogout());
				new SystemInfoDao(cdbm).updateSystemInfo("RefreshVTKTStatus", "0");
				res = 0;
			}
			
			LogUtil.e("res : " + res);
			return res;
		}
	}
	
	/**
	 * Checks the biscuitif section like handleConfirmTicket, but with kind 2 and without the
	 * RefreshVTKTStatus flag. It returns 0 when normal, 320 when the error asks for logout, and
	 * otherwise 0 with the error code stored.
	 */
	private int handleCardStatus(JSONObject json) {

		String httpCode = "";
		if (json.has("httpResCd")){
			httpCode = JsonUtil.getString(json, "httpResCd");
		}
		
		if (!(httpCode.equals(String.valueOf(200)))) {
			new SystemInfoDao( cdbm ).updateSystemInfo( "GetCardUsageDetailServerErrorCode", httpCode );
			// Here a reported 0 is stored as 0 but returned as 200. An absent httpResCd again
			// makes parseInt throw.
			if("0".equals(httpCode)){
				return 200;
			}
			return Integer.parseInt(httpCode);
		} else {
			String resultCode = "";
			if (json.has("resultCd")){
				resultCode = JsonUtil.getString(json, "resultCd");
			}
				
			ErrorInfo errorInfo = ErrorConfig.getErrorByType(2, resultCode);
			
			if (errorInfo.isNormal()) {
				// On a normal result, LTTE00000 is written to the error code key, overwriting any
				// value stored by the codeisyif check.
				new SystemInfoDao( cdbm ).updateSystemInfo( "GetCardUsageDetailServerErrorCode", "LTTE00000" );
				return 0;
			}
			
			new SystemInfoDao( cdbm ).updateSystemInfo( "GetCardUsageDetailServerErrorCode", errorInfo.getErrorCode() );
			int res = 0;
			
			if("1".equals(errorInfo.getNeedLogout())){
				res = 320;
			}
			
			return res;
		}
	}
	
	/**
	 * Stores the usage summary from usageDetailif and, when present, the usedHistory rows. The
	 * entity is built before any status check, so every write carries the received fields, and
	 * only the three sums are forced to 0 on failure.
	 */
	private int handleUsageData(JSONObject json) {
		
		CardUsageInfoEntity entity = getCardUsageInfoEntity(json);
		
		String httpCode = "";
		if (json.has( "httpResCd" )){
			httpCode = JsonUtil.getString(json, "httpResCd" );
		}
		
		LogUtil.d("UsageDetailLogic httpCode=" + httpCode);
		
		int res = 0;
		
		// With no httpResCd the section is ignored and nothing is written, so the tables stay as
		// execute emptied them.
		if (TextUtils.isEmpty(httpCode)) {
			return 0;
			
		} else if (!(httpCode.equals(String.valueOf(200)))) {
			
			// 利用実績情報データに利用実績無しを設定 
			entity.setPreSumAmount( 0L );
			entity.setCreSumAmount( 0L );
			entity.setCommonSumAmount( 0L );

			// The zeroed summary is saved before the HTTP code is returned, so the stored sums
			// reflect the failure.
			new CardUsageInfoDao( cdbm ).refreshCardUsageInfo( entity );
			
			if("0".equals( httpCode ) ){
				return 200;
			} else {
				// 通信エラーコード HTTPレスポンスコード
				return Integer.parseInt(httpCode);
			}
		} else {
			String resultCode = "";
			if (!json.has( "httpResCd" )){
				
				// 利用実績情報データに利用実績無しを設定 
				entity.setPreSumAmount( 0L );
				entity.setCreSumAmount( 0L );
				entity.setCommonSumAmount( 0L );
			} else {
				resultCode = JsonUtil.getString(json,"resultCd" );
				LogUtil.d("UsageDetailLogic resultCode=" + resultCode);

				// An abnormal result code of kind 5 zeroes the sums and becomes the return value
				// through parseInt. A non-numeric result code throws into the caller's catch.
				ErrorInfo errorInfo = ErrorConfig.getErrorByType(5, resultCode);
				if (!errorInfo.isNormal()) {
					// 利用実績情報データに利用実績無しを設定 
					entity.setPreSumAmount( 0L );
					entity.setCreSumAmount( 0L );
					entity.setCommonSumAmount( 0L );
					res = Integer.parseInt(resultCode);
				}
			}
		}
		
		// Saved for normal and abnormal result codes alike; only the empty and non-200 httpResCd
		// cases returned earlier.
		new CardUsageInfoDao( cdbm ).refreshCardUsageInfo( entity );
			// 利用実績ヘッダ項目が含まれていれば、リフレッシュ 
		if (json.has( "usedHistory" )){
			new UsageDetailsDao( cdbm ).refreshCardUsageHistList( getUsageDetailList(json) );
		} else {
			
			String errorCode = "other" ;
			ErrorInfo errorInfo = ErrorConfig.getErrorByType(0, errorCode);

			if("1".equals(errorInfo.getNeedLogout())){
				res = 320;
			}
			
			LogUtil.d("res : " + res);
		}

		return res;
	}
	
	/**
	 * 速球情報の保存
	 */
	private void handleSokyuu(JSONObject json){
		try {
			// A results_returned of 0 clears all four types. A missing key gives null, which is
			// not 0, so the sokyuu items are processed.
			if(!"0".equals(json.has("results_returned") ? JsonUtil.getString(json, "results_returned") : null)){
				List<Sokyuu> sokyuuListA = new ArrayList<Sokyuu>();
				List<Sokyuu> sokyuuListB = new ArrayList<Sokyuu>();
				List<Sokyuu> sokyuuListC = new ArrayList<Sokyuu>();
				List<Sokyuu> sokyuuListD = new ArrayList<Sokyuu>();
				
				// sokyuu may be an array or a single object. A missing key throws JSONException
				// and the catch clears all four types. Items whose type matches none of the four
				// constants are dropped.
				Object sokyuuObj = json.get( "sokyuu" );
				Sokyuu sokyuu;
				if( sokyuuObj instanceof JSONArray ) {
					JSONArray sokyuuArray = (JSONArray) sokyuuObj;
					for( int i = 0; i < sokyuuArray.length(); i++ ) {
						sokyuu = parseSokyuu( sokyuuArray.getJSONObject(i) );
						if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST) {
							sokyuuListA.add(sokyuu);
						} else if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST_BUSINESS) {
							sokyuuListB.add(sokyuu);
						} else if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST_CATEGORY) {
							sokyuuListC.add(sokyuu);
						} else if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST_BRAND) {
							sokyuuListD.add(sokyuu);
						}
					}
					
				} else if( sokyuuObj instanceof JSONObject ) {
					sokyuu = parseSokyuu( (JSONObject) sokyuuObj );
					if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST) {
						sokyuuListA.add(sokyuu);
					} else if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST_BUSINESS) {
						sokyuuListB.add(sokyuu);
					} else if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST_CATEGORY) {
						sokyuuListC.add(sokyuu);
					} else if (sokyuu.getSpaceNo() == WalletConstants.SOKYUU_TYPE_USAGE_HIST_BRAND) {
						sokyuuListD.add(sokyuu);
					}
				}		
				
				// For each type, the closed ids are read before the type is deleted and passed to
				// saveSokyuuList with the new list. The new list is saved only if the delete did
				// not return -1.
				List<String> closedIdListA = new SokyuuDao( cdbm ).getClosedIdList(WalletConstants.SOKYUU_TYPE_USAGE_HIST);
				if( new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST) != -1 ) {
					new SokyuuDao( cdbm ).saveSokyuuList( sokyuuListA, closedIdListA );
				}
				
				List<String> closedIdListB = new SokyuuDao( cdbm ).getClosedIdList(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BUSINESS);
				if( new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BUSINESS) != -1 ) {
					new SokyuuDao( cdbm ).saveSokyuuList( sokyuuListB, closedIdListB );
				}
				
				List<String> closedIdListC = new SokyuuDao( cdbm ).getClosedIdList(WalletConstants.SOKYUU_TYPE_USAGE_HIST_CATEGORY);
				if( new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_CATEGORY) != -1 ) {
					new SokyuuDao( cdbm ).saveSokyuuList( sokyuuListC, closedIdListC );
				}
				
				List<String> closedIdListD = new SokyuuDao( cdbm ).getClosedIdList(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BRAND);
				if( new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BRAND) != -1 ) {
					new SokyuuDao( cdbm ).saveSokyuuList( sokyuuListD, closedIdListD );
				}

			}else{
				new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST);
				new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BUSINESS);
				new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_CATEGORY);
				new SokyuuDao( cdbm ).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BRAND);
			}
	
		} catch( JSONException e ){
			// Only JSONException is caught here. A NumberFormatException from parseSokyuu passes
			// to refreshCardUsageHist's catch after the finally runs.
			LogUtil.e(e);
			new SokyuuDao(cdbm).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST);
			new SokyuuDao(cdbm).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BUSINESS);
			new SokyuuDao(cdbm).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_CATEGORY);
			new SokyuuDao(cdbm).delete(WalletConstants.SOKYUU_TYPE_USAGE_HIST_BRAND);
		} finally {
			// Closes the shared DbManager on every path through this method.
			cdbm.closeDb();
		}
	}
	

	
	/**
	 * 速球パース
	 */
	private Sokyuu parseSokyuu( JSONObject json ) {
		// Copies only the keys present; absent ones keep the Sokyuu defaults. Numeric fields
		// arrive as strings and go through Integer.parseInt, which throws on a non-integer value.
		Sokyuu sokyuu = new Sokyuu();
		if (json.has( "sokyuu_id" )){
			sokyuu.setSokyuuId(JsonUtil.getString(json,  "sokyuu_id" ));
		}
		if (json.has( "sokyuu_type" )){
			sokyuu.setSpaceNo(Integer.parseInt(JsonUtil.getString( json, "sokyuu_type" )));
		}

		if (json.has( "sokyuu_text" )){
			sokyuu.setSokyuuText(JsonUtil.getString( json, "sokyuu_text" ));
		}
		if (json.has( "sokyuu_out_url" )){
			sokyuu.setSokyuuOutUrl(JsonUtil.getString( json, "sokyuu_out_url" ));
		}

		if (json.has( "erasable_flg" )){
			sokyuu.setErasableFlg(Integer.parseInt(JsonUtil.getString(json, "erasable_flg")));
		}
		if (json.has( "close_date" )){
			sokyuu.setCloseDate(JsonUtil.getString( json, "close_date" ));
		}
		if (json.has( "targeting_flg" )){
			sokyuu.setTargetingFlg(Integer.parseInt(JsonUtil.getString(json, "targeting_flg" )));
		}
		if (json.has( "brightness_border_red" )){
			sokyuu.setBrightnessBorderRed(Integer.parseInt(JsonUtil.getString(json, "brightness_border_red" )));
		}
		if (json.has( "brightness_border_green" )){
			sokyuu.setBrightnessBorderGreen(Integer.parseInt(JsonUtil.getString(json, "brightness_border_green" )));
		}
		if (json.has("brightness_border_blue")){
			sokyuu.setBrightnessBorderBlue(Integer.parseInt(JsonUtil.getString(json, "brightness_border_blue")));
		}
		if (json.has("brightness_bg_red")){
			sokyuu.setBrightnessBgRed(Integer.parseInt(JsonUtil.getString(json, "brightness_bg_red")));
		}
		if (json.has("brightness_bg_green")){
			sokyuu.setBrightnessBgGreen(Integer.parseInt(JsonUtil.getString(json, "brightness_bg_green")));
		}
		if (json.has("brightness_bg_blue")){
			sokyuu.setBrightnessBgBlue(Integer.parseInt(JsonUtil.getString(json, "brightness_bg_blue")));
		}
		if (json.has("brightness_font_red" )){
			sokyuu.setBrightnessFontRed(Integer.parseInt(JsonUtil.getString(json, "brightness_font_red" )));
		}
		if (json.has("brightness_font_green" )){
			sokyuu.setBrightnessFontGreen(Integer.parseInt(JsonUtil.getString(json, "brightness_font_green"  )));
		}
		if (json.has("brightness_font_blue" )){
			sokyuu.setBrightnessFontBlue(Integer.parseInt(JsonUtil.getString(json, "brightness_font_blue"  )));
		}
		if (json.has("permeability" )){
			// The value is multiplied by 255 and truncated by the int cast: 0.5 gives 127.5,
			// stored as 127, and 1.0 gives 255.
			sokyuu.setPermeability((int) ( Double.valueOf(Double.parseDouble(JsonUtil.getString(json, "permeability" )) )*255));
		}

		return sokyuu;
		
	}
	
	/**
	 * Replaces the category, business category and payment method code lists. All three tables are
	 * emptied first and refilled only if every delete returned a non-negative count. If one delete
	 * fails, the ones that succeeded stay empty.
	 */
	private void handleUsageCodeData(JSONObject json) {
				
		int ret1 = new PaymentMethodDao( cdbm ).delete();
		int ret2 = new BusinessCategoryDao( cdbm ).delete();
		int ret3 = new CategoryDao( cdbm ).delete();
		
		if( ret1 > -1 &&
				ret2 > -1 &&
				ret3 > -1 ) {
			// 各コードリフレッシュ

			List<Category> categoryList = getCategoryList(json);
			new CategoryDao( cdbm ).saveCategoryListFromWeb( categoryList );
			
			List<BusinessCategory> businessCategoryList = getBusinessCategoryList(json);
			new BusinessCategoryDao( cdbm ).saveBusinessCategoryListFromWeb( businessCategoryList );

			List<PaymentMethod> paymentList = getPaymentMethodList(json);
			new PaymentMethodDao( cdbm ).savePaymentMethodListFromWeb( paymentList );
		}		
			
	}
	
	/**
	 * Maps the usageDetailif fields onto a new entity; absent keys leave the entity's defaults.
	 * Amounts are read with JsonUtil.getLong, the rest as strings.
	 */
	private CardUsageInfoEntity getCardUsageInfoEntity( JSONObject json ) {
		CardUsageInfoEntity entity = new CardUsageInfoEntity();
		if (json.has( "preSumAmount" )){
			entity.setPreSumAmount(JsonUtil.getLong( json, "preSumAmount" ));
		}
		
		if (json.has( "preFinalGetDatetime" )){
			entity.setPreFinalGetDatetime(JsonUtil.getString(json,  "preFinalGetDatetime" ));
		}
		
		if (json.has( "creSumAmount" )){
			entity.setCreSumAmount(JsonUtil.getLong(json,  "creSumAmount" ));
		}
		
		if (json.has( "creFinalGetDatetime" )){
			entity.setCreFinalGetDatetime(JsonUtil.getString(json,  "creFinalGetDatetime" ));
		}
		
		if (json.has( "handSumAmount" )){
			entity.setHandSumAmount(JsonUtil.getLong(json,  "handSumAmount" ));
		}
		
		if (json.has( "creSelfSumAmount" )){
			entity.setCreSelfSumAmount(JsonUtil.getLong(json,  "creSelfSumAmount" ));
		}
		
		if (json.has( "commonSumAmount" )){
			entity.setCommonSumAmount(JsonUtil.getLong(json,  "commonSumAmount" ));
		}
		
		if (json.has( "commonSelfSumAmount" )){
			entity.setCommonSelfSumAmount(JsonUtil.getLong(json,  "commonSelfSumAmount" ));
		}
		
		if (json.has( "usedStartYearMonth" )){
			entity.setUsedStartYearMonth(JsonUtil.getString(json,  "usedStartYearMonth" ));
		}
		
		if (json.has( "changeablePayFlg" )){
			entity.setChangeablePayFlg(JsonUtil.getString(json,  "changeablePayFlg" ));
		}
		
		if (json.has( "reasonCd" )){
			entity.setReasonCd(JsonUtil.getString(json,  "reasonCd" ));
		}
		
		if (json.has( "esySumAmount" )){
			entity.setEsySumAmount(JsonUtil.getLong(json,  "esySumAmount" ));
		}
		
		if (json.has( "esyFinalGetDatetime" )){
			entity.setEsyFinalGetDatetime(JsonUtil.getString(json,  "esyFinalGetDatetime" ));
		}
		
		if (json.has( "qrFinalGetDatetime" )){
			entity.setQrFinalGetDatetime(JsonUtil.getString(json,  "qrFinalGetDatetime" ));
		}
		
		return entity;		
	}
	
	/**
	 * usedHistory may be an array or a single object; both give a list. A JSONException, such as
	 * an array element that is not an object, ends parsing and returns the items read so far.
	 */
	private List<UsageDetailsEntity> getUsageDetailList( JSONObject json ) {
		List<UsageDetailsEntity> usageDetailList = new ArrayList<UsageDetailsEntity>();
		UsageDetailsEntity entity;
		
		try {
			Object detailListObj =  json.get( "usedHistory" );
			if( detailListObj instanceof JSONArray ) {
				JSONArray detailArray = (JSONArray) detailListObj;
				for( int i = 0; i < detailArray.length(); i++ ) {
					entity = parseUsageDetail( detailArray.getJSONObject(i) );
					usageDetailList.add( entity );
				}
			} else if( detailListObj instanceof JSONObject ) {
				entity = parseUsageDetail( (JSONObject) detailListObj );
				usageDetailList.add( entity );
			}
		} catch( JSONException e ){
			LogUtil.e(e);
		}
		return usageDetailList;		
	}
	
	/**
	 * Fills the top-level fields first, then the fields of each optional nested block: prepaid,
	 * QR, credit, handmade and easy. An entry may carry several blocks, and each block sets only
	 * its own fields.
	 */
	private UsageDetailsEntity parseUsageDetail( JSONObject json ) {
		UsageDetailsEntity entity = new UsageDetailsEntity();
		if (json.has( "seqNo" )){
			entity.setSeqNo(JsonUtil.getString(json, "seqNo" ));
		}
		
		if (json.has( "usedDate" )){
			entity.setUsedDate(JsonUtil.getString(json, "usedDate" ));
		}
		
		if (json.has( "usedStoreName" )){
			entity.setUsedStoreName(JsonUtil.getString(json, "usedStoreName" ));
		}
		
		if (json.has( "usedAmount" )){
			entity.setUsedAmount(JsonUtil.getString(json, "usedAmount" ));
		}
		
		if (json.has( "cardType" )){
			entity.setCardType(JsonUtil.getString(json, "cardType" ));
		}
		
		if (json.has( "brandCd" )){
			entity.setBrandCd(JsonUtil.getString(json, "brandCd" ));
		}
		
		if (json.has( "brandName" )){
			entity.setBrandName(JsonUtil.getString(json, "brandName" ));
		}
		
		if (json.has( "businessCategoryId" )){
			entity.setBusinessCategoryId(JsonUtil.getString(json, "businessCategoryId" ));
		}
		
		if (json.has( "categoryCd" )){
			entity.setCategoryCd(JsonUtil.getString(json, "categoryCd" ));
		}
		
		if (json.has( "editableFlg" )){
			entity.setEditableFlg(JsonUtil.getString(json, "editableFlg" ));
		}
		
		if (json.has( "categoryEditableFlg" )){
			entity.setCategoryEditableFlg(JsonUtil.getString(json, "categoryEditableFlg" ));
		}
		
		if (json.has( "inOutType" )){
			// inOutType, money_transfer_flg, cpnApplyType and memberType are read as ints; every
			// other field, amounts included, is kept as a string.
			entity.setInOutType(JsonUtil.getInt(json, "inOutType" ));
		}		

		if (json.has( "detailInfoPrepaid" )){
			JSONObject detailPrepaid = JsonUtil.getJsonObject(json, "detailInfoPrepaid" );

			if (detailPrepaid.has( "history_date" )){
				entity.setHistoryDate(JsonUtil.getString(detailPrepaid, "history_date" ));
			}
			if (detailPrepaid.has( "process_name" )){
				entity.setProcessName(JsonUtil.getString(detailPrepaid, "process_name" ));
			}
			if (detailPrepaid.has( "money_transfer_flg" )){
				entity.setMoneyTransferFlg(JsonUtil.getInt( detailPrepaid, "money_transfer_flg" ));
			}
			if (detailPrepaid.has( "tel_no" )){
				entity.setTelNo(JsonUtil.getString(detailPrepaid, "tel_no" ));
			}
			if (detailPrepaid.has( "message" )){
				entity.setMessage(JsonUtil.getString(detailPrepaid, "message" ));
			}
		}
		
		if (json.has( "detailInfoQr" )){
			JSONObject detailQr = JsonUtil.getJsonObject(json, "detailInfoQr" );
			
			if (detailQr.has( "procTypeName" )){
				entity.setProcTypeName(JsonUtil.getString(detailQr, "procTypeName" ));
			}
			
			if (detailQr.has( "dscntAmt" )){
				entity.setDscntAmt(JsonUtil.getString(detailQr, "dscntAmt" ));
			}
			
			if (detailQr.has( "cpnId" )){
				entity.setCpnId(JsonUtil.getString(detailQr, "cpnId" ));
			}
			
			if (detailQr.has( "cpnApplyType" )){
				entity.setCpnApplyType(JsonUtil.getInt( detailQr, "cpnApplyType" ));
			}			
			
			if (detailQr.has( "procDtime" )){
				entity.setProcDtime(JsonUtil.getString(detailQr, "procDtime" ));
			}	
			
			if (detailQr.has( "voucherNo" )){
				entity.setVoucherNo(JsonUtil.getString(detailQr, "voucherNo" ));
			}	
			
			if (detailQr.has( "inqTo" )){
				entity.setInqTo(JsonUtil.getString(detailQr, "inqTo" ));
			}	
		}
		
		if (json.has( "detailInfoCredit" )){
			JSONObject cjson = JsonUtil.getJsonObject(json, "detailInfoCredit" );
			
			if (cjson.has( "detailType" )){
				entity.setDetailType(JsonUtil.getString(cjson, "detailType" ));
			}
			
			if (cjson.has( "paymentKbn" )){
				entity.setPaymentKbn(JsonUtil.getString(cjson, "paymentKbn" ));
			}
			
			if (cjson.has( "notes" )){
				entity.setNotes(JsonUtil.getString(cjson, "notes" ));
			}
			
			if (cjson.has( "branchNumber" )){
				entity.setBranchNumber(JsonUtil.getString(cjson, "branchNumber" ));
			}	
			
			if (cjson.has( "memberType" )){
				entity.setMemberType(JsonUtil.getInt( cjson, "memberType" ));
			}
			
			if (cjson.has( "revPayments" )){
				entity.setRevPayments(JsonUtil.getString(cjson, "revPayments" ));
			}
			
			if (cjson.has( "insPayments" )){
				entity.setInsPayments(JsonUtil.getString(cjson, "insPayments" ));
			}
		}
		
		if (json.has( "detailInfoHandmade" )){
			JSONObject handmade = JsonUtil.getJsonObject(json, "detailInfoHandmade" );
			
			if (handmade.has( "paymentMethod" )){
				entity.setPaymentMethod(JsonUtil.getString(handmade, "paymentMethod" ));
			}
		}
		
		if (json.has( "detailInfoEasy" )){
			JSONObject detailEasy = JsonUtil.getJsonObject(json, "detailInfoEasy" );
			
			if (detailEasy.has( "targetMonth" )){
				entity.setTargetMonth(JsonUtil.getString(detailEasy, "targetMonth" ));
			}
			
			if (detailEasy.has( "usePt" )){
				entity.setUsePt(JsonUtil.getString(detailEasy, "usePt" ));
			}
			
			// The JSON key is useAuidPT, with an uppercase PT, while the setter is setUseAuidPt.
			if (detailEasy.has( "useAuidPT" )){
				entity.setUseAuidPt(JsonUtil.getString(detailEasy, "useAuidPT" ));
			}
			
			if (detailEasy.has( "svcPayCmdtyType" )){
				entity.setSvcPayCmdtyType(JsonUtil.getString(detailEasy, "svcPayCmdtyType" ));
			}
			
			if (detailEasy.has( "paymntMethodCd" )){
				entity.setPaymntMethodCd(JsonUtil.getString(detailEasy, "paymntMethodCd" ));
			}

			if (detailEasy.has( "paymntMethodName" )){
				entity.setPaymntMethodName(JsonUtil.getString(detailEasy, "paymntMethodName" ));
			}
			
			if (detailEasy.has( "payInfoNo" )){
				entity.setPayInfoNo(JsonUtil.getString(detailEasy, "payInfoNo" ));
			}
			
		}

		return entity;		
	}	
	

	/**
	 * Reads category_list.category_info, which may be an array or one object. A missing
	 * category_info throws JSONException, and the list built so far, possibly empty, is returned.
	 */
	private List<Category> getCategoryList( JSONObject json ) {
		List<Category> categoryList = new ArrayList<Category>();
		Category category;

		try {
			JSONObject jsonObject = JsonUtil.getJsonObject(json, "category_list");
			Object listObj = jsonObject.get("category_info");
			
			if( listObj instanceof JSONArray ) {
				JSONArray array = (JSONArray) listObj;
				for( int i = 0; i < array.length(); i++ ) {
					category = parseCategory( array.getJSONObject(i) );
					categoryList.add( category );
				}
			} else if( listObj instanceof JSONObject ) {
				category = parseCategory( (JSONObject) listObj );
				categoryList.add( category );
			}
		} catch( JSONException e ){
			LogUtil.e(e);
		}

		return categoryList;
	}

	/**
	 * Same array-or-object handling as getCategoryList, for
	 * business_category_list.business_category_info.
	 */
	private List<BusinessCategory> getBusinessCategoryList( JSONObject json ) {
		List<BusinessCategory> businessCategoryList = new ArrayList<BusinessCategory>();
		BusinessCategory businessCategory;
		
		try {
			JSONObject jsonObject = JsonUtil.getJsonObject(json, "business_category_list");
			Object listObj = jsonObject.get("business_category_info");

			if( listObj instanceof JSONArray ) {
				JSONArray array = (JSONArray) listObj;
				for( int i = 0; i < array.length(); i++ ) {
					businessCategory = parseBusinessCategory( array.getJSONObject(i) );
					businessCategoryList.add( businessCategory );
				}
			} else if( listObj instanceof JSONObject ) {
				businessCategory = parseBusinessCategory( (JSONObject) listObj );
				businessCategoryList.add( businessCategory );
			}
		} catch( JSONException e ){
			LogUtil.e(e);
		}
		
		return businessCategoryList;
	}

	/**
	 * Same array-or-object handling as getCategoryList, for
	 * payment_method_list.payment_method_info.
	 */
	private List<PaymentMethod> getPaymentMethodList( JSONObject json ) {
		List<PaymentMethod> paymentMethodList = new ArrayList<PaymentMethod>();
		PaymentMethod paymentMethod;

		try {
			JSONObject jsonObject = JsonUtil.getJsonObject(json, "payment_method_list");
			Object listObj = jsonObject.get("payment_method_info");
						
			if( listObj instanceof JSONArray ) {
				JSONArray array = (JSONArray) listObj;
				for( int i = 0; i < array.length(); i++ ) {
					paymentMethod = parsePaymentMethod( array.getJSONObject(i) );
					paymentMethodList.add( paymentMethod );
				}
			} else if( listObj instanceof JSONObject ) {
				paymentMethod = parsePaymentMethod( (JSONObject) listObj );
				paymentMethodList.add( paymentMethod );
			}
		} catch( JSONException e ){
			LogUtil.e(e);
		}
		
		return paymentMethodList;
	}
	
	/**
	 * Only present keys are copied; the others keep the Category defaults.
	 */
	private Category parseCategory( JSONObject json ) {
		Category category = new Category();
		
		if (json.has( "category_cd" )){
			category.setCategoryCd(JsonUtil.getString(json, "category_cd" ));
		}
		if (json.has( "category_large_name" )){
			category.setCategoryLargeName(JsonUtil.getString( json, "category_large_name" ));
		}
		if (json.has( "category_small_name" )){
			category.setCategorySmallName(JsonUtil.getString( json, "category_small_name" ));
		}
		
		return category;
	}
	
	/**
	 * Only present keys are copied; the others keep the BusinessCategory defaults.
	 */
	private BusinessCategory parseBusinessCategory( JSONObject json ) {
		BusinessCategory businessCategory = new BusinessCategory();
		
		if (json.has( "business_category_id" )){
			businessCategory.setBusinessCategoryId(JsonUtil.getString( json, "business_category_id" ));
		}
		if (json.has( "business_category_name" )){
			businessCategory.setBusinessCategoryName(JsonUtil.getString( json, "business_category_name" ));
		}
		
		return businessCategory;
	}
	
	/**
	 * Only present keys are copied; the others keep the PaymentMethod defaults.
	 */
	private PaymentMethod parsePaymentMethod( JSONObject json ) {
		PaymentMethod paymentMethod = new PaymentMethod();
		
		if (json.has( "payment_method_cd" )){
			paymentMethod.setPaymentMethodCd(JsonUtil.getString( json, "payment_method_cd" ));
		}
		if (json.has( "payment_method_name" )){
			paymentMethod.setPaymentMethodName(JsonUtil.getString( json, "payment_method_name" ));
		}
		
		return paymentMethod;
	}
	
}
