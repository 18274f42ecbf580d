// Stands in for the location SDK's IfUtil (com.lanretix.android.klop), absent from the tree: which client app is
// the master (the one whose service measures and holds the location history for the others) and the switch of
// this app's operating mode (1 master, 2 child) that KLoPLibProcessingEvent asks for.
package com.lanretix.android.klop;

import android.content.Context;

import java.util.List;

class IfUtil {
    private static final String TAG = "IfUtil";

    /** The package among the agreed clients that runs as master; this app when none does. */
    static String checkMaster(Context context) {
        for (Client client : Client.gets(context, Client.Condition.AUTHENTICITY)) {
            if (client.mOperatingMode == 1) {
                return client.mPackageName;
            }
        }
        return context.getPackageName();
    }

    static String getMasterPackageName(Context context, List<Client> clients) {
        for (Client client : clients) {
            if (client.mOperatingMode == 1) {
                return client.mPackageName;
            }
        }
        return context.getPackageName();
    }

    /**
     * Records this app as master (1) when master is its own package, else as child (2), keeps a non-empty token,
     * and starts the location service when this app is an agreed master. After a new agreement, the pending
     * addPermission gets its result (0 once the mode is recorded, else 1).
     */
    static void changeOperationMode(Context context, String master, String previousMaster, boolean isNewAgreement,
                                    String token) {
        Log.v(TAG, "changeOperationMode() master=" + master + " new=" + isNewAgreement);
        Client client = Client.get(context, context.getPackageName());
        if (client == null) {
            if (isNewAgreement) {
                KLoPLibProcessingEvent.AuthenticationResponce(context, KLoPLib.RESULT_GENERAL_ERROR);
            }
            return;
        }
        boolean isMaster = context.getPackageName().equals(master);
        client.mOperatingMode = isMaster ? 1 : 2;
        if (token != null && token.length() > 0) {
            client.mIpdbToken = token;
        }
        Client.save(context, context.getPackageName(), client, true, false);
        KLoPLibProcessingEvent.setKLoPLibState(client.mOperatingMode);
        if (isMaster && client.mAgreement > 0) {
            Util.sendToServiceIntent(context, KlopService.ACTION_START_SERVICE);
        }
        if (isNewAgreement) {
            KLoPLibProcessingEvent.AuthenticationResponce(context, KLoPLib.RESULT_SUCCESS);
        }
    }

    static void cancelMasterCheckAlarm(Context context) {
        Util.cancelAlarm(context, "com.lanretix.android.klop.ACTION_ALARM", "mastercheck");
    }
}
