// Stands in for the location SDK's OpoManager (com.lanretix.android.klop), absent from the tree: the store of the
// location-triggered messages that KLoPLib registers, removes and lists (kept through OpoDataManager), and the
// SDK events Receiver and Util hand to it.
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

class OpoManager {
    private static final String TAG = "OpoManager";
    private static OpoManager sInstance;
    private final Context mContext;

    private OpoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    static synchronized OpoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OpoManager(context);
        }
        return sInstance;
    }

    /** Stores data (replacing the message of the same geofence); parameter error when an id is missing. */
    KLoPLib.OpoResult registerMessage(KLoPLib.OpoData data) {
        KLoPLib.OpoResult result = new KLoPLib.OpoResult();
        if (data == null || data.opoId == null || data.geofenceId == null) {
            result.result = KLoPLib.RESULT_GENERAL_ERROR;
            result.errorCode = KLoPLib.RESULT_PARAMETER_ERROR;
            return result;
        }
        OpoDataManager manager = OpoDataManager.getInstance(mContext);
        OpoDataSet set = new OpoDataSet(mContext, data);
        boolean ok = manager.getDataWithGeofenceId(data.geofenceId) != null ? manager.updateData(set) : manager.addData(set);
        result.result = ok ? KLoPLib.RESULT_SUCCESS : KLoPLib.RESULT_GENERAL_ERROR;
        result.errorCode = ok ? KLoPLib.RESULT_SUCCESS : KLoPLib.RESULT_STORAGE_FULL_ERROR;
        result.totalMsgCnt = manager.getDataCount();
        result.opoId = data.opoId;
        result.geofenceIds = new String[]{data.geofenceId};
        return result;
    }

    /** Removes by message id (REMOVE_TYPE_OPO) or geofence id (REMOVE_TYPE_GEOFENCE). */
    KLoPLib.OpoResult removeMessage(int type, String id) {
        KLoPLib.OpoResult result = new KLoPLib.OpoResult();
        OpoDataManager manager = OpoDataManager.getInstance(mContext);
        boolean ok;
        if (type == KLoPLib.REMOVE_TYPE_OPO) {
            ok = manager.deleteDataWithOpoId(id);
        } else if (type == KLoPLib.REMOVE_TYPE_GEOFENCE) {
            ok = manager.deleteDataWithGeofenceId(id);
        } else {
            result.result = KLoPLib.RESULT_GENERAL_ERROR;
            result.errorCode = KLoPLib.RESULT_PARAMETER_ERROR;
            return result;
        }
        result.result = ok ? KLoPLib.RESULT_SUCCESS : KLoPLib.RESULT_GENERAL_ERROR;
        result.errorCode = ok ? KLoPLib.RESULT_SUCCESS : KLoPLib.RESULT_UNREGISTERED_ID;
        result.totalMsgCnt = manager.getDataCount();
        result.opoId = type == KLoPLib.REMOVE_TYPE_OPO ? id : null;
        return result;
    }

    List<KLoPLib.OpoData> getMessage() {
        List<KLoPLib.OpoData> list = new ArrayList<>();
        for (OpoDataSet set : OpoDataManager.getInstance(mContext).getAllData(null)) {
            list.add(set.mOpoData);
        }
        return list;
    }

    /** A termination request (the app's data cleared, the sign-in logged out) drops every stored message. */
    void notifyEvent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        Log.v(TAG, "notifyEvent() action=" + action);
        if ("ACTION_TERMINATION_REQUEST".equals(action) || Receiver.ACTION_AU_ID_LOGOUT.equals(action)) {
            OpoDataManager.getInstance(mContext).deleteAll();
        }
    }
}
