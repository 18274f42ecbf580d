package jp.bravovel.wallet.opo;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.OpoDao;
import jp.bravovel.wallet.kpp.KPPService;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.Opo;
import jp.bravovel.wallet.ui.main.DeviceCredentialSchemeActivity;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;

/**
 * OPO/KPPプッシュ受信ジョブ<br/>
 * OpoKppMessagingService、OpoBroadcastReceiverが発行したジョブを受け、KPPの通知情報(PUSHINFO)は
 * KPPServiceへ渡し、OPOプッシュ(a:プッシュID b:タイトル c:本文 d:遷移先URL e:画像URL f:コンテンツフラグ
 * g:自由文 KPPSerialID)は保存して受信結果を報告し、設定に従い通知またはダイアログを表示する<br/>
 */
public class OpoService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters job) {
        final Bundle extras = job.getExtras();
        if (extras == null) {
            return false;
        }
        if (extras.containsKey("PUSHINFO")) {
            // KPPライブラリ要求: 通知情報の保存と表示はKPPServiceが行う
            startService(new Intent(this, KPPService.class).putExtras(extras));
            return false;
        }
        // DBと通信はワーカースレッドで行い、終わったらジョブを終える
        new Thread(new Runnable() {
            @Override
            public void run() {
                receiveOpoPush(extras);
                jobFinished(job, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    /**
     * OPOプッシュを保存し、受信結果を報告して表示する
     */
    private void receiveOpoPush(Bundle extras) {
        String pushId = extras.getString("a");
        if (pushId == null || pushId.isEmpty()) {
            LogUtil.d("OPO_PUSH終了理由：プッシュIDなし");
            return;
        }
        DbManager dbManager = new DbManager(this);
        Opo opo = Opo.newInstance();
        // 同じプッシュIDを受信済みの場合は二重に保存・表示しない
        if (new OpoDao(dbManager).getOpoById(opo, new String[]{pushId})) {
            LogUtil.d("OPO_PUSH終了理由：受信済み %s", pushId);
            return;
        }
        opo.setPushId(pushId);
        opo.setTitle(extras.getString("b"));
        opo.setText(extras.getString("c"));
        opo.setTransitionUrl(extras.getString("d"));
        opo.setImageUrl(extras.getString("e"));
        opo.setContentFlg("1".equals(extras.getString("f")) ? 1 : 0);
        opo.setFreeText(extras.getString("g"));
        opo.setKppSerialId(extras.getString("KPPSerialID"));
        opo.setReceiveDate(System.currentTimeMillis());
        new OpoDao(dbManager).saveOpoFromPush(opo);

        // OPOプッシュ結果報告(未送信分をまとめて送る)
        new Core(this, null, null, Action.SEND_OPO_PUSH_RESULT_REPORT).executeSync();

        if (!PrefUtil.getSpValBoolean(this, "pushReceive", false)) {
            LogUtil.d("OPO_PUSH終了理由：PUSH受信設定が有効ではない");
            return;
        }
        boolean sound = PrefUtil.getSpValBoolean(this, "pushSound", false);
        boolean vibration = PrefUtil.getSpValBoolean(this, "pushVibrate", false);
        // ダイアログ表示はホーム画面が最前面のときだけ。他アプリの上では通知バーに出す
        if (PrefUtil.getSpValInt(this, "pushStyle", -1) != 0 && isHomeOnTop()) {
            showOpoAlertDialog(opo, sound, vibration);
        } else {
            showNotification(opo, sound, vibration);
        }
    }

    private void showOpoAlertDialog(Opo opo, boolean sound, boolean vibration) {
        Intent intent = new Intent(this, OpoAlertDialog.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        putPushExtras(intent, opo);
        intent.putExtra("imageUrlFromPush", opo.getImageUrl());
        intent.putExtra("pushDialogSound", sound ? "on" : "off");
        intent.putExtra("pushDialogVibration", vibration ? "on" : "off");
        startActivity(intent);
    }

    private void showNotification(Opo opo, boolean sound, boolean vibration) {
        Intent intent = DeviceCredentialSchemeActivity.Companion.createIntent(this);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        putPushExtras(intent, opo);
        // 通知バーからの起動: SchemeActivityが既読にしてクリックスルーを報告する
        intent.putExtra(WalletConstants.TRANSITION_TYPE_FROM_PUSH_NOTIFICATION, true);
        PendingIntent contentIntent = PendingIntent.getActivity(this, opo.getPushId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int defaults = 0;
        if (sound) {
            defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if (vibration) {
            defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        android.app.Notification notification =
                new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(opo.getTitle())
                        .setContentText(opo.getText())
                        .setDefaults(defaults)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // プッシュIDごとに別の通知として表示する
        manager.notify(opo.getPushId().hashCode(), notification);
    }

    /** 通知タップ・ダイアログから遷移先画面へ渡す値 */
    private void putPushExtras(Intent intent, Opo opo) {
        intent.putExtra("NOTIFICATION_INDEX", opo.getPushId());
        intent.putExtra("infoOutUrlFromPush", opo.getTransitionUrl());
        intent.putExtra("notificationTitleFromPush", opo.getTitle());
        intent.putExtra("notificationTextFromPush", opo.getText());
    }

    /** 最前面のアクティビティがホームアプリか */
    @SuppressWarnings("deprecation")
    private boolean isHomeOnTop() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<String> homePackages = new ArrayList<>();
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, 0)) {
            homePackages.add(info.activityInfo.packageName);
        }
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && homePackages.contains(tasks.get(0).topActivity.getPackageName());
    }
}
