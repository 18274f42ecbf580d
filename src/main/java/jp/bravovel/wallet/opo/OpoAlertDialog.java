/*
 * Shows a push notification as a dialog-style activity that wakes the screen, lifts the keyguard
 * while it is open, and can vibrate and play the default notification sound. Its content arrives
 * as intent extras: text, an optional title and image, the target URL, the notification id, and
 * the sound and vibration flags. Either button loads the stored OPO row for that id, records the
 * user's reaction and the time, and starts a click-through report through Core. Only the positive
 * button also opens DeviceCredentialSchemeActivity with the URL. The keyguard disabled in onCreate
 * is re-enabled in onDestroy, so those two steps must stay paired.
 */
package jp.bravovel.wallet.opo;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.Action;
import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.db.dao.OpoDao;
import jp.bravovel.wallet.model.Core;
import jp.bravovel.wallet.model.Opo;
import jp.bravovel.wallet.ui.main.DeviceCredentialSchemeActivity;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.WalletLogger;

/**
 * Push通知ダイアログ画面
 */
public class OpoAlertDialog extends FragmentActivity {

	/** OPO送信（クリックスルー）※コンストラクタ引数にContextを必要とするため初期化はonCreate()内 */
	private Core mSendOpoClickThroughReport;
	
	/** 鳴動ポリシー（音） */
	private String dialogSound;
	/** 鳴動ポリシー（バイブ） */
	private String dialogVibration;
	
	/** バイブ鳴動時間（ミリ秒） */
    private final int vibrationLength = 600;
    
	/** 画面を点灯させておく時間（ミリ秒）　*/
	private final int screenOnMillis = 3000;

	/** 画面ロック */
	private KeyguardManager.KeyguardLock keyguardLock;


	/**
	 * 画面初期化処理<br/>
	 */
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // MEMO: disableKeyguard()で画面ロック解除
        keyguardLock = keyguardManager.newKeyguardLock("jp.bravovel.wallet");
        // The keyguard stays disabled until onDestroy calls reenableKeyguard on this same lock
        // object, so the lock is kept in a field rather than a local.
        keyguardLock.disableKeyguard();

        // 画面OFF時に画面を点灯させる
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is acquired with a timeout, so it releases itself after screenOnMillis
        // (3000 ms). ACQUIRE_CAUSES_WAKEUP turns the screen on if it was off.
        powerManager.newWakeLock(
                (PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
                "NotificationDialog"
        ).acquire(screenOnMillis);

		// タイトル左アイコンを利用する
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// requestWindowFeature must run before setContentView. The left-icon drawable below can be
		// set only after that feature has been requested.
		setContentView(R.layout.dialog_opo);

		// 画面の左上にAppアイコンを表示できるようにする
		setTitle(R.string.app_name);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		// ダイアログに表示する必要のあるデータを取得
        final Intent intent = getIntent();
        // Both button handlers use infoId to look up the OPO row. The positive button forwards
        // url, title and text again to the next screen.
        final String infoId = intent.getStringExtra("NOTIFICATION_INDEX");
        final String url = intent.getStringExtra("infoOutUrlFromPush");
        final String imageUrl = intent.getStringExtra("imageUrlFromPush");
        final String title = intent.getStringExtra("notificationTitleFromPush");
        final String text = intent.getStringExtra("notificationTextFromPush");

        // ・音/バイブのフラグを取得
        dialogSound = intent.getStringExtra("pushDialogSound");
        dialogVibration = intent.getStringExtra("pushDialogVibration");
		
		// バイブ鳴動
		if(dialogVibration != null && dialogVibration.contentEquals("on")){
			// Only the exact string "on" enables vibration; null or any other value leaves it off.
			// The vibration lasts vibrationLength, 600 ms. Sound below follows the same rule.
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(vibrationLength);
		}
		// 通知音鳴動
		if(dialogSound != null && dialogSound.contentEquals("on")){
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
			// getRingtone can return null when no default notification sound resolves, so playback
			// is skipped in that case.
			if(ringtone != null){
				ringtone.play();
			}
		}

        // Push通知に表示する画像を取得
        ImageView imageView = (ImageView) findViewById(R.id.dialog_opo_icon);
        // Push通知に画像が設定されていた場合
        if (!TextUtils.isEmpty(imageUrl)) {
            // 縦横比を保ったまま拡縮可能にする
            imageView.setAdjustViewBounds(true);
            // 画像の拡縮方法を設定
            imageView.setScaleType(ImageView.ScaleType.FIT_START);

            // Picasso loads the image asynchronously, so the dialog can appear before the picture
            // does. Adjusted bounds with FIT_START keep the aspect ratio and align the image to
            // the start.
            Picasso.with(getApplicationContext())
                    .load(imageUrl)
                    .into(imageView);
        // Push通知に画像が設定されていない場合
        } else {
            // 画像を表示しない
            imageView.setVisibility(View.GONE);
        }
		
		// Push通知に表示するタイトル名を取得
        TextView titleText = (TextView) findViewById(R.id.dialog_opo_title);
        // Push通知にタイトル名が設定されていた場合
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            // フォントをMONOSPACE:等幅フォント(各文字が同じ幅)かつBOLD:太字に設定
            titleText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // Push通知にタイトル名が設定されていなかった場合
        } else {
            // タイトルを表示しない
            titleText.setVisibility(View.GONE);
        }

        // Push通知に表示する文言を取得して表示
		TextView textView = (TextView) findViewById(R.id.dialog_opo_text);
		// Unlike the title and the image, the body view is never hidden and is always set from the
		// extra.
		textView.setText(text);

		// PositiveButtonを押下時の処理実装
        Button positiveButton = (Button) findViewById(R.id.dialog_opo_positive_button);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // PushTypeを「1:ポジティブ」をセットし、OPO送信
                DbManager dbManager = new DbManager(getApplicationContext());
                LogUtil.d("CMLAB_openDb");
                Opo opo = new Opo();

                String[] infoIdArray = {infoId};
				OpoDao opoDao = new OpoDao(dbManager);
                // getOpoById fills opo from the stored row for infoId. Reaction 1 and the current
                // time are then set on it, and updateOpoCt writes it back.
                opoDao.getOpoById(opo, infoIdArray);
                opo.setCtReaction(1);
                opo.setCtTime(System.currentTimeMillis());
                opoDao = new OpoDao(dbManager);
                opoDao.updateOpoCt(opo);

                // A new Core is built and executed on each click, replacing any earlier one held
                // in the field.
                mSendOpoClickThroughReport = new Core(getApplicationContext(), null, null, Action.SEND_OPO_CLICK_THROUGH_REPORT);
                mSendOpoClickThroughReport.execute();

                // 遷移先画面を起動する
                Intent intent = DeviceCredentialSchemeActivity.Companion.createIntent(
                        getApplicationContext()
                );
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("infoOutUrlFromPush", url);
                intent.putExtra("NOTIFICATION_INDEX", infoId);
                intent.putExtra("notificationTitleFromPush", title);
                intent.putExtra("notificationTextFromPush", text);
                // With NEW_TASK and CLEAR_TOP, if the target activity is already in the task, the
                // activities above it are closed instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The analytics label embeds the push title; for example, the title "Sale" gives
                // "Push_CT_Dialog_Sale".
                WalletLogger.sendGaCxaCategoryActionLog("Browse", "Push_CT_Dialog_" + title, null);

                // ダイアログを非表示にする
				OpoAlertDialog.this.finish();
			}
		});

        // NegativeButtonを押下時の処理実装
        Button negativeButton = (Button) findViewById(R.id.dialog_opo_negative_button);

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // PushTypeを「0:ネガティブ」をセットし、OPO送信
                DbManager dbManager = new DbManager(getApplicationContext());
                LogUtil.d("CMLAB_openDb");
                Opo opo = new Opo();
                String[] infoIdArray = {infoId};
                OpoDao opoDao = new OpoDao(dbManager);
                opoDao.getOpoById(opo, infoIdArray);
                // The negative path matches the positive one but sets reaction 0, sends no
                // analytics event and opens no screen.
                opo.setCtReaction(0);
                opo.setCtTime(System.currentTimeMillis());
                opoDao = new OpoDao(dbManager);
                opoDao.updateOpoCt(opo);

                mSendOpoClickThroughReport = new Core(getApplicationContext(), null, null, Action.SEND_OPO_CLICK_THROUGH_REPORT);
                mSendOpoClickThroughReport.execute();

                // ダイアログを非表示にする
                OpoAlertDialog.this.finish();
            }
        });
	}

	/**
	 * キー入力処理<br/>
	 * 戻るキーでダイアログを終了する<br/>
	 */
	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		// Only the key-up of Back is consumed. It closes the dialog without recording any reaction
		// in the OPO row. The key-down and all other keys go to default dispatch.
		if (KeyEvent.ACTION_UP == event.getAction() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// ダイアログを終了する
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 終了処理<br/>
	 * 画面ロックを元に戻す<br/>
	 */
	@Override
	protected void onDestroy() {
		// Restores the keyguard lifted in onCreate, using the same lock object.
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}
}
