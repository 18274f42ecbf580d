/*
 * Asks the "getVersionInfo" web service for the latest app version (and_no) and terms-of-use
 * version (kiyaku_no), then compares them with the installed version and the agreed terms version
 * stored in SystemInfoDao. It returns a VersionInfo holding numeric result codes and Japanese
 * messages. A failed request, a non-200 reply or a missing field marks the result with code 999.
 * Codes are then derived only from local data: the app counts as current, and the terms count as
 * agreed if any version is stored. A logged-out state overrides the agreement code to 3. The
 * database is opened for the comparison and closed in finally.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.core.util.AppVersionHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.data.source.remote.api.ApiRequestTag;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.VersionInfo;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * アップデート情報を確認するLogic .
 *
 */
public class CheckAppVersionLogic {
	private Context mContext;
	public CheckAppVersionLogic(Context context) {
		mContext = context;
	}
	public BaseParameter execute() {
		//サーバにバージョンをチェック
		final VersionInfo versionInfo = VersionInfo.newInstance();
		boolean isBlankParams = false;
		String newVersion = null;
		String newKiyakuNo = null;

		FormBody.Builder builder = new FormBody.Builder();
		// The debug employee number is sent as "shaban" only when it is non-empty. Otherwise the
		// POST body is an empty form.
		String empno = WalletCommon.getEmpNoForDebug(mContext);
		//empnoが設定されていれば
		if (!TextUtils.isEmpty(empno)) {
			//デバッグ用のempnoをリクエストの追加する
			builder.add("shaban", empno);
		}
		final String strUrl = GlobalConfig.getWebServiceUrl("getVersionInfo");
		final Request request = new Request.Builder()
				.url(strUrl)
				.addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
				.addHeader("Connection", "close")
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
				.post(builder.build())
				.tag(ApiRequestTag.VERSION)
				.build();
		String responseXml;
		try {
			Call call = OkHttpUtil.getClient().newCall(request);
			// The call runs synchronously through the Firebase performance wrapper, so execute()
			// blocks its calling thread until the reply or an IOException.
			Response response = FirebasePerfOkHttpClient.execute(call);

			int httpStatusCode = response.code();
			LogUtil.d("HttpCode：" + httpStatusCode);
			// Any status other than 200 closes the response unread and takes the fallback branch.
			if (httpStatusCode == HttpURLConnection.HTTP_OK) {
					responseXml = response.body().string();
					LogUtil.d("responseXml：" + responseXml);
					newVersion = getItemFromXml(responseXml, "and_no");
					newKiyakuNo = getItemFromXml(responseXml, "kiyaku_no");
					// Both values must be present. For example, a reply with and_no but no
					// kiyaku_no is treated like a failed request.
					if (StrUtil.isEmpty(newVersion) || StrUtil.isEmpty(newKiyakuNo)) {
						isBlankParams = true;
					}
			} else {
				response.close();
				isBlankParams = true;
			}
		} catch (IOException e) {
			LogUtil.e(e);
			// An IOException sets 999 here as well as in the fallback branch below.
			versionInfo.setResultCode(999);
			isBlankParams = true;
		}

		DbManager dbManager = new DbManager(mContext);
		LogUtil.d("CMLAB_openDb");
		try {
			SystemInfoDao systemInfoDao = new SystemInfoDao(dbManager);
			// The stored terms version goes into the message field, is read back on the next line,
			// and is later overwritten by the agreement message switch.
			versionInfo.setAgreementResultMessage(systemInfoDao.getSystemInfo("ApprovalAgreementVersion"));
			//dbから取得したバージョン　（利用規約のバージョン）
			String kiyakuNo = versionInfo.getAgreementResultMessage();
			// Only when both server values were read do the comparisons run; otherwise the local
			// fallback codes apply.
			if (!isBlankParams) {
				LogUtil.d("バージョンチェックのサーバ通信が成功しました");
				//アップデートの確認と判断
				versionInfo.setAppCheckResultCode(getUpdateStatus(AppVersionHelper.INSTANCE.getVersionName(), newVersion));
				//サーバから取得した新しいバージョンを設定する
				versionInfo.setAppVersion(newVersion);
				//利用規約の確認と判断
				versionInfo.setAgreementResultCode(getKiyaku(kiyakuNo, newKiyakuNo));
				//サーバから取得した新しい利用規約のバージョンを設定する
				versionInfo.setAgreementVersion(newKiyakuNo);
			} else {
				LogUtil.d("バージョンチェックのサーバ通信が失敗しました");
				// In the fallback, the app counts as up to date (2). The terms count as agreed (2)
				// when any version is stored, and not yet agreed (0) when none is.
				versionInfo.setResultCode(999);
				versionInfo.setAppCheckResultCode(2);
				if (kiyakuNo != null && !"".equals(kiyakuNo)) {
					//同意した利用規約のバージョンはnullではない場合、同意済みとする
					versionInfo.setAgreementResultCode(2);
				} else {
					//同意した利用規約のバージョンはnullの場合、利用規約に同意するように
					versionInfo.setAgreementResultCode(0);
				}
			}
			//認証成功の状態ではなく、判定は未ログインを使い
			if (!CoreSupport.isLoggedStatus()) {
					// Being logged out replaces whatever agreement code was computed above.
					versionInfo.setAgreementResultCode(3);
					LogUtil.d("未ログイン状態");
			}

			//比較結果のメッセージを取得
			switch (versionInfo.getAppCheckResultCode()) {
				// Codes 1 and 3 share the same update message. Code 0 matches no case and leaves
				// the app message unset.
				case 1:
					versionInfo.setAppCheckResultMessage("新しいバージョンがあります。\nアップデートしてご利用ください。");
					break;
				case 2:
					versionInfo.setAppCheckResultMessage("アプリバージョンが最新です");
					break;
				case 3:
					versionInfo.setAppCheckResultMessage("新しいバージョンがあります。\nアップデートしてご利用ください。");
					break;
				default:
			}
			// Every path above sets the agreement code to 0 through 3, so one of these cases
			// always replaces the stored version string with a message.
			switch (versionInfo.getAgreementResultCode()) {
				case 0:
					versionInfo.setAgreementResultMessage("利用規約にまだ同意されていません");
					break;

				case 1:
					versionInfo.setAgreementResultMessage("新しい利用規約に同意するようお願いいたします");
					break;

				case 2:
					versionInfo.setAgreementResultMessage("最新利用規約に同意しました");
					break;
				case 3:
					versionInfo.setAgreementResultMessage("未ログイン");
					break;
				default:
			}
		} finally {
			// The database closes even if a DAO call throws.
			dbManager.closeDb();
			LogUtil.d("CMLAB_closeDb");
		}

		return versionInfo;
	}
	/**
	 * アプリケーションアップデートを比較する .
	 *
	 * 判断する内容を以下の通り<br>
	 * 最新のバージョンではない：1<br>
	 * 最新のバージョンです：2<br>
	 * 最新のバージョンではない(三桁目のみ)：3<br>
	 * 判断ができない:0
	 *
	 * @param   appVersion アプリのバージョン
	 * @param   serverVersion サーバ側から取得したバージョン
	 * @return  int     ステータスコード
	 */
	private int getUpdateStatus(String appVersion, String serverVersion){
		// Worked examples: app "3.2.0-1456" against server "3.3.0" compares [3,2,0] with [3,3,0]
		// and returns 1. "3.2.0" against "3.2.1" returns 3. "3.2.0" against "3.2" returns 0
		// because the part counts differ.
		LogUtil.d("appVersion=" + appVersion + ", serverVersion=" + serverVersion);
		if (StrUtil.isEmpty(appVersion) || StrUtil.isEmpty(serverVersion)) {
			return 0;
		}
		//ver3.2.0-1456のようなバージョンが入っているなら”-"の前の内容から処理する
		String[] excludebranchNumber = appVersion.split("-");
		// Only the app version loses its "-" suffix; the server value is split as received.
		String[] app = excludebranchNumber[0].split("\\.");
		String[] server = serverVersion.split("\\.");
		//桁数が異なる場合は判断できない
		if (app.length != server.length) {
			return 0;
		}
		int[] appVer = {0, 0, 0};
		int[] serverVer = {0, 0, 0};
		try {
			// A non-numeric part, for example "3.x.0", makes the versions count as current (2).
			appVer[0] = Integer.parseInt(app[0]);
			appVer[1] = Integer.parseInt(app[1]);
			appVer[2] = Integer.parseInt(app[2]);
			serverVer[0] = Integer.parseInt(server[0]);
			serverVer[1] = Integer.parseInt(server[1]);
			serverVer[2] = Integer.parseInt(server[2]);
		} catch (NumberFormatException e) {
				//数値でない場合は最新のバージョンとして扱う
				return 2;
		}
		//アプリのバージョンがサーバ側よりかけ番号が小さい場合
		if (appVer[0] < serverVer[0]
				|| (appVer[0] == serverVer[0]
						&& appVer[1] < serverVer[1])) {
			// A newer major or minor version on the server returns 1. If the app's parts are equal
			// to or greater than the server's, the method falls through to 2.
			return 1;

		} else if (appVer[0] == serverVer[0]
				&& appVer[1] == serverVer[1]
						&& appVer[2] < serverVer[2]) {
			//アプリのバージョンがサーバ側よりあた番号が小さい場合
			return 3;
		}
		// それ以外の場合は最新のバージョンです
		return 2;
	}

	/**
	 * 利用規約の同意内容を比較する .
	 *
	 * 判断する内容を以下の通り<br>
	 * 利用規約にまだ同意されていません:0<br>
	 * 新しい利用規約に同意するようお願いいたします:1<br>
	 * 最新利用規約に同意しました:2
	 *
	 * @param   kiyakuVersion 利用規約のバージョン
	 * @param   serverVersion サーバ側から取得を利用規約バージョン
	 * @return  int     ステータスコード
	 */
	private int getKiyaku(String kiyakuVersion, String serverVersion) {
		// Worked examples: stored "1.0.0" against server "1.1.0" returns 1. Stored "1.2.0" against
		// server "1.1.5" returns 2. An empty value on either side returns 0.
		LogUtil.d("kiyakuVersion=" + kiyakuVersion + ", serverVersion=" + serverVersion);
		if (StrUtil.isEmpty(kiyakuVersion) || StrUtil.isEmpty(serverVersion)) {
			return 0;
		}
		//dbのバージョン　=サーバ側バージョン　最新利用規約のバージョンです
		if (kiyakuVersion.equals(serverVersion)) {
			return 2;
		}
		// Strings with fewer than three parts, or non-numeric parts, are caught below and count as
		// agreed (2).
		String[] k = kiyakuVersion.split("\\.");
		String[] s = serverVersion.split("\\.");

		int[] kiyakuVer = {0, 0, 0};
		int[] serverVer = {0, 0, 0};
		try {
			kiyakuVer[0] = Integer.parseInt(k[0]);
			kiyakuVer[1] = Integer.parseInt(k[1]);
			kiyakuVer[2] = Integer.parseInt(k[2]);
			serverVer[0] = Integer.parseInt(s[0]);
			serverVer[1] = Integer.parseInt(s[1]);
			serverVer[2] = Integer.parseInt(s[2]);
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return 2;
		}

		//dbに保存の利用規約バージョンがサーバ側よりかけ番号が大きい場合
		if (kiyakuVer[0] > serverVer[0]
				|| (kiyakuVer[0] == serverVer[0]
						&& kiyakuVer[1] > serverVer[1])) {
			// A stored version newer than the server's in major or minor counts as agreed.
			return 2;
		} else if (kiyakuVer[0] == serverVer[0]
				&& kiyakuVer[1] == serverVer[1]
						&& kiyakuVer[2] > serverVer[2]) {
			//dbに保存の利用規約バージョンがサーバ側よりあた番号が大きい場合
			return 2;
		}

		// Reached when the server version is higher in any compared part, so the user is asked to
		// agree again.
		return 1;
	}
    /**
     * XMLからデータを取得するメソット .
     *
     * @param xmlStr XMLサーバ側から返した内容
     * @param parameter   XMLタグ属性の名前
     */
	private static String getItemFromXml(String xmlStr, String parameter) {
		// Empty input gives "". No matching element, or a parse error, gives null, which the
		// caller's isEmpty check also treats as missing.
		if (StrUtil.isEmpty(xmlStr) || StrUtil.isEmpty(parameter)) {
			return "";
		}
		String value = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xmlStr));

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& parameter.equals(parser.getName())
						&& parser.next() == XmlPullParser.TEXT) {
					value = parser.getText();
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			LogUtil.e(e);
		} catch (IOException e) {
			LogUtil.e(e);
		}
		return value;
	}
}
