/*
 * Activity shown as a notification alert. On creation it lifts the keyguard, briefly wakes the
 * screen, optionally vibrates and plays the default notification sound, and shows the pushed
 * message with two buttons. OK forwards the push's URL, index and title to
 * DeviceCredentialSchemeActivity and closes; cancel or the back key only closes. The keyguard lock
 * taken in onCreate is held until onDestroy re-enables it.
 */
package jp.bravovel.wallet.kpp;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.ui.main.DeviceCredentialSchemeActivity;

/**
 * アラーム表示ダイアログ
 */
public class KPPAlertDialog extends FragmentActivity {
	/**
	 * 消灯状態の場合に点灯させる時間(ミリ秒)。
	 */
	final private int screenOnMillis = 3000;

	/**
	 * バイブレーションで振動させる時間(ミリ秒)。
	 */
	final private int vibrationLength = 600;

	protected static final String KEY_DIALOG_MESSAGE = "kppDialogMessage";
	protected static final String KEY_DIALOG_SOUND = "off";
	protected static final String KEY_DIALOG_VIBRATION = "off";

	/**
	 * Both switches come from intent extras and act only when exactly equal to "on"; null, "off"
	 * or any other text leaves them inactive.
	 */
	private String dialogSound;
	private String dialogVibration;
	private KeyguardLock keyguardLock;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Dismiss keyguard
		final KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// Keyguard is disabled so the alert can appear over the lock screen. It is re-enabled in
		// onDestroy.
		keyguardLock = keyguard.newKeyguardLock(
				"jp.bravovel.wallet");
		keyguardLock.disableKeyguard();

		// Aquire wake lock
		final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the display on if it is off, rather than only keeping an
		// already lit screen from sleeping.
		final WakeLock wl = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"NotificationDialog");
		// Timed acquire: the lock releases itself after screenOnMillis (3000 ms), so no explicit
		// release is needed.
		wl.acquire(screenOnMillis);

		// Dialog's style
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// requestWindowFeature must run before setContentView, and the left-icon drawable is set
		// after both.
		setContentView(R.layout.dialog_kpp);
		setTitle(R.string.decrease_notice_title);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);

		// Get Intent Data
		final String url;
		final String infoId;
		final String dialogMessage;
		final Intent intent = getIntent();
		// Any of these extras may be absent and read as null; a null message shows as empty text,
		// and nulls are forwarded unchanged on OK.
		infoId = intent.getStringExtra("NOTIFICATION_INDEX");
		url = intent.getStringExtra("infoOutUrlFromPush");
		dialogMessage = intent.getStringExtra("notificationTitleFromPush");
		dialogSound = intent.getStringExtra("pushDialogSound");
		dialogVibration = intent.getStringExtra("pushDialogVibration");

		// Set Dialog Status (Vibration,Sound,Message )
		if (dialogVibration != null && dialogVibration.contentEquals("on")) {
			// vibrate
			final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(vibrationLength);
		}

		// sound
		if (dialogSound != null && dialogSound.contentEquals("on")) {
			final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			final Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(), notification);
			// getRingtone can return null when nothing resolves for the URI, and then no sound
			// plays.
			if (rt != null) {
				rt.play();
			}
		}
		// message
		final TextView message = (TextView)findViewById(R.id.dialog_kpp_message);
		message.setText(dialogMessage);

		// ok button
		final Button okBtn = (Button) findViewById(R.id.dialog_kpp_positive_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent notification = DeviceCredentialSchemeActivity.Companion.createIntent(getApplicationContext());
				notification.setAction(Intent.ACTION_VIEW);
				notification.putExtra("infoOutUrlFromPush", url);
				notification.putExtra("NOTIFICATION_INDEX", infoId);
				notification.putExtra("notificationTitleFromPush", dialogMessage);
				// CLEAR_TOP removes activities above an existing instance of the target in its
				// task, and finish() then closes this alert.
				notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(notification);
				finish();
			}
		});

		// cancel button
		final Button cancelBtn = (Button) findViewById(R.id.dialog_kpp_negative_button);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Matches disableKeyguard in onCreate and runs before the superclass teardown.
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		// Back is handled on key release by closing the alert and consuming the event; every other
		// key, and the back key's press, goes to the default dispatch.
		if (KeyEvent.ACTION_UP == event.getAction()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
