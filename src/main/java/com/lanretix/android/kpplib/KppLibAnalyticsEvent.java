/*
 * Builds one analytics event hit for the library, fills it and hands it to the analytics manager.
 * The constructor creates the event builder and stamps it with the action plus device and library
 * details. Callers then chain addParameter, addResponse, setState and setDropReason to collect
 * inputs and outputs in two JSON objects. One of the send methods sets the category and calls
 * send, which adds timestamps and a combined summary string, folds both JSON objects into one
 * dimension, and passes the builder on. If the analytics classes cannot be loaded, the constructor
 * throws NotSupportedException, and later calls only log the missing dependency.
 */
package com.lanretix.android.kpplib;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.HitBuilders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class KppLibAnalyticsEvent {
	private static final String TAG = "KppLibAnalyticsEvent";

    /**
     * カスタムディメンジョンとのマッピング
     */
    private enum CustomDimension {
        /**
         * Each number is the custom-dimension slot passed to setCustomDimension; getKeyName maps
         * the "&cd" keys of a built hit back to these names, so a new dimension needs an entry
         * here before its key can be shown by name.
         */
        SEND_TIME(1),                   // 送信時刻
        OS_VERSION(2),                  // 本体：OSバージョン
        MODEL_NAME(3),                  // 本体：機種名
        BUILD_NUMBER(4),                // 本体：ビルド番号
        KPPLIB_VERSION(5),              // KppLib：バージョン
        VALID_PUSH_PLATFORM_VERSION(6), // KppLib：プッシュ受信方式
        GMS_VERSION(7),                 // GMS:バージョン
        DEVICE_KEY_ID(8),               // KppLib:デバイスキーID
        USER_SERIAL_NUMBER(9),          // KppLib:ユーザーのシリアル番号
        DROP_REASON(10),                // KppLib:ドロップ理由
        STATE(11),                      // KppLib:状態
        INTERFACE_DATA(12),             // KppLib:インターフェース情報
        COMMON_ACTION(105),             // 集計用：カテゴリ・アクション・ラベルの組み合わせ
        BROWSER_APP_ID(106),            // ブラウザアプリID
        OCCURRENCE_DATE(110);           // 発生日付

        private final int mIndex;
        CustomDimension(int index){ mIndex = index; }
        int index(){return mIndex;}
        /**
         * Linear search over all constants; throws IllegalArgumentException when no constant has
         * the index, which getCdNameFromIndex turns into "Unknown".
         */
        static CustomDimension getByIndex(int index){
            for (CustomDimension dimension : values()) {
                if (dimension.index() == index) {
                    return dimension;
                }
            }
            throw new IllegalArgumentException();
        }
    }
    /**
     * カスタムメトリックとのマッピング
     */
    private enum CustomMetric{
        ACTION_NUM(101);

        private final int mIndex;
        CustomMetric(int index){ mIndex = index; }
        int index(){return mIndex;}
        /**
         * Same lookup as CustomDimension.getByIndex, for metric slots under the "&cm" key prefix.
         */
        static CustomMetric getByIndex(int index){
            for (CustomMetric metric : values()) {
                if (metric.index() == index) {
                    return metric;
                }
            }
            throw new IllegalArgumentException();
        }
    }

	// Category定数
	private static final String CATEGORY_IF_START = "IFStart";
	private static final String CATEGORY_IF_END = "IFEnd";
	private static final String CATEGORY_IF_RUN = "IFRun";
	// Category定数：プッシュ関連
	private static final String CATEGORY_PUSH_RECEIVED = "PushReceived";

	// Action定数：IFStart,IFEndイベント
	static final String IF_REGISTER_FOR_KPP = "registerForKpp";
	/**
	 * Package-visible so callers can pass these as the constructor's action.
	 */
	static final String IF_DID_REGISTER_FOR_KPP = "didRegisterForKpp";
	static final String IF_DID_FAIL_TO_REGISTER_FOR_KPP_WITH_ERROR = "didFailToRegisterForKppWithError";
	static final String IF_SHOULD_REGISTER_AUID_FOR_KPP = "shouldRegisterAuidForKpp";
	static final String IF_REGISTER_AUID_FOR_KPP = "registerAuidForKpp";
	static final String IF_VALIDATE_PUSH = "validatePush";
	// Action定数：IFRunイベント
	private static final String IF_START_ASYNC_PROVI = "startAsync_provi";
	private static final String IF_START_ASYNC_DEPROVI = "startAsync_deprovi";
	private static final String IF_NAME_START_ASYNC_UPDATE = "startAsync_update";
	private static final String IF_NAME_START_ASYNC_REPORTING = "startAsync_reporting";
	private static final String IF_NAME_START_ASYNC_UNKNOWN = "startAsync_unknown";
	private static final String IF_NAME_START_SYNC_PROVI = "startSync_provi";
	private static final String IF_NAME_START_SYNC_DEPROVI = "startSync_deprovi";
	private static final String IF_NAME_START_SYNC_UPDATE = "startSync_update";
	private static final String IF_NAME_START_SYNC_REPORTING = "startSync_reporting";
	private static final String IF_NAME_START_SYNC_UNKNOWN = "startSync_unknown";
	// Action定数：状態変更,プッシュ受信
	static final String IF_CHANGE_STATE = "changeState";
	static final String IF_PUSH_RECEIVED = "PushReceived";

	/**
	 * Name shown in the debug dump for a key that getKeyName cannot resolve.
	 */
	private static final String UNKNOWN = "Unknown";
	/** nullを表す文字列 */
	private static final String NULL_STRING = "null";

	/**
	 * Keys of the map returned by EventBuilder.build(); getFromEventBuilder and getKeyName read
	 * the built hit through them.
	 */
	private static final String KEY_EVENT_LABEL = "&el";
	private static final String KEY_EVENT_ACTION = "&ea";
	private static final String KEY_EVENT_CATEGORY = "&ec";
	private static final String KEY_EVENT_TYPE = "&t";
	/**
	 * Custom dimension and metric keys are this prefix followed by the slot number, for example
	 * "&cd11" for STATE.
	 */
	private static final String PREFIX_KEY_CD = "&cd";
	private static final String PREFIX_KEY_CM = "&cm";

	// ------------------------------------------------------------
	// Share 共通
	// ------------------------------------------------------------
    private final KppLibAnalyticsManager mManager;
    /**
     * Created lazily by getEventBuilder; every setter writes into this one builder, so one
     * instance describes one hit.
     */
    private HitBuilders.EventBuilder mEventBuilder;

    // -- IFStart,IFRun,IFEndイベントのログパラメータを設定
    private JSONObject mParameterObject;
    /**
     * Guards mParameterObject in both addParameter(String, ...) overloads, including its lazy
     * creation.
     */
    private final Object lockParameter = new Object();

    // -- IFRun,IFEndイベントのレスポンスデータを設定
    private JSONObject mResponseObject;
    /**
     * Guards mResponseObject in both addResponse(String, ...) overloads, the same way
     * lockParameter guards parameters.
     */
    private final Object lockResponse = new Object();

    /**
     * KppLibAnalyticsEventインスタンスの生成
     * @param context KPPライブラリのコンテキスト
     * @param action EventBuilderに登録するアクション
     * @throws KppLibAnalyticsManager.NotSupportedException 依存ライブラリが存在しない場合
     */
	KppLibAnalyticsEvent(Context context, String action) throws KppLibAnalyticsManager.NotSupportedException {
        // Taken before the try block; send later relies on this manager.
        mManager = KppLibAnalyticsManager.getInstance(context);

		// The first builder call inside this block is where a missing analytics library shows up
		// as NoClassDefFoundError.
		try {
            setAction(action);
            setCustomDimension(CustomDimension.OS_VERSION, KppLibUtils.getOsVersion());
            setCustomDimension(CustomDimension.MODEL_NAME, KppLibUtils.getModelName());
            setCustomDimension(CustomDimension.BUILD_NUMBER, Build.DISPLAY);
            setCustomDimension(CustomDimension.KPPLIB_VERSION, "1.3.0");
            // The int results are converted with the private toString overloads, because
            // setCustomDimension takes only strings.
            setCustomDimension(CustomDimension.VALID_PUSH_PLATFORM_VERSION, toString(KppLibUtils.getValidPushPlatformVersionWrapper(context)));
            setCustomDimension(CustomDimension.GMS_VERSION, KppLibUtils.getGooglePlayServicesVersion(context));
            setCustomDimension(CustomDimension.DEVICE_KEY_ID, KppLibUtils.getDeviceKeyIdForAnalytics(context));
            setCustomDimension(CustomDimension.USER_SERIAL_NUMBER, toString(KppLibUtils.getSerialNumberForUser(context)));
            setCustomDimension(CustomDimension.BROWSER_APP_ID, "KPPライブラリ(KppLib)_native");

			// Every hit counts as one action in the ACTION_NUM metric.
			setCustomMetric(CustomMetric.ACTION_NUM, 1);
		}catch(NoClassDefFoundError e){
			noDependencyMessage(e);
            // Turns the missing class into a checked exception, so callers can skip analytics
            // instead of crashing.
            throw new KppLibAnalyticsManager.NotSupportedException();
        }
	}

	/**
	 * Chooses the IFRun action name by request subclass; the first matching instanceof wins, and
	 * any other type, null included, gives "startAsync_unknown".
	 */
	static String getStartAsyncIndex(KppLibHttpRequest request){
		if(request instanceof KppLibHttpRequestProvi){
			return IF_START_ASYNC_PROVI;
		}
		if(request instanceof KppLibHttpRequestDeprovi){
			return IF_START_ASYNC_DEPROVI;
		}
		if(request instanceof KppLibHttpRequestUpdate){
			return IF_NAME_START_ASYNC_UPDATE;
		}
		if(request instanceof KppLibHttpRequestReporting){
			return IF_NAME_START_ASYNC_REPORTING;
		}
		return IF_NAME_START_ASYNC_UNKNOWN;
	}

	/**
	 * Same mapping as getStartAsyncIndex, but with the "startSync_" names.
	 */
	static String getStartSyncIndex(KppLibHttpRequest request){
		if(request instanceof KppLibHttpRequestProvi){
			return IF_NAME_START_SYNC_PROVI;
		}
		if(request instanceof KppLibHttpRequestDeprovi){
			return IF_NAME_START_SYNC_DEPROVI;
		}
		if(request instanceof KppLibHttpRequestUpdate){
			return IF_NAME_START_SYNC_UPDATE;
		}
		if(request instanceof KppLibHttpRequestReporting){
			return IF_NAME_START_SYNC_REPORTING;
		}
		return IF_NAME_START_SYNC_UNKNOWN;
	}

	private void noDependencyMessage(Throwable e){
		KppLibAnalyticsManager.noDependencyMessage(TAG, e);
	}

    /**
     * If the builder class cannot be loaded, the error is logged and the field is returned
     * unchanged.
     */
    private HitBuilders.EventBuilder getEventBuilder(){
        try {
            if(mEventBuilder == null) {
                mEventBuilder = new HitBuilders.EventBuilder();
            }
        }catch(NoClassDefFoundError e){
            noDependencyMessage(e);
        }
        return mEventBuilder;
    }

	/**
	 * Not synchronized itself; the addParameter overloads call it only while holding
	 * lockParameter.
	 */
	private JSONObject getParameterObject(){
		if(mParameterObject == null) {
			mParameterObject = new JSONObject();
		}
		return mParameterObject;
	}


	/**
	 * Called only under lockResponse, like getParameterObject under lockParameter.
	 */
	private JSONObject getResponseObject(){
		if(mResponseObject == null) {
			mResponseObject = new JSONObject();
		}
		return mResponseObject;
	}
	// ------------------------------------------------------------
	// EventBuilder
	// ------------------------------------------------------------
	private void setCustomDimension(CustomDimension dimension, String value){
        // A null value is sent as the text "null", not left out, so the dimension is always
        // present.
        getEventBuilder().setCustomDimension(dimension.index(), toStringIfNull(value));
	}

	private void setCustomMetric(CustomMetric metric, float value){
        getEventBuilder().setCustomMetric(metric.index(), value);
	}

	private void setCategory(String category){
        getEventBuilder().setCategory(category);
	}

	private void setAction(String action){
        // A null action or label is skipped, so the builder keeps whatever value it had before.
        if(action != null) {
            getEventBuilder().setAction(action);
        }
	}

	private void setLabel(String label){
        if(label != null) {
            getEventBuilder().setLabel(label);
        }
	}

	/**
	 * Each send method only chooses the category; the dimensions, parameters and responses must
	 * already be set, because send reads them at that moment.
	 */
	void sendInterfaceStart(){
		try {
			setCategory(CATEGORY_IF_START);
			send();
		}catch(NoClassDefFoundError e){
			noDependencyMessage(e);
		}
	}

	void sendInterfaceEnd(){
		try {
			setCategory(CATEGORY_IF_END);
			send();
		}catch(NoClassDefFoundError e){
			noDependencyMessage(e);
		}
	}

	void sendInterfaceRun(){
		try {
			setCategory(CATEGORY_IF_RUN);
			send();
		}catch(NoClassDefFoundError e){
			noDependencyMessage(e);
		}
	}


	void sendPushReceived(){
		try {
			setCategory(CATEGORY_PUSH_RECEIVED);
			send();
		} catch (NoClassDefFoundError e) {
			noDependencyMessage(e);
		}
	}

	/**
	 * Stores both states as one JSON text in the STATE dimension, using enum names; a null state
	 * becomes "null", for example {"ProviState":"null","LoginState":"null"}.
	 */
	KppLibAnalyticsEvent setState(KppLibState state, KppLibAuidLoginState loginState){
		try{
			JSONObject object = new JSONObject();
			object.put("ProviState", toStringIfNull(state));
			object.put("LoginState", toStringIfNull(loginState));
            setCustomDimension(CustomDimension.STATE, object.toString());
		}catch(JSONException e){
			KppLibLog.w(TAG, "setEventBase state failed.");
		}
		return this;
	}

	private void addParameter(String name, JSONObject object){
		synchronized (lockParameter){
			try{
                // A null object is stored as the string "null", so the key still appears in the
                // "in" data.
                getParameterObject().put(name, (object == null)? NULL_STRING:object);
			}catch(JSONException e){
				KppLibLog.w(TAG, "addParameter(String,JSONObject) failed.");
			}
		}
	}

	KppLibAnalyticsEvent addParameter(String name, String value){
		synchronized (lockParameter){
			try{
                // Values go into the shared "in" object, keyed by name; a repeated name replaces
                // the earlier value.
                getParameterObject().put(name, toStringIfNull(value));
			}catch(JSONException e){
				KppLibLog.w(TAG, "addParameter(String,String) failed.");
			}
		}
		return this;
	}

	/**
	 * ドロップ理由を設定する
	 * @param dropReason ドロップ理由
	 */
	KppLibAnalyticsEvent setDropReason(String dropReason) {
        setCustomDimension(CustomDimension.DROP_REASON, dropReason);
		return this;
	}

	/**
	 * Overload for enums: sends the constant's name() rather than its toString().
	 */
	private String toStringIfNull(Enum value){
		return (value == null)? NULL_STRING :value.name();
	}

	private String toString(int value){
		return String.valueOf(value);
	}

	private String toString(long value){
		return String.valueOf(value);
	}

	private String toString(boolean value){
		return String.valueOf(value);
	}

	/**
	 * Nests the interface parameters under "KppLibIfParam"; the retry counter is stored as text,
	 * so 3 becomes "3".
	 */
	KppLibAnalyticsEvent addParameter(KppLibIfParam param){
		try{
			JSONObject object = new JSONObject();
			object.put("getDeviceToken", toStringIfNull(param.getDeviceToken()));
			object.put("getAuIdToken", toStringIfNull(param.getAuIdToken()));
			object.put("getDeviceKeyId", toStringIfNull(param.getDeviceKeyId()));
			object.put("getAuIdLoginState", toStringIfNull(param.getAuIdLoginState()));
			object.put("getRetryCounter", toString(param.getRetryCounter()));
			addParameter("KppLibIfParam", object);
		}catch(JSONException e){
			KppLibLog.w(TAG, "addParameter(KppLibIfParam) failed.");
		}
		return this;
	}

	KppLibAnalyticsEvent addParameter(KppLibPushPayload param){
		try{
			// The payload's JSON text is parsed again into an object; text that fails to parse is
			// logged and nothing is added.
			addParameter("KppLibPushPayload", new JSONObject(param.toJsonText()));
		}catch(JSONException e){
			KppLibLog.w(TAG, "addParameter(KppLibPushPayload) failed.");
		}
		return this;
	}

	/**
	 * Adds flat "from" and "to" keys in the "in" object; both states must be non-null, because
	 * name() is called on each.
	 */
	KppLibAnalyticsEvent addParameter(KppLibState fromState, KppLibState toState){
        addParameter("from", fromState.name());
        addParameter("to", toState.name());
		return this;
	}

	/**
	 * Reporting requests are checked first and record only createPushResult; other
	 * KppLibHttpRequestForKpp requests add their own JSON; any other request adds nothing.
	 */
	KppLibAnalyticsEvent addParameter(KppLibHttpRequest request){
		if(request instanceof KppLibHttpRequestReporting){
			try{
				JSONObject object = new JSONObject();
				object.put("createPushResult", ((KppLibHttpRequestReporting)request).createPushResult());
				addParameter("KppLibHttpRequestReporting", object);
			}catch(JSONException e){
				KppLibLog.w(TAG, "addParameter(KppLibHttpRequest) failed.");
			}
		}else if(request instanceof KppLibHttpRequestForKpp){
			addParameter("KppLibHttpRequestForKpp", ((KppLibHttpRequestForKpp) request).toJSONObject());
		}
		return this;
	}

	/**
	 * Mirrors addParameter(String, String) for the "out" object.
	 */
	KppLibAnalyticsEvent addResponse(String name, String value){
		synchronized (lockResponse){
			try{
				getResponseObject().put(name, toStringIfNull(value));
			}catch(JSONException e){
				KppLibLog.w(TAG, "addResponse(Str,Str) failed.");
			}
		}
		return this;
	}

	private void addResponse(String name, JSONObject object){
		synchronized (lockResponse){
			try{
                // Unlike addParameter, the object is passed on as is, with no "null" substitution.
                getResponseObject().put(name, object);
			}catch(JSONException e){
				KppLibLog.w(TAG, "addResponse(Str,JSONObject) failed.");
			}
		}
	}

	KppLibAnalyticsEvent addResponse(KppLibResponse response){
		try{
			JSONObject object = new JSONObject();
			// Both values are put as they are, not turned into strings like the other response
			// overloads.
			object.put("getResponseCode", response.getResponseCode());
			object.put("getLibState", response.getLibState());
			addResponse("KppLibResponse", object);
		}catch(JSONException e){
			KppLibLog.w(TAG, "addResponse(KppLibResponse) failed.");
		}
		return this;
	}

	KppLibAnalyticsEvent addResponse(KppLibPushResult response){
		try{
			JSONObject object = new JSONObject();
			// The booleans are stored as "true" or "false" text, and the push time as decimal
			// text.
			object.put("isContentIdEmpty", toString(response.isContentIdEmpty()));
			object.put("isOpoPush", toString(response.isOpoPush()));
			object.put("isValidLoginState", toString(response.isValidLoginState()));
			object.put("isValidKppLibState", toString(response.isValidKppLibState()));
			object.put("isValidPushReceiveTime", toString(response.isValidPushReceiveTime()));
			object.put("isDuplicateMessage", toString(response.isDuplicateMessage()));
			object.put("getKppSerialId", toStringIfNull(response.getKppSerialId()));
			object.put("getPushTime", toString(response.getPushTime()));
			addResponse("KppLibPushResult", object);
		}catch(JSONException e){
			KppLibLog.w(TAG, "addResponse(KppLibPushResult) failed.");
		}
		return this;
	}

	/**
	 * The common HTTP fields are collected first, but the object is stored only for the KPP or OPO
	 * response subclasses; for any other subclass it is dropped.
	 */
	KppLibAnalyticsEvent addResponse(KppLibHttpResponse response){
		try{
			JSONObject object = new JSONObject();
			object.put("getHttpResponseCode", toString(response.getHttpResponseCode()));
			object.put("isSuccess", toString(response.isSuccess()));
			object.put("isSystemError", toString(response.isSystemError()));
			object.put("getSysErrorReason", toStringIfNull(response.getSysErrorReason()));
			if(response instanceof KppLibHttpResponseFromKpp){
				KppLibHttpResponseFromKpp.KppServerResponse res = ((KppLibHttpResponseFromKpp)response).getKppServerResponse();
				if(res != null){
					// The server response's toString() text is parsed back into nested JSON; a
					// null server response is recorded as "null".
					object.put("getKppServerResponse", new JSONObject(res.toString()));
				}else{
					object.put("getKppServerResponse", NULL_STRING);
				}
				addResponse("KppLibHttpResponseFromKpp", object);
			}else if(response instanceof KppLibHttpResponseFromOpo){
				KppLibHttpResponseFromOpo.OpoServerResponse res = ((KppLibHttpResponseFromOpo)response).getOpoServerResponse();
				if(res != null) {
					object.put("getOpoServerResponse", new JSONObject(res.toString()));
				}else{
					object.put("getOpoServerResponse", NULL_STRING);
				}
				addResponse("KppLibHttpResponseFromOpo", object);
			}
		}catch(JSONException e){
			KppLibLog.w(TAG, "addResponse(KppLibHttpResponse) failed.");
		}
		return this;
	}

	KppLibAnalyticsEvent addResponse(KppLibValidatePushResponse response){
		try{
			JSONObject object = new JSONObject();
			object.put("isValid", toString(response.isValid()));
			object.put("isOpoPush", toString(response.isOpoPush()));
			addResponse("KppLibValidatePushResponse", object);
		}catch(JSONException e){
			KppLibLog.w(TAG, "addResponse(KppLibValidatePushResponse) failed.");
		}
		return this;
	}

	/**
	 * Combines the two objects as {"in":{...},"out":{...}} in INTERFACE_DATA; a side with nothing
	 * added is left out, so a bare hit sends {}.
	 */
	private void setData(){
		try{
			JSONObject object = new JSONObject();
			if(mParameterObject != null){
				object.put("in", mParameterObject);
			}
			if(mResponseObject != null){
				object.put("out", mResponseObject);
			}
            setCustomDimension(CustomDimension.INTERFACE_DATA, object.toString());
		}catch(JSONException e){
			KppLibLog.w(TAG, "setData failed.");
		}
	}

	private void send(){
	    // One timestamp feeds both date dimensions, so they always name the same instant.
	    long timeMillis = System.currentTimeMillis();
	    setCustomDimension(CustomDimension.SEND_TIME,
				getDataFormat("yyyy/MM/dd HH:mm:ss.SSS").format(timeMillis));

        setCustomDimension(CustomDimension.OCCURRENCE_DATE,
                getDataFormat("yyyyMMddHHmmss").format(timeMillis));
        // Must come after the caller's setCategory, because the summary reads the category back
        // from the built hit.
        setCommonAction();

        // Runs last, so INTERFACE_DATA holds every parameter and response added up to this call.
        setData();
			dumpEventBuilder(mEventBuilder);
			mManager.send(mEventBuilder);
	}

    /**
     * CustomDimension:COMMON_ACTIONを設定
     */
    private void setCommonAction(){
        // Produces "【other】category|action|label"; a missing part is empty, for example
        // "【other】IFStart|validatePush|" when no label was set.
        String act = "【other】" +
                getCategory() + "|" +
                getAction() + "|" +
                getLabel();
        setCustomDimension(CustomDimension.COMMON_ACTION, act);
    }

	private String getLabel(){
		return getFromEventBuilder(KEY_EVENT_LABEL);
	}

	private String getAction(){
		return getFromEventBuilder(KEY_EVENT_ACTION);
	}

	private String getCategory(){
		return getFromEventBuilder(KEY_EVENT_CATEGORY);
	}

	/**
	 * Builds the whole hit map on each call just to read one key; a missing key gives an empty
	 * string, not null.
	 */
	private String getFromEventBuilder(String key){
		Map<String, String> map = mEventBuilder.build();
		if(map.containsKey(key)){
			return map.get(key);
		}
		return "";
	}

	/**
	 * Returns a new formatter on each call, because SimpleDateFormat is not thread-safe; times are
	 * always Asia/Tokyo, whatever the device's zone.
	 */
	private SimpleDateFormat getDataFormat(String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.JAPAN);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		return sdf;
	}

	private void dumpEventBuilder(HitBuilders.EventBuilder eventBuilder){
		// Runs only when LOG_SENSITIVE is set, because the dump holds every parameter and response
		// value.
		if (eventBuilder != null && KppLibConstants.LOG_SENSITIVE) {
			StringBuilder sb = new StringBuilder();
			sb.append("\n--<Content of EventBuilder>-------------------------------------------------------------");
			Map<String, String> map = mEventBuilder.build();
			List<String> keys = new ArrayList<>(map.keySet());
			// Sorted keys give a stable order, each line shown as key(NAME) : value.
			Collections.sort(keys);
			for (String key : keys) {
				sb.append("\n").append(key).append("(").append(getKeyName(key)).append(") : ").append(map.get(key));
			}
			sb.append("\n----------------------------------------------------------------------------------------");
			KppLibLog.d(TAG, sb.toString());
		}
	}

	/**
	 * Turns a hit key into a readable name: "&cd11" loses its prefix, leaving "11", which resolves
	 * to STATE; "&cm101" gives ACTION_NUM; an unmapped slot such as "&cd99" gives "Unknown".
	 */
	private String getKeyName(String key){
		switch(key) {
			case KEY_EVENT_TYPE:
				return "TYPE";
			case KEY_EVENT_CATEGORY:
				return "CATEGORY";
			case KEY_EVENT_ACTION:
				return "ACTION";
			case KEY_EVENT_LABEL:
				return "LABEL";
		}
		if(key.startsWith(PREFIX_KEY_CD)){
			return getCdNameFromIndex(key.substring(PREFIX_KEY_CD.length()));
		}
		if(key.startsWith(PREFIX_KEY_CM)){
			return getCmNameFromIndex(key.substring(PREFIX_KEY_CM.length()));
		}
		return UNKNOWN;
	}

	/**
	 * Returns "Unknown" both for non-numeric text and for a number that no CustomDimension uses.
	 */
	private String getCdNameFromIndex(String index){
		int val;
		try{
			val = Integer.parseInt(index);
		}catch(NumberFormatException e){
			return UNKNOWN;
		}
		try{
            return CustomDimension.getByIndex(val).name();
		}catch(IllegalArgumentException e){
			return UNKNOWN;
		}
	}

	/**
	 * Same as getCdNameFromIndex, resolved against CustomMetric.
	 */
	private String getCmNameFromIndex(String index){
		int val;
		try{
			val = Integer.parseInt(index);
		}catch(NumberFormatException e){
			return UNKNOWN;
		}
		try{
			return CustomMetric.getByIndex(val).name();
		}catch(IllegalArgumentException e){
			return UNKNOWN;
		}
	}

	/**
	 * String counterpart of the enum overload: null becomes "null", anything else passes through
	 * unchanged.
	 */
	private String toStringIfNull(String value){
		return (value == null)? NULL_STRING :value;
	}
}
