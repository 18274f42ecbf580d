/*
 * Downloads the terms-of-use XML and returns an AgreementInfo holding the kiyaku_title and
 * kiyaku_text values, with result code 999 for HTTP or I/O errors and 100 when either item is
 * absent. execute picks the URL and HTTP method, then calls getItemFromXml once per item.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.model.AgreementInfo;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetAgreementContentsLogic {
    private Context mContext;

    public GetAgreementContentsLogic(Context context) {
        mContext = context;
    }

    public AgreementInfo execute() {
        AgreementInfo info = AgreementInfo.newInstance();
        int agType = PrefUtil.getSpValInt(mContext, "agreementType");
        Request.Builder builder = new Request.Builder();

        String xml;
        try {
            // agreementType 1 fetches from a URL in string resources without the extra headers;
            // any other value uses the web service URL with them.
            if (agType == 1) {
                builder.url(mContext.getString(R.string.id_sync_agreement_xml_url));
            } else {
                builder.url(GlobalConfig.getWebServiceUrl("getAgreeContents"))
                        .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                        .addHeader("Connection", "close")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded");
            }

            // 社番が存在する場合
            String emp = WalletCommon.getEmpNoForDebug(mContext);
            // A non-empty emp turns the request into a POST carrying a shaban form field;
            // otherwise it is a plain GET, even for the web service URL.
            if (!TextUtils.isEmpty(emp)) {
                // パラメータ
                FormBody.Builder form = new FormBody.Builder();
                form.add("shaban", emp);
                builder.post(form.build());
            } else {
                builder.get();
            }
            Request request = builder.build();
            Response response = FirebasePerfOkHttpClient.execute(OkHttpUtil.getClient().newCall(request));
            int httpCode = response.code();
            LogUtil.d("HttpCode：" + httpCode);
            if (httpCode != HttpURLConnection.HTTP_OK) {
                response.close();
                info.setResultCode(999);
                return info;
            }
            // レスポンスボディを文字列で取得
            xml = response.body().string();
            LogUtil.d("responseXml：" + xml);
        } catch (IOException e) {
            LogUtil.e(e);
            info.setResultCode(999);
            return info;
        }

        // An empty body makes getItemFromXml return "" for both items, which passes the null check
        // below, so the result is 0 with empty title and text.
        String title = getItemFromXml(xml, "kiyaku_title");
        String text = getItemFromXml(xml, "kiyaku_text");
        // Null means the tag was missing, the event after its start tag was not text, or the XML
        // could not be parsed.
        if (title == null || text == null) {
            info.setResultCode(100);
            info.setResultMessage("利用規約データがありません");
        } else {
            info.setTitle(title);
            info.setText(text);
            info.setResultCode(0);
            info.setResultMessage("利用規約データを正常に取得できました");
        }
        return info;
    }

    /**
     * Returns the text of the first element called name, "" when either argument is empty, and
     * null otherwise.
     */
    private static String getItemFromXml(String xml, String name) {
        if (StrUtil.isEmpty(xml) || StrUtil.isEmpty(name)) {
            return "";
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // next() is called only for a matching start tag; if the event after it is not
                // text, as with an empty element, the loop's own next() steps past it and the
                // search goes on.
                if (eventType == XmlPullParser.START_TAG &&
                        name.equals(parser.getName()) &&
                        parser.next() == XmlPullParser.TEXT) {
                    return parser.getText();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e(e);
        }
        return null;
    }
}
