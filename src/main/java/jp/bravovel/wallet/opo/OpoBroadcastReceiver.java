/*
 * Receives broadcasts carrying either a KPP library request or an OPO request, recognised by their
 * action strings. Each branch schedules an immediate FirebaseJobDispatcher job for OpoService that
 * carries the broadcast's extras. A broadcast with any other action is only logged.
 */
package jp.bravovel.wallet.opo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.kpp.KPPService;
import jp.bravovel.wallet.util.LogUtil;

/**
 * OPO及びKPPライブラリ（KPP)要求受信<br/>
 * OPO要求、KPPライブラリ要求を受信し、OpoServiceのジョブを発行する<br/>
 * 
 */
public class OpoBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 処理開始<br/>
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// アクションから機能を判断する
		String action = intent.getAction();
		LogUtil.d("OPO_OpoBroadcastReceiver：\"%s\"", action);
        // Both branches end the same way, so a change to the job setup has to be made in both.
        if (action.equals("jp.bravovel.wallet.kpp.RECEIVE_KPP_BROADCAST")) {
            // KPP（KPPLibrary）要求受信
			Intent serviceIntent = new Intent(context, KPPService.class);
			if (intent.getAction() != null) {
				serviceIntent.setAction(intent.getAction());
			}
			if (intent.getExtras() != null) {
				serviceIntent.putExtras(intent.getExtras());
			}
			FirebaseJobDispatcher dispatcher =
					new FirebaseJobDispatcher(new GooglePlayDriver(context));
			// Trigger.NOW asks for the job to run right away. The tag comes from the same resource
			// string that OpoKppMessagingService uses, so jobs from either source share it.
			Job myJob = dispatcher.newJobBuilder()
					.setService(OpoService.class)
					.setExtras(intent.getExtras())
					.setTag(context.getString(R.string.notification_job_dispatcher_tag))
					.setTrigger(Trigger.NOW)
					.build();
			// mustSchedule throws rather than returning a result code when scheduling fails.
			dispatcher.mustSchedule(myJob);
		} else if (action.equals("jp.bravovel.wallet.opo.RECEIVE_OPO_BROADCAST")) {
			// OPO要求受信
			Intent serviceIntent = new Intent(context, OpoService.class);
			if (intent.getAction() != null) {
				serviceIntent.setAction(intent.getAction());
			}
			if (intent.getExtras() != null) {
				serviceIntent.putExtras(intent.getExtras());
			}
			FirebaseJobDispatcher dispatcher =
					new FirebaseJobDispatcher(new GooglePlayDriver(context));
			Job myJob = dispatcher.newJobBuilder()
					.setService(OpoService.class)
					.setExtras(intent.getExtras())
					.setTag(context.getString(R.string.notification_job_dispatcher_tag))
					.setTrigger(Trigger.NOW)
					.build();
			dispatcher.mustSchedule(myJob);
		}
	}
}
