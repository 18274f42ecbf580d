/*
 * Builds the widget's RemoteViews, makes taps on its two views open DeviceCredentialActivity, and
 * applies the result to every widget ID passed in.
 */
package jp.bravovel.wallet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.ui.main.DeviceCredentialActivity;

/**
 * ホーム画面ウィジェット
 * <p/>
 */
public class WalletWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(final Context context,
            final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_top);

        // ウィジェットがクリックされた時、DeviceCredentialActivityを起動
        Intent startIntent = new Intent(Intent.ACTION_MAIN, null, context, DeviceCredentialActivity.class);
        // NEW_TASK is needed because the launch comes from outside any activity; CLEAR_TOP removes
        // the activities above an existing DeviceCredentialActivity in its task instead of
        // stacking another one on top.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates,
        // refreshing its extras rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.widget_wallet_view, pendingIntent);
        // Both views share one PendingIntent, so either tap launches the same activity.
        remoteViews.setOnClickPendingIntent(R.id.widget_balancen_view, pendingIntent);

        // ウィジェットを更新
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

    }

}
