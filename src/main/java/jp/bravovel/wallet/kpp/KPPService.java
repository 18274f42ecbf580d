/*
 * Handles incoming push payloads: it reads the XML carried in the "PUSHINFO" extra, turns it into
 * Notification objects, stores them through InfoDao, and then alerts the user about the last one
 * in the list. onHandleIntent first converts the user's push preferences into
 * "on"/"off"/"statusBar"/"dialog" strings kept in fields. The display methods later read those
 * fields together with mNewPushNotification, so they only work after onHandleIntent has filled
 * them for the same intent. The alert is either a status-bar notification with a short screen
 * wake, or a KPPAlertDialog activity. Which one appears depends on the style preference and on
 * whether a home launcher is in front.
 */
package jp.bravovel.wallet.kpp;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.util.Xml;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.activity.WalletApplication;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.InfoDao;
import jp.bravovel.wallet.enums.SchemeType;
import jp.bravovel.wallet.model.Notification;
import jp.bravovel.wallet.model.NotificationList;
import jp.bravovel.wallet.ui.main.DeviceCredentialSchemeActivity;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;
import jp.bravovel.wallet.util.StrUtil;
import jp.bravovel.wallet.util.WalletLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * As an IntentService, it runs onHandleIntent on one worker thread, one intent at a time. The
 * setting fields are therefore rewritten for each intent and are not shared between concurrent
 * calls.
 */
public class KPPService extends IntentService {

    private Context mContext;
    private boolean mPushSettingsReceive;
    private int mPushSettingsStyle;
    private boolean mPushSettingsSound;
    private boolean mPushSettingsVibration;
    private String mSystemSettingsIfPush;
    private String mSystemSettingsStyle;
    private String mSystemSettingsSound;
    private String mSystemSettingsVibration;
    /**
     * After the save loop, this holds the last element of the parsed list.
     * getNoticeByBroadcastReceiver, showNotification, showKppAlertDialog and getIntent all read
     * from it.
     */
    private Notification mNewPushNotification;
    private List<String> keyList;
    public KPPService() {
        super("KPPService");
    }
    
    public final void onCreate() {
    	super.onCreate();
        // The service itself serves as the Context for preferences, the database and the
        // notification calls.
        mContext = this;
        //CXAログ送信のための初期化
        WalletLogger.initCxa(this);		
    	LogUtil.d("OPO_KPPService開始");   	
    }
    
	/**
	 * Passing the call to super is what queues the intent for onHandleIntent.
	 */
	public final int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);		
	}
    
	@Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no extras cannot carry PUSHINFO, so nothing is read, stored or shown.
        if (intent == null || intent.getExtras() == null) {
            return;
        }        
       
        //通知受信の設定値を取得
        mPushSettingsReceive = PrefUtil.getSpValBoolean(mContext, "pushReceive", false);
        // The preference defaults to false when it was never saved, so an unset receive setting
        // drops the push before anything is stored.
        if (mPushSettingsReceive == false) {
        	LogUtil.d("OPO_KPP_PUSH終了理由：PUSH受信設定が有効ではない");
        	return;
        }        
        //表示設定の設定値を取得
        mPushSettingsStyle = PrefUtil.getSpValInt(mContext, "pushStyle", -1);
        //通知音が出るかの設定値を取得
        mPushSettingsSound = PrefUtil.getSpValBoolean(mContext, "pushSound", false);
        //バイブレーションを利用するかの設定値を取得
        mPushSettingsVibration = PrefUtil.getSpValBoolean(mContext, "pushVibrate", false);

        //通知受信設定を文字列にマッピングする
        if (mPushSettingsReceive) {
            mSystemSettingsIfPush = "on";
        } else {
            mSystemSettingsIfPush = "off";
        }
        
        //表示設定を文字列にマッピングする
        if (mPushSettingsStyle == 0) {
            // Only a stored pushStyle of exactly 0 selects the status bar. The -1 default for a
            // missing preference, or any other value such as 1, maps to "dialog".
            mSystemSettingsStyle = "statusBar";
        } else {
            mSystemSettingsStyle = "dialog";
        }
        
        //通知音の設定を文字列にマッピングする
        if (mPushSettingsSound) {
            mSystemSettingsSound = "on";
        } else {
            mSystemSettingsSound = "off";
        }
        
        //バイブレーションの設定を文字列にマッピングする
        if (mPushSettingsVibration) {
            mSystemSettingsVibration = "on";
        } else {
            mSystemSettingsVibration = "off";
        }
        
        final String PUSHINFO = "PUSHINFO";
        String infoXml = intent.getExtras().getString(PUSHINFO);        //呼び出し元から渡されてきた通知情報(PUSHINFO)を取得している
        // Without a payload, the method returns before the application's push-starting flag is
        // set.
        if (infoXml == null) {
            return;
        }
        DbManager dbManager = new DbManager(mContext);
        // Malformed XML does not throw here; the parser returns whatever notifications it
        // completed, possibly none.
        NotificationList notificationList = getNotificationList(infoXml);
        // The -1 sentinel survives when the list is empty or every entry lacks info_text2. In that
        // case no alert is shown.
        long savedRowId = -1;
        for (Notification noti : notificationList.getNotifications()) {
        	mNewPushNotification = noti;
            // Entries with an empty info_text2 are neither saved nor counted toward savedRowId.
            if (StrUtil.isEmpty(mNewPushNotification.getInfoText2())) {
                continue;
            }
            InfoDao infoDao = new InfoDao(dbManager);
            // savedRowId keeps only the result of the most recent save call.
            savedRowId = infoDao.saveInfoList(notificationList, true);
        }
        
		//Push受信時データ受け渡し用のフラグをtrueにしておく
		((WalletApplication)getApplication()).setPushStarting(true);
		//UIによっての処理を表示させる（保存したお知らせのみ）
        if (savedRowId > -1) {
            // The alert describes mNewPushNotification, which is the last list element, even if
            // that element was skipped for an empty info_text2.
            getNoticeByBroadcastReceiver();
        }
    }
    
    public final void onDestroy() {
    	super.onDestroy();
    	LogUtil.d("OPO_KPPService終了");
    }

    /**
     * 受信したPUSHを表示するメソット .
     */
    private void getNoticeByBroadcastReceiver() {
        final String CONTENT_EQUALS_STRING = "on";

        // A result code other than 0 suppresses the alert, even though the data was already saved.
        if (mNewPushNotification != null && mNewPushNotification.getResultCode() == 0) {
            if (mSystemSettingsIfPush.contentEquals(CONTENT_EQUALS_STRING)) {
            	//CXAログ送信
            	WalletLogger.sendGaCxaDispLog("Push_Notification");
                // Home launcher in front with style "statusBar" gives a notification; launcher in
                // front with "dialog" gives the dialog activity. Any other foreground app, or a
                // failed check, always gives a notification.
                if (checkTopActivity()) {
                    if (mSystemSettingsStyle.contentEquals("statusBar")) {
                        showNotification(mContext);
                    } else {
                        showKppAlertDialog(mContext);
                    }
                } else {
                    showNotification(mContext);
                }
            }
        }
    }

    /**
     * 最前面のアクティビティがホームアプリかを判断するメソット .
     */
	private boolean checkTopActivity() {
		try {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			// Every activity that answers the HOME intent is collected by package name, so devices
			// with several launchers are all recognised.
			List<ResolveInfo> resolveList = this.getPackageManager().queryIntentActivities(startMain, 0);
			List<String> systemAppList = new ArrayList<String>();
			for (ResolveInfo systemInfo : resolveList) {
				systemAppList.add(systemInfo.activityInfo.applicationInfo.packageName);
			}

			// 上位Activityを取得して参照する.
			@SuppressWarnings("deprecation")
			String homePackage = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity
					.getPackageName();
			//ホーム画面に関係あるアクティビティかどうかを判断する
			return systemAppList.contains(homePackage);
		} catch (IndexOutOfBoundsException e) {
			// An empty running-task list makes get(0) throw here. The method then returns false,
			// which leads to a status-bar notification.
			LogUtil.e(e);
		}
		return false;
	}

    /**
     * アプリケーション外にPushを表示するメソット .
     */
	private void showNotification(Context context) {
        /* 通知をクリックしたときに取得するインテントを生成 */
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                getIntent(context), Intent.FLAG_ACTIVITY_NEW_TASK);
        // The title comes from a string resource and the body text from info_text1. Auto-cancel
        // removes the notification once it is tapped.
        android.app.Notification notification = new NotificationCompat.Builder(this)
				 .setSmallIcon(R.drawable.ic_stat_notify)
				 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
				          R.drawable.ic_stat_notify_large))
				 .setWhen(System.currentTimeMillis())
				 .setTicker(this.getText(R.string.new_push_title))
				 .setContentTitle(this.getText(R.string.decrease_notice_title))
				 .setContentText(mNewPushNotification.getInfoText1())
				 .setContentIntent(contentIntent)
				 .setAutoCancel(true).build();
        // Sound and vibration are OR'ed into the built notification's defaults, so each one
        // depends only on its own preference string.
        if (this.mSystemSettingsSound.contentEquals("on")) {
            notification.defaults |= android.app.Notification.DEFAULT_SOUND;
        }
        if (this.mSystemSettingsVibration.contentEquals("on")) {
            notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }

        // A fixed id is used, so each new push replaces the previous notification instead of
        // stacking.
        final int newPushId = R.string.app_name;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        /* 通知をステータスバーに表示 */
        mNotificationManager.notify(newPushId, notification);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        int wakeLockFlags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        PowerManager.WakeLock wl =
                pm.newWakeLock(wakeLockFlags, "NotificationDialog");
        // The lock is acquired with a 3000 ms timeout, so it releases itself.
        // ACQUIRE_CAUSES_WAKEUP turns the screen on dimly for that time.
        wl.acquire(3000);
    }

    /**
     * アプリケーション内にKPPのダイアログを表示するメソット .
     */
	private void showKppAlertDialog(Context context) {
        Intent intent = new Intent(context, KPPAlertDialog.class);
        intent.setAction("android.intent.action.VIEW");

        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK replaces
        // whatever task the dialog activity had.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notificationTitleFromPush", mNewPushNotification.getInfoText1());
        intent.putExtra("NOTIFICATION_INDEX", mNewPushNotification.getInfoID());

        // The URL goes through the same getUrl mapping as the notification tap, so both paths open
        // the same destination.
        String infoOutUrl = getUrl(mNewPushNotification.getInfoOutUrl());
        intent.putExtra("infoOutUrlFromPush", infoOutUrl);

        // The dialog gets the sound and vibration settings as extras and is left to apply them
        // itself.
        if (this.mSystemSettingsSound.contentEquals("on")) {
            intent.putExtra("pushDialogSound", "on");
        } else {
            intent.putExtra("pushDialogSound", "off");
        }
        if (this.mSystemSettingsVibration.contentEquals("on")) {
            intent.putExtra("pushDialogVibration", "on");
        } else {
            intent.putExtra("pushDialogVibration", "off");
        }
        context.startActivity(intent);
    }
    private String getUrl(String infoOut) {
        String infoOutUrl;
        // For example, a plain web link that SchemeType does not recognise as a login scheme
        // becomes the detail-screen scheme URL. A recognised scheme is passed on unchanged.
        if (SchemeType.getLoginScheme(infoOut) == SchemeType.NOT_SCHEME) {
            /* スキームではない時は詳細画面のURL */
            infoOutUrl = SchemeType.DETAIL.getSchemeUrl();
        } else {
            infoOutUrl = infoOut;
        }
        return infoOutUrl;
    }
    /**
     * 通知タップ時に起動するインテントを生成するメソット .
     */
    private Intent getIntent(Context context) {
        String infoOutUrl = this.getUrl(mNewPushNotification.getInfoOutUrl());
        String noticeId = mNewPushNotification.getInfoID();
        String title = mNewPushNotification.getInfoText1();

        // The intent uses the same three extra keys as showKppAlertDialog, so the target screen
        // reads both push paths the same way.
        Intent intent = DeviceCredentialSchemeActivity.Companion.createIntent(context);
        intent.setAction(Intent.ACTION_VIEW);

        intent.putExtra("infoOutUrlFromPush", infoOutUrl);
        intent.putExtra("NOTIFICATION_INDEX", noticeId);
        intent.putExtra("notificationTitleFromPush", title);

        //NewTask,ClearTopのフラグでActivity起動
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }



	
	/* pushで受信したXMLよりデータを取得する */
	public static NotificationList getNotificationList(String xmlStr) {
        // It is static and uses no service fields, so it can parse a payload outside a running
        // service.
        NotificationList notificationList = NotificationList.newInstance();
        List<Notification> notifications = new ArrayList<Notification>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlStr));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only <info> start tags create a Notification; elements outside an <info> block
                // are skipped. Each new entry is marked unread before its children are read.
                if (eventType == XmlPullParser.START_TAG && "info".equals(parser.getName())) {
                    Notification notification = Notification.newInstance();
                    // 受信したお知らせは未読(新着)
                    notification.setNewFlg(true);
                    //infoの終了タグまで子要素を読み取る
                    while (eventType != XmlPullParser.END_TAG || !"info".equals(parser.getName())) {
                        if (eventType == XmlPullParser.START_TAG) {
                            if ("info_out_url".equals(parser.getName())) {
                                // next() must land on TEXT. An empty element yields END_TAG
                                // instead, so the field is left unset.
                                if (parser.next() == XmlPullParser.TEXT) {
                                    notification.setInfoOutUrl(parser.getText());
                                }
                            } else if ("info_text1".equals(parser.getName())) {
                                if (parser.next() == XmlPullParser.TEXT) {
                                    notification.setInfoText1(parser.getText());
                                }
                            } else if ("info_text2".equals(parser.getName())) {
                                if (parser.next() == XmlPullParser.TEXT) {
                                    notification.setInfoText2(parser.getText());
                                }
                            } else if ("info_popup".equals(parser.getName())) {
                                if (parser.next() == XmlPullParser.TEXT) {
                                    try {
                                        // A non-numeric info_popup is stored as 0, for example
                                        // "yes" becomes 0.
                                        notification.setInfoPopup(Integer.parseInt(parser.getText()));
                                    } catch (NumberFormatException nfe) {
                                        notification.setInfoPopup(0);
                                        LogUtil.d("info_popupの取得失敗 info_popup=" + parser.getText());
                                    }
                                }
                            } else if ("targeting_flg".equals(parser.getName())) {
                                if (parser.next() == XmlPullParser.TEXT) {
                                    // A non-numeric targeting_flg leaves the field unset.
                                    try {
                                        notification.setTargetingFlg(Integer.parseInt(parser.getText()));
                                    } catch (NumberFormatException nfe) {
                                        LogUtil.d("targeting_flgの取得失敗 targeting_flg=" + parser.getText());
                                    }
                                }
                            } else if ("info_id".equals(parser.getName())) {
                                if (parser.next() == XmlPullParser.TEXT) {
                                    notification.setInfoID(parser.getText());
                                }
                            } else if ("open_date".equals(parser.getName()) && parser.next() == XmlPullParser.TEXT) {
                            	// Here the TEXT check is folded into the condition. A non-matching
                            	// next() still consumes one event, as the other branches do.
                            	notification.setOpenDate(parser.getText());
                            }
                        }
                        // This advances within the <info> block until its own end tag stops the
                        // inner loop.
                        eventType = parser.next();
                    }
                    // A notification is added only after its closing </info> is reached.
                    notifications.add(notification);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse error, notifications completed before the error stay in the list and the
            // one being read is dropped.
            LogUtil.e(e);
        } catch (IOException e) {
            LogUtil.e(e);
        }
        // The returned list object is never null, though its notifications may be empty.
        notificationList.setNotifications(notifications);
        return notificationList;
    }
}
