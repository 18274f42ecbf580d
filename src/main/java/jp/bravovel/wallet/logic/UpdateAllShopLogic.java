/*
 * Fetches shop listings from the brandInfo web service and caches them on the device. execute
 * calls sendRequest to POST the request code, the login token when logged in, and the stored
 * location. sendRequest records the HTTP code and the X-API-Status header in two fields, and
 * execute checks those before parsing. setBrandInfoLists then fills a BrandInfoLists with nearby,
 * recommended and PR shop lists, each built by a list getter that hands every item to a parse
 * method. execute replaces the NearbyShop, Brand and PrShop tables and saves two intro image URLs
 * to preferences.
 */
package jp.bravovel.wallet.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.common.GlobalConfig;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.data.source.remote.api.ApiHelper;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.BrandDao;
import jp.bravovel.wallet.db.dao.NearbyShopDao;
import jp.bravovel.wallet.db.dao.PrShopDao;
import jp.bravovel.wallet.model.BaseParameter;
import jp.bravovel.wallet.model.BrandInfoLists;
import jp.bravovel.wallet.model.DealsStore;
import jp.bravovel.wallet.model.NearbyShop;
import jp.bravovel.wallet.model.PrShop;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.OkHttpUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logic class for acquiring the Near shop and Popular store information.<br>
 */

public class UpdateAllShopLogic {
    /**
     * HTTP status of the latest response, written by sendRequest and read by execute; it stays 0
     * on a fresh instance when no response arrives, which execute treats as failure.
     */
    private int mSwallowHttpResCd;
    /**
     * Value of the X-API-Status header, written only when that header is present; execute accepts
     * just two exact values here.
     */
    private String mSwallowApiStatus;
    /**
     * Context used to open the database and to read and write shared preferences.
     */
    private Context mContext;

    /**
     * コンストラクタ
     */

    public UpdateAllShopLogic(Context context) {
        this.mContext = context;
    }

    /**
     * @return BrandInfoLists
     */
    public BaseParameter execute() {
        // The result code starts at 0 and every failure path below sets it to 999. The object is
        // returned in both cases, so callers judge the outcome by the code alone.
        BrandInfoLists brandInfoLists = BrandInfoLists.newInstance();
        brandInfoLists.setResultCode(0);

        // This is a blocking network call, so execute must run off the main thread. On failure it
        // returns null, which fails the check below.
        String strResultJson = sendRequest();

        // ■レスポンスJSON解析
        if (TextUtils.isEmpty(strResultJson) || !(mSwallowHttpResCd == HttpURLConnection.HTTP_OK
                && ("LTTE00000".equals(mSwallowApiStatus)
                        || "000000".equals(mSwallowApiStatus)))) {
            // レスポンスステータスコードNG
            brandInfoLists.setResultCode(999);
            return brandInfoLists;
        }
        // The database is opened only after the response passes the checks. The finally block
        // closes it on every later path, including parse and database errors.
        DbManager dbManager = new DbManager(mContext);
        LogUtil.d("CMLAB_openDb");
        try {
            // JSONオブジェクトを生成
            JSONObject jsonObject = new JSONObject(strResultJson);
            // Fills the lists and the per-section status fields. A non-numeric httpResCd or flag
            // value makes Integer.parseInt throw NumberFormatException, which the catch below
            // turns into result code 999 before any table is touched.
            setBrandInfoLists(jsonObject, brandInfoLists);
            List<NearbyShop> nearbyShopList = brandInfoLists.getNearbyShopList();
            List<DealsStore> dealsStoreList = brandInfoLists.getDealsStoreList();
            List<PrShop> prShopList = brandInfoLists.getPrShopList();

            // 近くのお店の保存
            if (brandInfoLists.getNearbyShopHttpResCd() == HttpURLConnection.HTTP_OK
                    && "WAL000000".equals(brandInfoLists.getNearbyShopResultCd())) {
                // Nearby shops are replaced only when their own section reports 200 and the
                // accepted result code; otherwise the stored rows are kept. The delete runs first
                // so the table ends up holding exactly the new list, and a negative delete count
                // skips the save.
                int delCount = new NearbyShopDao(dbManager).delete();
                if (delCount > -1) {
                    LogUtil.d("DB_NearbyShopテーブル削除成功。[%d]件", delCount);
                    long count = new NearbyShopDao(dbManager).saveNearbyShopList(nearbyShopList);
                    if (count > -1) {
                        LogUtil.d("DB_NearbyShopテーブル保存成功。");
                    }
                }
            }
            // 人気のお店の保存
            if (brandInfoLists.getDealsStoreHttpResCd() == HttpURLConnection.HTTP_OK
                    && "WAL000000".equals(brandInfoLists.getDealsStoreResultCd())) {
                // Recommended shops are stored in the Brand table, under the same section-level
                // checks and delete-then-save order as nearby shops.
                int delCount = new BrandDao(dbManager).delete();
                if (delCount > -1) {
                    LogUtil.d("DB_Brandテーブル削除成功。[%d]件", delCount);
                    long count = new BrandDao(dbManager).saveBrandList(dealsStoreList);
                    if (count > -1) {
                        LogUtil.d("DB_Brandテーブル保存成功。");
                    }
                }
            }
            // PR条件店舗
            int delCount = new PrShopDao(dbManager).delete();
            if (delCount > -1) {
                LogUtil.d("DB_PrShopテーブル削除成功。[%d]件", delCount);
                long count = new PrShopDao(dbManager).savePrShopList(prShopList);
                if (count > -1) {
                    LogUtil.d("DB_PrShopテーブル保存成功。");
                }
            }

            // Both URLs are written after the tables on every accepted response, even when the
            // intro section was missing, so each preference takes whatever value was parsed.
            PrefUtil.putSpValStr(mContext, "introUsableShopImageUrl",
                    brandInfoLists.getIntroUsableShopImgUrl());
            PrefUtil.putSpValStr(mContext, "introEasyUsableShopImageUrl",
                    brandInfoLists.getIntroEasyUsableShopImgUrl());
        } catch (Exception e) {
            // Any exception, JSON, number-format or database alike, sets code 999. Tables already
            // replaced before the failure stay replaced.
            LogUtil.e(e);
            brandInfoLists.setResultCode(999);
            return brandInfoLists;
        } finally {
            dbManager.closeDb();
            LogUtil.d("CMLAB_closeDb");
        }
        return brandInfoLists;
    }

    /**
     * サーバーへリクエストを送信します.<br>
     *
     * @return 受信したレスポンスデータ
     */

    private String sendRequest() {
        try {
            // The body is form-encoded. The token, latitude and longitude are added only when
            // available, so the request can go out without any location.
            FormBody.Builder builder = new FormBody.Builder();

            builder.add("requestCode", WalletCommon.getRequestCode());

            if (CoreSupport.isLoggedStatus()) {
                String vtktStr = CoreSupport.getVTKT(0);
                builder.add("vtkt", vtktStr);
            }

            builder.add("outputType", "2");

            String latitude = PrefUtil.getSpValStr(mContext, "locationLatitude");
            if (!TextUtils.isEmpty(latitude)) {
                builder.add("latitude", latitude);
            }

            String longitude = PrefUtil.getSpValStr(mContext, "locationLongitude");
            if (!TextUtils.isEmpty(longitude)) {
                builder.add("longitude", longitude);
            }

            // Connection: close tells the server not to keep the connection open after this single
            // request.
            Request request = new Request.Builder()
                    .url(GlobalConfig.getWebServiceUrl("brandInfo"))
                    .addHeader("User-Agent", ApiHelper.INSTANCE.getUserAgent())
                    .addHeader("Connection", "close")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(builder.build())
                    .build();
            // The call runs through FirebasePerfOkHttpClient so that Firebase Performance
            // Monitoring records it. It blocks until a response arrives or an exception is thrown,
            // and the catch turns an exception into null.
            Call call = OkHttpUtil.getClient().newCall(request);

            // --- response
            Response response = FirebasePerfOkHttpClient.execute(call);
            mSwallowHttpResCd = response.code();
            LogUtil.d("input : HttpCode：" + mSwallowHttpResCd);
            // A non-200 response is closed here and null is returned. The field already holds the
            // code, so execute fails on either condition.
            if (mSwallowHttpResCd != HttpURLConnection.HTTP_OK) {
                LogUtil.e("input : HTTP statusCode : " + mSwallowHttpResCd);
                response.close();
                return null;
            }

            Headers responseHeaders = response.headers();
            // Headers are scanned in order and the scan stops at the first X-API-Status. The name
            // is compared with equals, so only that exact capitalisation matches. If the header is
            // absent, the status field keeps its previous value.
            for (int i = 0; i < responseHeaders.size(); i++) {

                String key = responseHeaders.name(i);
                String value = responseHeaders.value(i);
                LogUtil.d("input : response Key : " + key + " ,Value : " + value);

                if ("X-API-Status".equals(key)) {
                    mSwallowApiStatus = value;
                    LogUtil.d("input : API Status : " + value);

                    break;
                }
            }

            // string() reads the whole body into memory and closes the response.
            return response.body().string();

        } catch (Exception e) {

            // Network and I/O errors are logged and reported as null, which execute treats as
            // failure.
            LogUtil.e(e);
            return null;
        }
    }

    private void setBrandInfoLists(JSONObject jsonObject, BrandInfoLists brandInfoLists) {
        try {
            // Every section is optional. A list is parsed only when its section has resultCd, so a
            // section with httpResCd but no resultCd leaves its list unset.
            if (jsonObject.has("nearShopif")) {
                JSONObject nearShopJson = jsonObject.getJSONObject("nearShopif");
                if (nearShopJson.has("httpResCd")) {
                    brandInfoLists
                            .setNearbyShopHttpResCd(Integer.parseInt(nearShopJson.getString("httpResCd")));
                }

                if (nearShopJson.has("resultCd")) {
                    brandInfoLists.setNearbyShopResultCd(nearShopJson.getString("resultCd"));
                    brandInfoLists.setNearbyShopList(getNearShopList(nearShopJson));
                }
            }
            if (jsonObject.has("recommendedShopif")) {
                JSONObject dealsStoreJson = jsonObject.getJSONObject("recommendedShopif");
                if (dealsStoreJson.has("httpResCd")) {
                    brandInfoLists
                            .setDealsStoreHttpResCd(Integer.parseInt(dealsStoreJson.getString("httpResCd")));
                }
                if (dealsStoreJson.has("resultCd")) {
                    brandInfoLists.setDealsStoreResultCd(dealsStoreJson.getString("resultCd"));
                    brandInfoLists.setDealsStoreList(getRecommendedShopList(dealsStoreJson));
                }
            }
            // The PR section carries no status fields, so its list is parsed whenever the section
            // exists.
            if (jsonObject.has("prShopif")) {
                brandInfoLists.setPrShopList(getPrShopList(jsonObject.getJSONObject("prShopif")));
            }
            if (jsonObject.has("introUsableShop")) {
                JSONObject introShopJson = jsonObject.getJSONObject("introUsableShop");
                // The configured base path is joined to each image name as-is, with no separator
                // added. An empty image name leaves that URL unset.
                String path = GlobalConfig.getWebServiceUrl("getIntroUsableShopImgPath");
                if (introShopJson.has("introImg")) {
                    String introImg = introShopJson.getString("introImg");
                    if (!TextUtils.isEmpty(introImg)) {
                        brandInfoLists.setIntroUsableShopImgUrl(path
                                + introShopJson.getString("introImg"));
                    }
                }
                if (introShopJson.has("introKantanImg")) {
                    String introEasyImg = introShopJson.getString("introKantanImg");
                    if (!TextUtils.isEmpty(introEasyImg)) {
                        brandInfoLists.setIntroEasyUsableShopImgUrl(path
                                + introShopJson.getString("introKantanImg"));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends parsing at the section that failed. Sections handled earlier
            // keep their values, and execute still goes on to the database step.
            LogUtil.e(e);
        }
    }

    //近くのお店
    private List<NearbyShop> getNearShopList(JSONObject nearShopIf) {
        // shopData may be an array or a single object, and both shapes are handled. Display order
        // follows array position from 1; for example, three shops get orders 1, 2 and 3, and a
        // lone object gets 1.
        List<NearbyShop> nearbyShopList = new ArrayList<>();
        int displayOrder = 1;
        try {
            // 近くのお店リストを取得
            Object nearShop = null;
            if (nearShopIf.has("shopInfoList")) {
                JSONObject shopInfoList = nearShopIf.getJSONObject("shopInfoList");
                // get throws when shopData is missing, and the catch then returns an empty list. A
                // non-object array element also ends the loop, returning only the shops parsed
                // before it.
                nearShop = shopInfoList.get("shopData");
            }
            if (null != nearShop && nearShop instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) nearShop;
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    NearbyShop nearbyShop = parseNearShop(jsonObject, displayOrder);
                    nearbyShopList.add(nearbyShop);
                    displayOrder++;
                }
            } else if (null != nearShop && nearShop instanceof JSONObject) {
                displayOrder = 1;
                NearbyShop nearbyShop = parseNearShop((JSONObject) nearShop, displayOrder);
                nearbyShopList.add(nearbyShop);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return nearbyShopList;
    }

    //人気のお店
    private List<DealsStore> getRecommendedShopList(JSONObject dealsStoreIf) {
        // Uses the same two-shape handling and numbering as getNearShopList, reading
        // recommendedShopList.recommendedShopData.
        List<DealsStore> dealsStoreList = new ArrayList<>();
        int displayOrder = 1;
        try {
            // 人気のお店リストを取得
            Object recommendedShop = null;
            if (dealsStoreIf.has("recommendedShopList")) {
                JSONObject recommendedShopList = dealsStoreIf.getJSONObject("recommendedShopList");
                // A missing recommendedShopData throws here and yields an empty list. A bad
                // element partway through keeps only the stores parsed before it.
                recommendedShop = recommendedShopList.get("recommendedShopData");
            }
            if (null != recommendedShop && recommendedShop instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) recommendedShop;
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    DealsStore dealsStore = parseRecommendedShop(jsonObject, displayOrder);
                    dealsStoreList.add(dealsStore);
                    displayOrder++;
                }
            } else if (null != recommendedShop && recommendedShop instanceof JSONObject) {
                displayOrder = 1;
                DealsStore dealsStore = parseRecommendedShop((JSONObject) recommendedShop,
                        displayOrder);
                dealsStoreList.add(dealsStore);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return dealsStoreList;
    }

    //PR条件店舗
    private List<PrShop> getPrShopList(JSONObject prShopIf) {
        // Uses the same two-shape handling and numbering as the other list getters, reading
        // prShopList.prShopData.
        List<PrShop> prShopList = new ArrayList<>();
        int displayOrder = 1;
        try {
            // PR条件店舗リスト取得
            Object prShop = null;
            if (prShopIf.has("prShopList")) {
                JSONObject prShopObj = prShopIf.getJSONObject("prShopList");
                // A missing prShopData throws and yields an empty list. A failure partway through
                // returns the shops parsed so far, so the PrShop table may be saved with a partial
                // list.
                prShop = prShopObj.get("prShopData");
            }
            if (null != prShop && prShop instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) prShop;
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    PrShop shop = parsePrShop(jsonObject, displayOrder);
                    prShopList.add(shop);
                    displayOrder++;
                }
            } else if (null != prShop && prShop instanceof JSONObject) {
                displayOrder = 1;
                PrShop shop = parsePrShop((JSONObject) prShop, displayOrder);
                prShopList.add(shop);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return prShopList;
    }

    /**
     * Only keys present in the JSON are copied, so absent keys leave the model's defaults. The
     * flag fields go through Integer.parseInt, so an empty or non-numeric flag throws
     * NumberFormatException past the callers' JSONException handlers.
     */
    private NearbyShop parseNearShop(JSONObject json, int displayOrder) {
        NearbyShop shop = new NearbyShop();
        if (json.has("brandName")) {
            shop.setBrandName(JsonUtil.getString(json, "brandName"));
        }
        if (json.has("shopName")) {
            shop.setShopName(JsonUtil.getString(json, "shopName"));
        }
        if (json.has("bannerUrl")) {
            shop.setBannerUrl(JsonUtil.getString(json, "bannerUrl"));
        }
        if (json.has("contents")) {
            shop.setContents(JsonUtil.getString(json, "contents"));
        }
        if (json.has("smartpassAmenityFlg")) {
            shop.setSmartpassAmenityFlg(Integer.parseInt(JsonUtil.getString(json, "smartpassAmenityFlg")));
        }
        if (json.has("linkUrl")) {
            shop.setLinkUrl(JsonUtil.getString(json, "linkUrl"));
        }
        if (json.has("entryMsg")) {
            shop.setEntryMsg(JsonUtil.getString(json, "entryMsg"));
        }
        if (json.has("stampFlg")) {
            shop.setStampFlg(Integer.parseInt(JsonUtil.getString(json, "stampFlg")));
        }
        // Display order comes from the caller's position counter, not from the JSON.
        shop.setDisplayOrder(displayOrder);
        return shop;
    }

    /**
     * Maps the recommendedShop keys onto DealsStore setters. For example, recommendedShopTitle
     * goes to setBrandName and recommendedShopEntryMsg to setCloMessage. The flags are parsed as
     * integers, as in parseNearShop.
     */
    private DealsStore parseRecommendedShop(JSONObject json, int displayOrder) {
        DealsStore shop = new DealsStore();
        if (json.has("recommendedShopImageUrl")) {
            shop.setBrandImg(JsonUtil.getString(json, "recommendedShopImageUrl"));
        }
        if (json.has("recommendedShopPageUrl")) {
            shop.setBrandOutUrl(JsonUtil.getString(json, "recommendedShopPageUrl"));
        }
        if (json.has("recommendedShopTitle")) {
            shop.setBrandName(JsonUtil.getString(json, "recommendedShopTitle"));
        }
        if (json.has("recommendedShopContents")) {
            shop.setBrandText(JsonUtil.getString(json, "recommendedShopContents"));
        }
        if (json.has("recommendedShopSmartpassAmenityFlg")) {
            shop.setBrandSpAmenityFlg(Integer.parseInt(JsonUtil.getString(json, "recommendedShopSmartpassAmenityFlg")));
        }
        if (json.has("recommendedShopEntryMsg")) {
            shop.setCloMessage(JsonUtil.getString(json, "recommendedShopEntryMsg"));
        }
        if (json.has("recommendedShopStampFlg")) {
            shop.setBrandShopStampFlg(Integer.parseInt(JsonUtil.getString(json, "recommendedShopStampFlg")));
        }
        shop.setDisplayOrder(displayOrder);
        return shop;
    }

    /**
     * Copies present keys the same way as parseNearShop, plus submit_id and targeting_flg.
     * targeting_flg is parsed as an integer like the other flags, so a non-numeric value throws.
     */
    private PrShop parsePrShop(JSONObject json, int displayOrder) {
        PrShop shop = new PrShop();
        if (json.has("prShopImageUrl")) {
            shop.setPrShopImageUrl(JsonUtil.getString(json, "prShopImageUrl"));
        }
        if (json.has("prShopPageUrl")) {
            shop.setPrShopPageUrl(JsonUtil.getString(json, "prShopPageUrl"));
        }
        if (json.has("prShopTitle")) {
            shop.setPrShopTitle(JsonUtil.getString(json, "prShopTitle"));
        }
        if (json.has("prShopContents")) {
            shop.setPrShopContents(JsonUtil.getString(json, "prShopContents"));
        }
        if (json.has("prShopSmartpassAmenityFlg")) {
            shop.setPrShopSmartpassAmenityFlg(Integer.parseInt(JsonUtil.getString(json, "prShopSmartpassAmenityFlg")));
        }
        if (json.has("prShopEntryMsg")) {
            shop.setPrShopEntryMsg(JsonUtil.getString(json, "prShopEntryMsg"));
        }
        if (json.has("prShopStampFlg")) {
            shop.setPrShopStampFlg(Integer.parseInt(JsonUtil.getString(json, "prShopStampFlg")));
        }
        if (json.has("submit_id")) {
            shop.setSubmitId(JsonUtil.getString(json, "submit_id"));
        }
        if (json.has("targeting_flg")) {
            shop.setTargetingFlg(Integer.parseInt(JsonUtil.getString(json, "targeting_flg")));
        }
        shop.setDisplayOrder(displayOrder);
        return shop;
    }
}
