/*
 * Receives each refreshed FCM registration token and passes it to the Repro SDK, to the KPP SDK
 * through KppUtil, and to the WalletApplication instance, logging the first two.
 * OpoKppMessagingService extends this class, so one service handles both token refreshes and
 * incoming messages.
 */
package jp.bravovel.wallet.opo;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.repro.android.Repro;

import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.util.KppUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * KPP SDK用に利用。FCMのデバイストークン更新を受け取る。
 */
public class FirebaseInstanceIdServiceForKpp extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // ReproのPushRegIDを更新します。
        Repro.setPushRegistrationID(token);
        LogUtil.d("registerPushSetting [Repro] setPushRegistrationID deviceToken：%s", token);

        // KPP SDKに対してデバイストークンの登録
        KppUtil.setDeviceToken(this, token);
        LogUtil.d("registerPushSetting [KPP] setDeviceToken deviceToken：%s", token);

        WalletApplication.getInstance().setFcmDeviceToken(token);
    }
}
