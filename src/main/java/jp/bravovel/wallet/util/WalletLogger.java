/*
 * Static facade that sends screen views and click events to GoogleAnalyticsHelper and, when
 * allowed, to CxaHelper; most click events also log a Firebase event recording that the GA event
 * was sent. Two static values shape every call. mActivityFlg is set by initCxa and decides whether
 * CXA calls are made. userStatus is set by setUserStatus and is attached to GA hits. Until initCxa
 * has run with an Activity, CXA is skipped, and until setUserStatus has run, userStatus is null.
 * sendPushSettingOn1707 sends its summary events only while a stored preference flag is still
 * true, and it clears that flag before sending.
 */
package jp.bravovel.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.db.entity.GaSendParamEntity;
import jp.bravovel.wallet.enums.CustomDimension;
import jp.bravovel.wallet.enums.FirebaseEvents;
import jp.bravovel.wallet.enums.FirebaseParams;

/**
 * ログ出力系ユーティリティクラス
 */
public final class WalletLogger {

    /**
     * Set only by initCxa, to true when it was given an Activity. It is read through
     * shouldSendCxa, so every CXA send follows the latest initCxa call, and a later call with a
     * non-Activity Context turns CXA off again.
     */
    private static boolean mActivityFlg;
    /**
     * Custom-dimension value passed with GA screen views and events. It is public and mutable, is
     * normally assigned through setUserStatus, and is null before that.
     */
    public static String userStatus;

    private WalletLogger() {}

    /**
     * CXA is initialised only from an Activity; an application or service Context leaves CXA
     * uninitialised and disables all CXA sends.
     */
    public static void initCxa(final Context context) {
        if (context instanceof Activity) {
            mActivityFlg = true;
            CxaHelper.INSTANCE.initCxa((Activity)context);
        } else {
            mActivityFlg = false;
        }
    }

    /**
     * (GA)アストエラーダイアログ表示時のログ送信
     *
     * @param tokenName token名
     */
    public static void sendAstaErrorLog(String tokenName) {
        // The screen name embeds the token name, e.g. tokenName "abc" gives "astErrorDialog=abc".
        // No CXA or Firebase event is sent.
        String screenName = "astErrorDialog=" + tokenName;
        GoogleAnalyticsHelper.INSTANCE.sendScreenView(screenName, userStatus, null);
    }

    /**
     * (GA) 遷移先イベント用
     *
     * @param category 画面名
     * @param action 画面で取得できる遷移先情報
     */
    public static void sendEvent(final String category, final String action) {
        // The label is null and the value is fixed at 0; unlike the sendGaCxa variants, this
        // method has no CXA or Firebase side effects.
        GoogleAnalyticsHelper.INSTANCE.sendEvent(category, action, null, 0, userStatus);
    }

    /**
     * (CXA＆GA)遷移ログ送信
     *
     * @param screenName スクリーン名
     */
    public static void sendGaCxaDispLog(String screenName) {
        // GA is always sent; the CXA navigation is sent only after initCxa received an Activity.
        // The third GA argument stays null, the slot sendLoggingOutScreenView fills with a reason.
        GoogleAnalyticsHelper.INSTANCE.sendScreenView(screenName, userStatus, null);
        if (shouldSendCxa()) {
            CxaHelper.INSTANCE.sendNavigateCom(screenName);
        }
    }

    /**
     * (GA)遷移ログ送信
     *
     * @param screenName スクリーン名
     */
    public static void sendGaDispLog(final String screenName) {
        GoogleAnalyticsHelper.INSTANCE.sendScreenView(screenName, userStatus, null);
    }

    /**
     * (CXA＆GA)遷移ログ送信
     * ユーザディメンジョン対応
     *
     * @param screenName スクリーン名
     */
    public static void sendGaCxaDispLogWithCustomDimension(String screenName, Map<Integer, String> map) {
        // The custom-dimension map goes to GA unchanged; CXA receives only the screen name.
        GoogleAnalyticsHelper.INSTANCE.sendScreenViewWithCustomDimension(screenName, userStatus, map);
        if (shouldSendCxa()) {
            CxaHelper.INSTANCE.sendNavigateCom(screenName);
        }
    }

    /**
     * (CXA＆GA)遷移ログ送信：CATEGORY & ACTION
     *
     * @param category カテゴリ名
     * @param action アクション名
     */
    public static void sendGaCxaCategoryActionLog(String category, String action) {
        // Only this overload checks for null: if either argument is null, nothing is sent at all,
        // including Firebase. The label overloads send regardless.
        if (category != null && action != null) {
            sendEvent(category, action);
            if (shouldSendCxa()) {
               // CXA records only the action, never the category.
               CxaHelper.INSTANCE.sendButtonClickEventCom(action);
            }
            //Google Analyticsログが送られたことを、Firebaseにも送信する
            Map<String, String> params = new HashMap<>();
            // Category and action are copied under Firebase parameter names so the GA click can be
            // matched in Firebase; this overload has no label key.
            params.put(FirebaseParams.EVENT_CATEGORY.getParamName(), category);
            params.put(FirebaseParams.EVENT_ACTION.getParamName(), action);
            FirebaseAnalyticsHelper.INSTANCE.logEvents(FirebaseEvents.EXISTS_GA_CLICK.getEventName(), params);
        }
    }

    /**
     * (CXA＆GA)遷移ログ送信：CATEGORY & ACTION & LABEL
     *
     * @param category カテゴリ名
     * @param action アクション名
     * @param label ラベル名
     */
    public static void sendGaCxaCategoryActionLog(String category, String action, String label) {
        // A null label, as passed from WalletUtil's token-expiry path, is forwarded to GA and also
        // put into the Firebase map under the label key.
        GoogleAnalyticsHelper.INSTANCE.sendEvent(category, action, label, 0, userStatus);
        if (shouldSendCxa()) {
            CxaHelper.INSTANCE.sendButtonClickEventCom(action);
        }
        //Google Analyticsログが送られたことを、Firebaseにも送信する
        Map<String, String> params = new HashMap<>();
        params.put(FirebaseParams.EVENT_CATEGORY.getParamName(), category);
        params.put(FirebaseParams.EVENT_ACTION.getParamName(), action);
        params.put(FirebaseParams.EVENT_LABEL.getParamName(), label);
        FirebaseAnalyticsHelper.INSTANCE.logEvents(FirebaseEvents.EXISTS_GA_CLICK.getEventName(), params);
    }


    /**
     * (CXA＆GA)遷移ログ送信：CATEGORY & ACTION & LABEL & GaSendParamEntity
     *
     * @param category カテゴリ名
     * @param action アクション名
     * @param label ラベル名
     */
    public static void sendGaCxaCategoryActionLog(String category, String action, String label, GaSendParamEntity gaSendParamEntity) {
        // The GaSendParamEntity reaches GA only; Firebase receives the same three keys as in the
        // three-argument overload.
        GoogleAnalyticsHelper.INSTANCE.sendEvent(category, action, label, 0, gaSendParamEntity, userStatus);
        if (shouldSendCxa()) {
            CxaHelper.INSTANCE.sendButtonClickEventCom(action);
        }
        //Google Analyticsログが送られたことを、Firebaseにも送信する
        Map<String, String> params = new HashMap<>();
        params.put(FirebaseParams.EVENT_CATEGORY.getParamName(), category);
        params.put(FirebaseParams.EVENT_ACTION.getParamName(), action);
        params.put(FirebaseParams.EVENT_LABEL.getParamName(), label);
        FirebaseAnalyticsHelper.INSTANCE.logEvents(FirebaseEvents.EXISTS_GA_CLICK.getEventName(), params);
    }

    /**
     * (GA)遷移ログ送信：CATEGORY & ACTION & LABEL
     * ※アンケート用
     *
     * @param category カテゴリ名
     * @param action アクション名
     * @param label ラベル名
     */
    public static void sendGaCategoryActionLogForSurvey(String category, String action, String label) {
        // Same as the three-argument overload except that CXA is never called, whatever
        // mActivityFlg says.
        GoogleAnalyticsHelper.INSTANCE.sendEvent(category, action, label, 0, userStatus);
        //Google Analyticsログが送られたことを、Firebaseにも送信する
        Map<String, String> params = new HashMap<>();
        params.put(FirebaseParams.EVENT_CATEGORY.getParamName(), category);
        params.put(FirebaseParams.EVENT_ACTION.getParamName(), action);
        params.put(FirebaseParams.EVENT_LABEL.getParamName(), label);
        FirebaseAnalyticsHelper.INSTANCE.logEvents(FirebaseEvents.EXISTS_GA_CLICK.getEventName(), params);
    }

    /**
     * (CXA＆GA)遷移ログ送信：CATEGORY & ACTION & LABEL
     * ユーザディメンジョン対応
     *
     * @param category カテゴリ名
     * @param action アクション名
     * @param label ラベル名
     */
    public static void sendGaCxaCategoryActionLogWithCustomDimension(String category, String action, String label, Map<Integer, String> map) {
        // Unlike the other click overloads, this one logs no Firebase EXISTS_GA_CLICK event.
        GoogleAnalyticsHelper.INSTANCE.sendEventWithCustomDimension(category, action, label, userStatus, map);
        if (shouldSendCxa()) {
            CxaHelper.INSTANCE.sendButtonClickEventCom(action);
        }
    }

    /**
     * SparseArray > Gaカスタムディメンション
     */
    public static void sendPointCustomDimension(SparseArray<String> sparseArray){
        // Thin pass-throughs: neither userStatus nor CXA is involved.
        GoogleAnalyticsHelper.INSTANCE.sendPointCustomDimension(sparseArray);
    }

    /**
     * HashMap > Gaカスタムディメンション
     */
    public static void sendCampaignCustomDimension(HashMap<Integer, String> map){
        GoogleAnalyticsHelper.INSTANCE.sendCampaignCustomDimension(map);
    }

    /**
     * 1707案件
     * 初回のみ各種プッシュ設定をGAへ送信する
     */
    public static void sendPushSettingOn1707(Context context){
        // The flag defaults to true, so the first call sends. It is read and cleared under the
        // same literal key, and the two must match for the send to happen only once.
        if(PrefUtil.getSpValBoolean(context, "need_push_setting_send_to_ga_for_1707_at_once", true)) {

            //すぐにフラグをたてる
            PrefUtil.putSpValBoolean(context, "need_push_setting_send_to_ga_for_1707_at_once", false);

            //トグルの設定
            boolean pushReceive = PrefUtil.getSpValBoolean(context, "pushReceive", true);
            //通知形態の設定
            int pushStyle = PrefUtil.getSpValInt(context, "pushStyle", 0);
            //音の設定
            boolean pushSound = PrefUtil.getSpValBoolean(context, "pushSound", true);
            //バイブの設定
            boolean pushVibrate = PrefUtil.getSpValBoolean(context, "pushVibrate", true);
            //ポイントの設定
            boolean pushOptoutPoint =  PrefUtil.getSpValBoolean(context, "pushOptoutPoint", true);
            //キャンペーンの設定
            boolean pushOptoutCampaign =  PrefUtil.getSpValBoolean(context, "pushOptoutCampaign", true);
            //メンテナンスの設定
            boolean pushOptoutMaintenance =  PrefUtil.getSpValBoolean(context, "pushOptoutMaintenance", true);

            //通知内容OnOffのテキスト組み立て
            StringBuilder onText = new StringBuilder();
            // Enabled and disabled notification categories are collected separately, each joined
            // with "+".
            StringBuilder offText = new StringBuilder();

            //Onの場合の文言：ポイント+キャンペーン+メンテナンスON
            //Offの場合の文言：ポイント+キャンペーン+メンテナンスOFF
            if(pushOptoutPoint){
               onText.append("ポイント");
            }else{
               offText.append("ポイント");
            }

            if(pushOptoutCampaign){
                // A "+" is prepended only when the builder already holds text, so the first item
                // never starts with a separator.
                onText.append(TextUtils.isEmpty(onText.toString())? "" : "+").append("キャンペーン");
            }else{
                offText.append(TextUtils.isEmpty(offText.toString())? "" : "+").append("キャンペーン");
            }

            if(pushOptoutMaintenance){
                onText.append(TextUtils.isEmpty(onText.toString())? "" : "+").append("メンテナンス");
            }else{
                offText.append(TextUtils.isEmpty(offText.toString())? "" : "+").append("メンテナンス");
            }

            // The ON/OFF suffix is added only to a non-empty builder, so a group with no members
            // stays empty.
            onText.append(TextUtils.isEmpty(onText.toString())? "" : "ON");
            offText.append(TextUtils.isEmpty(offText.toString())? "" : "OFF");

            // Worked example: point on, campaign off, maintenance on gives onText "ポイント+メンテナンスON"
            // and offText "キャンペーンOFF", joined as "ポイント+メンテナンスON+キャンペーンOFF". If all are on, offText
            // is empty and no trailing "+" is added.
            StringBuilder settingText = new StringBuilder(onText).append(TextUtils.isEmpty(onText.toString()) || TextUtils.isEmpty(offText.toString())? "" : "+").append(offText);

            //GA送信
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationSwitch1707", pushReceive? "On" : "Off");
            // pushStyle 0 maps to "StatusBar"; any other stored value maps to "Dialog".
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationStyle1707", pushStyle == 0? "StatusBar" : "Dialog");
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationSound1707", pushSound? "On" : "Off");
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationVibration1707", pushVibrate? "On" : "Off");
            // Each of these five calls uses the three-argument overload, so each one also triggers
            // CXA (when enabled) and a Firebase event.
            WalletLogger.sendGaCxaCategoryActionLog("AnotherApp", "notificationSetting1707", settingText.toString());

            LogUtil.d("1707案件：各種設定送信 : %s", settingText.toString());

        }else{
            // The flag is already false, so only a debug line is written.
            LogUtil.d("1707案件：各種設定送信済み");
        }
    }

    /**
     * (GA)ログアウト前画面遷移ログ送信
     *
     * @param logoutScreenName ログアウト画面名
     * @param logoutReason ログアウト理由
     */
    public static void sendLoggingOutScreenView(String logoutScreenName, String logoutReason) {
        // The logout reason fills the third GA argument that other screen views leave null.
        GoogleAnalyticsHelper.INSTANCE.sendScreenView(logoutScreenName, userStatus, logoutReason);
        if (shouldSendCxa()) {
            CxaHelper.INSTANCE.sendNavigateCom(logoutScreenName);
        }
    }

    /**
     * CXAログ送信要否の判定
     *
     * @return CXAログを送信する場合はtrue、送信しない場合はfalse
     */
    private static boolean shouldSendCxa() {
        // The only condition is whether the last initCxa call received an Activity.
        return mActivityFlg;
    }

    /**
     * The linked marker is "UQ" when linked and otherwise empty. The mapping from status and
     * marker to the stored value lives in CustomDimension.Companion.getByStatus.
     */
    public static void setUserStatus(final String status, final boolean isLinked) {
        String linked = "";
        if (isLinked) {
            linked = "UQ";
        }
        WalletLogger.userStatus = CustomDimension.Companion.getByStatus(status, linked);
    }

    public static void setLogoutReason(final String reason) {
        // Uses the application instance rather than a caller Context, so the method can be called
        // from anywhere. The value is only written here and is not read back in this class.
        Context ctx = WalletApplication.getInstance();
        PrefUtil.putSpValStr(ctx, "logoutReason", reason);
    }
}
