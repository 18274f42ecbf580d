/*
 * Posts the four form fields of the delivery request to the deliveryChirashi web service, parses
 * the JSON reply with Moshi into a DeliveryChirashiResponse, and sets its result code. The
 * constructor fixes the request fields once, either from the passed parameter or from defaults.
 * Any failure along the way ends in result code 999: a non-200 status, a body that does not parse,
 * an error object in the reply, or any exception. Only a parsed reply without an error object gets
 * 0.
 */
package jp.bravovel.wallet.logic;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.net.SocketTimeoutException;

import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.logic.param.ShufooDeliveryChirashiDataParam;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.RequestParameter;
import jp.bravovel.wallet.model.shufoo.DeliveryChirashiResponse;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ShufooDeliveryChirashiLogic {

	private ShufooDeliveryChirashiDataParam mParam;

	/**
	 * コンストラクタ
	 *
	 * @param parameter リクエストパラメータ
	 */
	public ShufooDeliveryChirashiLogic(RequestParameter parameter) {
		// Any other parameter type, including null, is ignored and replaced by fixed defaults with
		// an empty zipcode.
		if (parameter instanceof ShufooDeliveryChirashiDataParam) {
			mParam = (ShufooDeliveryChirashiDataParam) parameter;
		} else {
			mParam = new ShufooDeliveryChirashiDataParam.Builder()
					.setSiteId("96")
					.setZipcode("")
					.setResponseFormat("json")
					.setAllianceId("auwallet").build();
		}
	}

	/**
	 * 配信チラシ取得処理
	 *
	 * @return  結果パラメータ
	 */
	public BaseParameter execute() {
		return getDeliveryChirashi();
	}

	/**
	 * チラシ配信情報取得サービス接続処理
	 *
	 * @return 配信チラシレスポンス
	 */
	private DeliveryChirashiResponse getDeliveryChirashi() {

		DeliveryChirashiResponse ret = null;
		try {
			FormBody.Builder bodyBuilder = new FormBody.Builder();

			// siteId
			bodyBuilder.add("siteId", mParam.getSiteId());
			// zipcode
			bodyBuilder.add("zipcode", mParam.getZipcode());
			// responseFormat
			bodyBuilder.add("responseFormat", mParam.getResponseFormat());
			// allianceId
			bodyBuilder.add("allianceId", mParam.getAllianceId());

			Request request = new Request.Builder().url(GlobalConfig.getWebServiceUrl("deliveryChirashi"))
					.addHeader("Connection", "close")
					.addHeader("Content-Type", "application/x-www-form-urlencoded")
					.post(bodyBuilder.build()).build();

			// リクエスト
			Call call = OkHttpUtil.getClient().newCall(request);
			Response response = FirebasePerfOkHttpClient.execute(call);

			int httpCode = response.code();
			if (httpCode != 200) {
				response.close();
				ret = resultSystemError();
			} else {
				String responseBody = response.body().string();
				ret = parse(responseBody);
				// parse returns null for a malformed body, and Moshi can also return null for a
				// JSON null literal; both cases become 999.
				if (ret == null) {
					ret = resultSystemError();
				} else {
					// An error object in the reply sets 999, but the parsed data is still kept on
					// the returned response.
					if (ret.getDeliveryChirashiError() != null) {
						ret.setResultCode(999);
					} else {
						ret.setResultCode(0);
					}
				}
			}
		} catch (SocketTimeoutException e) {
			LogUtil.e(e);
			ret = resultSystemError();
		} catch (Exception e) {
			LogUtil.e(e);
			ret = resultSystemError();
		}
		return ret;
	}

	/**
	 * レスポンスを解析
	 *
	 * @param param レスポンスボディ
	 * @return 解析結果 (失敗時は null)
	 */
	private DeliveryChirashiResponse parse(String param) {
		LogUtil.d("parse:" + param);
		DeliveryChirashiResponse ret = null;

		try {
			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter adapter = moshi.adapter(DeliveryChirashiResponse.class);
			ret = (DeliveryChirashiResponse) adapter.fromJson(param);
		} catch (IOException e) {
			LogUtil.e(e);
			ret = null;
		}

		return ret;
	}

	/**
	 * 結果エラーパラメータを設定
	 *
	 * @param resultCode 結果コード
	 * @return エラーレスポンス
	 */
	private DeliveryChirashiResponse resultError(int resultCode) {
		// Both response fields are null, so callers can only rely on the result code.
		DeliveryChirashiResponse deliveryChirashiResponse = new DeliveryChirashiResponse(null, null);
		deliveryChirashiResponse.setResultCode(resultCode);
		return deliveryChirashiResponse;
	}

	/**
	 * システムエラーパラメータを設定
	 *
	 * @return システムエラーレスポンス
	 */
	private DeliveryChirashiResponse resultSystemError() {
		return resultError(999);
	}

}
