/*
 * Handles incoming FCM data messages from two sources and turns each accepted one into an
 * immediate OpoService job. Repro messages are recognised by the "repro" key. They are checked
 * against the Repro SDK and then recorded with it, so a duplicate delivery is dropped, and their
 * fields are mapped into OPO-style extras. Other messages go to the KPP library, and only a valid
 * OPO push has its JSON "extras" entry copied out. In both cases an Intent only carries the extras
 * to FirebaseJobDispatcher. A message that passes neither check schedules nothing.
 */
package jp.bravovel.wallet.opo;

import android.content.Intent;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.RemoteMessage;
import com.lanretix.android.ast.auIdLogin;
import com.lanretix.android.kpplib.KppLibValidatePushResponse;

import io.repro.android.Repro;

import java.util.Iterator;
import java.util.Map;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.util.AuIdLoginUtil;
import jp.bravovel.wallet.util.DateUtil;
import jp.bravovel.wallet.util.JsonUtil;
import jp.bravovel.wallet.util.KppUtil;
import jp.bravovel.wallet.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repro及びKPPのPush通知を受信するMessaging Service<br/>
 */
public class OpoKppMessagingService extends FirebaseInstanceIdServiceForKpp {
    /*
    Keys for Repro
     */
    private static final String REPRO_KEY_TITLE = "rpr_title";
    private static final String REPRO_KEY_BODY = "rpr_body";
    private static final String REPRO_KEY_PICTURE = "rpr_picture";
    private static final String REPRO_KEY_URL = "rpr_url";
    private static final String REPRO_KEY_ID = "repro";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Intent intent = null;
        Map<String, String> data = remoteMessage.getData();
        // The login state is read for every message but is only used by KPP validation.
        auIdLogin.ASTLoginState state = AuIdLoginUtil.getASTLoginState(this);
        Bundle bundleData = null;
        if (isReproPush(data)) {
            bundleData = getBundleData(data);
            // The check has to come before the mark. markPushNotificationReceived records this
            // message, so a later identical delivery returns here without scheduling a second job.
            if (Repro.isAlreadyReceivedPushNotification(this, bundleData)) {
                // 受信済みのPush通知のため終了する
                return;
            }
            // 重複Push回避のために、Push通知を受信したことをRepro SDKに通知
            Repro.markPushNotificationReceived(this, bundleData);
            intent = getReproPushIntent(remoteMessage);
        } else if (KppUtil.isValidKppLib(this)) {
            // validatePush may return null. Unless it is non-null, an OPO push and valid, intent
            // stays null and nothing is scheduled.
            KppLibValidatePushResponse response = KppUtil.validatePush(this, state, data);
            if (response != null && response.isOpoPush() && response.isValid()) {
                // 有効なOPO通知の場合
                intent = getOpoPushIntent(data);
            }
        } else {
            // KPPライブラリが利用不可の場合
            LogUtil.d("OPO_PUSH終了理由：KPPライブラリ利用不可");
        }

        if (intent != null) {
            // 生成したインテントをJobScheduler処理に投げる
            final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            // Only the extras of the built intent reach the job; its target class is not passed
            // on.
            final Job myJob = dispatcher.newJobBuilder()
                    .setService(OpoService.class)
                    .setExtras(intent.getExtras())
                    .setTag(getString(R.string.notification_job_dispatcher_tag))
                    .setTrigger(Trigger.NOW)
                    .build();
            dispatcher.mustSchedule(myJob);
        }
    }

    /**
     * Mapにある全データをBundleDataにコピー格納する
     * @param data FCMから取得したデータ
     * @return 変換済みデータ
     */
    private Bundle getBundleData(final Map<String, String> data) {
        // An empty Bundle, not null, is returned when data is null or empty, so the Repro calls
        // always receive a Bundle.
        Bundle bundleData = new Bundle();
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, String> entrySet : data.entrySet()) {
                bundleData.putString(entrySet.getKey(), entrySet.getValue());
            }
        }

        return bundleData;
    }

    /**
     * Repro以外のPush通知に関する処理<br/>
     * @param data FCMから取得したデータ
     * @return extrasの内容を格納したIntent
     */
    private Intent getOpoPushIntent(final Map<String, String> data) {
        Intent intent = new Intent(this, OpoService.class);
        try {
            // The "extras" entry is itself a JSON object string, and each of its keys is copied as
            // a string extra. On a JSONException the intent is still returned, holding whatever
            // keys were copied before the error.
            JSONObject jo = new JSONObject(data.get("extras"));
            Iterator<String> it = jo.keys();
            while (it.hasNext()) {
                String key = it.next();
                intent.putExtra(key, jo.getString(key));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return intent;
    }

    /**
     * Repro通知をOPO向け形式のIntentに変換する
     * @return OPO向け形式のIntent
     */
    private Intent getReproPushIntent(RemoteMessage message) {
        Intent intent = new Intent(this, OpoService.class);
        Map<String, String> messageData = message.getData();
        // Repro fields are written under single-letter extra keys. "f" is fixed to "0", and the
        // FCM message id is stored as KPPSerialID.
        intent.putExtra("a", getId(messageData));
        intent.putExtra("b", getTitle(messageData));
        intent.putExtra("g", getAppFreeAreaText(messageData));
        intent.putExtra("c", getBody(messageData));
        intent.putExtra("d", getUrl(messageData));
        intent.putExtra("e", getImgUrl(messageData));
        intent.putExtra("f", "0");
        intent.putExtra("KPPSerialID", message.getMessageId());
        return intent;
    }

    /**
     * @param data FCMから取得したデータ
     * @return [true=REPROから送信のPush通知である,false=非Repro送信Push通知]
     */
    boolean isReproPush(final Map<String, String> data) {
        // The presence of the "repro" key alone decides the source, whatever its value.
        return data.containsKey(REPRO_KEY_ID);
    }

    String getId(final Map<String, String> data) {
        if (data.containsKey(REPRO_KEY_ID)) {
            // For example, a "repro" value of "123" gives "REPRO_123".
            return "REPRO_" + data.get(REPRO_KEY_ID);
        }
        return "";
    }

    String getTitle(final Map<String, String> data) {
        if (data.containsKey(REPRO_KEY_TITLE)) {
            return data.get(REPRO_KEY_TITLE);
        }
        return "";
    }

    String getBody(final Map<String, String> data) {
        if (data.containsKey(REPRO_KEY_BODY)) {
            return data.get(REPRO_KEY_BODY);
        }
        return "";
    }

    /**
     * URL<br/>
     * URL,04,0のような形で設定されているため先頭要素を返す
     * @param data FCMから取得したデータ
     * @return url<br/>
     */
    String getUrl(final Map<String, String> data) {
        if (data.containsKey(REPRO_KEY_URL)) {
            // For "URL,04,0" this returns "URL". A value with no comma is returned whole.
            return data.get(REPRO_KEY_URL).split(",")[0];
        }
        return "";
    }

    /**
     * 画像URL
     * @param data FCMから取得したデータ
     * @return 画像のURL
     */
    String getImgUrl(final Map<String, String> data) {
        if (data.containsKey(REPRO_KEY_PICTURE)) {
            // rpr_picture holds a JSON object whose "url" member is the image address.
            JSONObject object = JsonUtil.toJsonObject(data.get(REPRO_KEY_PICTURE));
            return JsonUtil.getString(object, "url");
        }
        return "";
    }

    /**
     * OPO アプリ自由領域の引数
     * @param data FCMから取得したデータ
     * @return app free area args
     */
    String getAppFreeAreaText(final Map<String, String> data) {
        String urlInfo = "";
        if (data.containsKey(REPRO_KEY_URL)) {
            urlInfo = data.get(REPRO_KEY_URL);
        }

        StringBuilder appArgs = new StringBuilder();
        // The result always starts with the current time from DateUtil, followed by two
        // comma-separated fields.
        appArgs.append(DateUtil.getNow());
        if (isValidAppFreeArea(urlInfo)) {
            // pattern: URL,04,0
            appArgs.append(",");
            // For "URL,03,1" the result is the current time followed by ",03,1". A missing or
            // invalid value such as "URL,07,0" falls back to ",04,0".
            String[] pushUrlInfo = urlInfo.split(",");
            appArgs.append(pushUrlInfo[1]);
            appArgs.append(",");
            appArgs.append(pushUrlInfo[2]);
        } else {
            // pattern: time,04,0
            appArgs.append(",04");
            appArgs.append(",0");
        }
        return appArgs.toString();
    }

    /**
     * @param urlInfo URL,04,0
     * @return [true=適切な形式,false=不正形式]
     */
    private boolean isValidAppFreeArea(final String urlInfo) {
        // split drops trailing empty strings, so "URL,04," yields two elements and fails, and an
        // empty string yields one. The second field must be 01 to 06 and the third 0 or 1.
        String[] optionArray = urlInfo.split(",");
        return optionArray.length == 3
                && optionArray[1].matches("0[1-6]")
                && optionArray[2].matches("[01]");
    }
}
