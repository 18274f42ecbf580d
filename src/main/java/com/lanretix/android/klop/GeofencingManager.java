/*
 * Keeps geofences stored in a shared content provider in step with LocationManager proximity
 * alerts, and forwards alert broadcasts to the intent saved with each fence. Static methods let a
 * calling package save its fences, mark them for removal by setting REGIST to 2, and read them
 * back. They go through the provider of the package that KLoPLibLatest reports as master. An
 * instance watches the geofence table once start() registers the observer. On each insert or
 * update it adds alerts for unregistered fences and marks them done. On deletes it removes alerts
 * and purges the rows marked 2. stop() unregisters the observer and removes every stored fence's
 * alert.
 */
package com.lanretix.android.klop;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GeofencingManager {
    private static final String TAG = "GeofencingManager";

    /**
     * Query parameter that makeUri puts into each alert URI and onReceiveEvent reads back to find
     * the fence.
     */
    static final String KEY_ABSOLUTE_ID = "absoluteId";

    BroadcastReceiver mReceiver = new Receiver();
    /**
     * Context that the observer and instance methods use to read fences; start and stop take their
     * own context only for the resolver and provider URI.
     */
    private Context mContext;

    GeofencingManager(Context context) {
        mContext = context;
    }

    /**
     * Returns a KLoPLib result code: general error for null or empty input or when no entry
     * converts, permission error when the provider throws SecurityException, otherwise success
     * only if Geofence.saves reports true.
     */
    static int setGeofenceData(Context _context, List<KLoPLib.GeofenceData> _datas) {
        Log.v(TAG, "setGeofenceData()");

        if (_datas == null || _datas.size() == 0) {
            Log.d(TAG, "datas == null || datas.size() == 0");
            return KLoPLib.RESULT_GENERAL_ERROR;
        }

        // Entries that fail to convert are dropped, so a partly valid list is still saved without
        // them.
        List<Geofence> fences = toListGeofence(_context, _datas);
        if (fences.size() == 0) {
            return KLoPLib.RESULT_GENERAL_ERROR;
        }

        String masterPackageName = KLoPLibLatest.getMasterPackageName();
        boolean ret;
        try {
            ret = Geofence.saves(_context, masterPackageName, fences);
        } catch (SecurityException e) {
            Log.d(TAG, "認証エラー");
            return KLoPLib.RESULT_APP_PERMISSION_ERROR;
        }

        if (ret) {
            return KLoPLib.RESULT_SUCCESS;
        }
        return KLoPLib.RESULT_GENERAL_ERROR;
    }

    /**
     * Never returns null; each entry whose Geofence constructor throws is logged and skipped.
     */
    static List<Geofence> toListGeofence(Context _context, List<KLoPLib.GeofenceData> _datas) {
        LinkedList<Geofence> geofences = new LinkedList<Geofence>();
        if (_datas == null || _datas.size() == 0) {
            Log.d(TAG, "datas == null || datas.size() == 0");
            return geofences;
        }

        for (KLoPLib.GeofenceData data : _datas) {
            try {
                geofences.add(new Geofence(_context, data));
            } catch (Exception e) {
                Log.d(TAG, "エラー発生なのでスキップ");
                Log.d(TAG, e);
            }
        }
        return geofences;
    }

    /**
     * Rows are not deleted here: matching rows of the calling package get REGIST set to 2 for the
     * observer to act on. A null id list marks all of the caller's fences, and an empty list
     * changes nothing and returns success.
     */
    static int removeGeofenceData(Context _context, List<String> _ids) {
        Log.v(TAG, "removeGeofenceData() ");
        String masterPackageName = KLoPLibLatest.getMasterPackageName();
        String callerPackage = _context.getPackageName();
        Uri uri = KlopProvider.getUri(masterPackageName, "geofence");
        StringBuilder where = new StringBuilder();
        where.append(Geofence.GEOFENCE_TABLE.PACKAGE_NAME + "='" + callerPackage + "'");

        if (_ids != null) {
            if (_ids.size() == 0) {
                return KLoPLib.RESULT_SUCCESS;
            }
            // For ids a and b the builder holds ,'a','b' and substring(1) drops the leading comma;
            // a null id becomes the literal 'null' through String.valueOf.
            StringBuilder idIn = new StringBuilder();
            for (String id : _ids) {
                idIn.append(",'");
                // escape quotes so an id cannot break out of the SQL literal
                idIn.append(String.valueOf(id).replace("'", "''"));
                idIn.append("'");
            }
            where.append(" and " + Geofence.GEOFENCE_TABLE.ID + " in (" + idIn.substring(1).toString() + ")");
        }

        boolean ret;
        try {
            ContentValues values = new ContentValues();
            // 2 is the value clearDeletedItem deletes and updateRegistStatusDone refuses to
            // overwrite.
            values.put(Geofence.GEOFENCE_TABLE.REGIST.name(), Integer.valueOf(2));
            ret = Geofence.update(_context, uri, values, where.toString(), null);
        } catch (SecurityException e) {
            Log.d(TAG, "認証エラー");
            return KLoPLib.RESULT_APP_PERMISSION_ERROR;
        }

        if (ret) {
            return KLoPLib.RESULT_SUCCESS;
        }
        return KLoPLib.RESULT_GENERAL_ERROR;
    }

    /**
     * Returns null only on SecurityException; any other path yields a list, possibly empty, so
     * callers can tell a permission failure from having no fences.
     */
    static List<KLoPLib.GeofenceData> getGeofenceDatas(Context _context, List<String> _ids) {
        Log.v(TAG, "getGeofenceDatas()");

        String masterPackageName = KLoPLibLatest.getMasterPackageName();
        String callerPackage = _context.getPackageName();

        List<Geofence> fences;
        try {
            LinkedList<Geofence> targets = Geofence.gets(_context, masterPackageName, callerPackage);
            fences = Geofence.search(targets, _ids, true);
        } catch (SecurityException e) {
            Log.d(TAG, "認証エラー");
            return null;
        }

        return toListGeofenceData(fences);
    }

    /**
     * Null input gives an empty list rather than null.
     */
    static List<KLoPLib.GeofenceData> toListGeofenceData(List<Geofence> _fences) {
        Log.v(TAG, "toListGeofenceData()");
        ArrayList<KLoPLib.GeofenceData> ret = new ArrayList<KLoPLib.GeofenceData>();
        if (_fences == null) {
            Log.d(TAG, "fences == null");
            return ret;
        }

        for (Geofence fence : _fences) {
            ret.add(fence.toGeofenceData());
        }

        return ret;
    }

    //
    // 内部クラス
    //

    /** ContentProviderの変更を監視するためのクラス */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        // Ignores notifications caused by this process, with a null URI, or from the same package.
        // Otherwise it dispatches on the action query parameter that accompanies the change.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "onChange() Geofenceテーブル変更 selfChange=" + selfChange + " uri=" + uri);
            if (selfChange) {
                // 自分で変更したものは見ない
                Log.d(TAG, "自分で更新した場合は何もしない");
                return;
            }

            if (uri == null) {
                Log.d(TAG, "uri == null");
                return;
            }

            // The writer's package travels in the caller parameter; skipping our own writes avoids
            // reacting to updates that updateRegistStatusDone and clearDeletedItem make.
            String caller = uri.getQueryParameter("caller");
            if (mContext.getPackageName().equals(caller)) {
                // 自分で更新したものは見ない
                Log.d(TAG, "自分で更新した場合は何もしない");
                return;
            }

            String action = uri.getQueryParameter("action");
            if (action == null) {
                Log.d(TAG, "action == null");
                return;
            }

            // Any action other than insert, update or delete is silently ignored.
            if ("insert".equals(action)
                || "update".equals(action)) {
                Log.d(TAG, "追加・更新なのでFWへGeofence登録する action=" + action);
                onChangeGeofenceTable(selfChange, uri);
            } else if ("delete".equals(action)) {
                Log.d(TAG, "削除なのでFWからGeofence削除する action=" + action);
                onDeleteGeofenceTable(selfChange, uri);
            }
        }
    };

    /**
     * Registers the observer first, then adds alerts for every enabled fence already stored and
     * marks them registered. Always returns true.
     */
    boolean start(Context _context) {
        Log.v(TAG, "start()");

        Uri uri = KlopProvider.getUri(_context, "geofence");
        registContentObserver(_context, uri);
        LinkedList<Geofence> geofences = Geofence.gets(mContext, null, Geofence.Condition.ENABLED);

        // Alerts are added before the status update so a row is only marked done after its alert
        // exists.
        addProximityAlerts(mContext, geofences);
        updateRegistStatusDone(geofences);
        return true;
    }

    /**
     * Returns false only when no resolver is available; in that case alerts are left in place.
     */
    boolean stop(Context _context) {
        Log.v(TAG, "stop()");

        ContentResolver resolver = _context.getContentResolver();
        if (resolver == null) {
            Log.d(TAG, "resolver == null");
            return false;
        }

        // Any failure to unregister is only logged, so alerts are still removed below.
        try {
            resolver.unregisterContentObserver(mContentObserver);
        } catch (Exception e) {
            Log.d(TAG, "未登録なのにunregisterContentObserver()しようとした");
        }


        LinkedList<Geofence> geofences = Geofence.gets(mContext, null);
        removeProximityAlert(mContext, geofences);
        return true;
    }

    /**
     * Each fence's alert is first removed and then added with the same PendingIntent, so
     * re-registering a fence replaces its alert instead of stacking a second one.
     */
    private static void addProximityAlerts(Context _context, List<Geofence> _fences) {
        Log.v(TAG, "addProximityAlert()");

        if (_fences == null || _fences.size() == 0) {
            Log.d(TAG, "fences == null || fences.size() == 0");
            return;
        }

        LocationManager manager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
        for (Geofence fence : _fences) {
            Uri uri = makeUri(fence);

            PendingIntent pend = getProximityIntent(_context, uri, fence.mIntent);
            fence.removeProximityAlert(manager, pend);
            fence.addProximityAlert(manager, pend);
        }
    }

    /**
     * Alerts must be removed before deleteAll, because removeProximityAlert reads the package's
     * fences from the table to build their PendingIntents.
     */
    static boolean removeGeofence(Context _context, String _packageName) {
        Log.v(TAG, "removeGeofence() package=" + _packageName);
        removeProximityAlert(_context, _packageName);
        Geofence.deleteAll(_context, _packageName);
        return true;
    }

    private static void removeProximityAlert(Context _context, String _packageName) {
        Log.v(TAG, "removeProximityAlert() package=" + _packageName);
        LinkedList<Geofence> geofences = Geofence.gets(_context, _packageName);
        removeProximityAlert(_context, geofences);
    }

    /**
     * Rebuilds each fence's PendingIntent from its URI, which matches the one used when adding, so
     * LocationManager can find and drop the alert.
     */
    private static void removeProximityAlert(Context _context, List<Geofence> _fences) {
        Log.v(TAG, "removeProximityAlert()");

        if (_fences == null || _fences.size() == 0) {
            Log.d(TAG, "fences == null || fences.size() == 0");
            return;
        }

        LocationManager manager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
        for (Geofence fence : _fences) {
            Uri uri = makeUri(fence);

            PendingIntent pend = getProximityIntent(_context, uri, fence.mIntent);
            fence.removeProximityAlert(manager, pend);

            // Only a diagnostic check for a live broadcast PendingIntent on the fence's own
            // intent; the result does not change what happens.
            PendingIntent p = PendingIntent.getBroadcast(_context,
                      0,
                      fence.mIntent,
                      PendingIntent.FLAG_NO_CREATE);

            if(p == null){
                Log.d(TAG, "PendingIntentを削除できた事を確認"+" absoluteId="+fence.getAbsoluteId());
            }else{
                Log.d(TAG, "PendingIntentを削除できていない"+" absoluteId="+fence.getAbsoluteId());
            }

        }
    }

    /**
     * The absolute id in the query makes each fence's intent data distinct, which gives every
     * fence its own PendingIntent.
     */
    private static Uri makeUri(Geofence _fence) {
        Uri.Builder builder = KlopService.getUriBase("core/geofencing");
        builder.appendQueryParameter(KEY_ABSOLUTE_ID, _fence.getAbsoluteId());
        return builder.build();
    }

    /**
     * Returns the existing broadcast PendingIntent for this URI if there is one, otherwise creates
     * it. Matching follows Intent.filterEquals (action, data, component), so the same fence URI
     * always yields the same PendingIntent even with request code 0.
     */
    static PendingIntent getProximityIntent(Context _context, Uri _uri, Intent _orgIntent) {
        Intent intent = new Intent("com.lanretix.android.klop.ACTION_GEOFENCING", _uri, _context, Receiver.class);
        PendingIntent pend = PendingIntent.getBroadcast(_context,
                                            0,
                                            intent,
                                            PendingIntent.FLAG_NO_CREATE);
        if (pend == null) {
            Log.d(TAG, "PendingIntentが登録されていないのでFLAG_UPDATE_CURRENTで再取得 uri=" + _uri);
            pend = PendingIntent.getBroadcast(_context,
                                                        0,
                                                        intent,
                                                        PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Log.d(TAG, "PendingIntentが登済み uri=" + _uri);
        }
        return pend;
    }

    /**
     * Does nothing if the context has no resolver.
     */
    void registContentObserver(Context _context, Uri _uri) {
        Log.v(TAG, "registContentObserver() uri=" + _uri);

        ContentResolver resolver = _context.getContentResolver();
        if (resolver == null) {
            Log.d(TAG, "resolver == null");
            return;
        }

        // true also delivers changes on descendant URIs of the geofence URI.
        resolver.registerContentObserver(_uri, true, mContentObserver);
    }

    /**
     * Runs both passes on one snapshot of the table. Fences not yet registered get alerts and are
     * marked done; fences in the deleted state lose their alerts and all rows marked 2 are then
     * purged.
     */
    private void onChangeGeofenceTable(boolean selfChange, Uri _uri) {
        Log.v(TAG, "onChangeGeofenceTable() selfChange=" + selfChange);

        LinkedList<Geofence> geofences = Geofence.gets(mContext, null);

        List<Geofence> toRegists = Geofence.specify(geofences, Geofence.Condition.NOT_REGIST);
        if (toRegists.size() > 0) {
            addProximityAlerts(mContext, toRegists);
            updateRegistStatusDone(toRegists);
        } else {
            Log.d(TAG, "未登録のGeofenceが無い");
        }

        List<Geofence> toDeletes = Geofence.specify(geofences, Geofence.Condition.DELETED);
        if (toDeletes.size() > 0) {
            removeProximityAlert(mContext, toDeletes);
            clearDeletedItem(mContext);
        } else {
            Log.d(TAG, "削除要求のGeofenceが無い");
        }
    }

    /**
     * Sets REGIST to 0 for the given fence ids. Returns false without touching the provider when
     * the list is null or empty.
     */
    private boolean updateRegistStatusDone(List<Geofence> _fences) {
        Log.v(TAG, "updateRegistStatus()");

        if (_fences == null || _fences.size() == 0) {
            Log.d(TAG, "fences == null || fences.size() == 0");
            return false;
        }

        String masterPackage = KLoPLibLatest.getMasterPackageName();
        Uri uri = KlopProvider.getUri(masterPackage, "geofence");

        ContentValues values = new ContentValues();
        values.put(Geofence.GEOFENCE_TABLE.REGIST.name(), Integer.valueOf(0));
        // For ids a and b the clause is ID in ('a','b') and REGIST<>2, so a fence marked for
        // removal after it was read keeps its mark and is not revived.
        String where = Geofence.GEOFENCE_TABLE.ID + makeIn(_fences)
                + " and " + Geofence.GEOFENCE_TABLE.REGIST + "<>2";
        return Geofence.update(mContext, uri, values, where, null);
    }

    /**
     * Handles a delete notification by clearing alerts for fences in the deleted state, then
     * purging rows marked 2; it returns early when there are none.
     */
    private void onDeleteGeofenceTable(boolean selfChange, Uri _uri) {
        Log.v(TAG, "onDeleteGeofenceTable() selfChange=" + selfChange);

        List<Geofence> fences = Geofence.gets(mContext, null, Geofence.Condition.DELETED);
        if (fences.size() == 0) {
            Log.d(TAG, "削除要求のGeofenceが無い");
            return;
        }

        removeProximityAlert(mContext, fences);
        clearDeletedItem(mContext);
    }

    /**
     * Empty input gives " in ()"; for ids x and y it returns " in ('x','y')", with single quotes
     * doubled inside each id.
     */
    static String makeIn(List<Geofence> _list) {
        if (_list == null || _list.size() == 0) {
            return " in ()";
        }

        StringBuilder builder = new StringBuilder();
        for (Geofence node : _list) {
            builder.append(",'");
            builder.append(String.valueOf(node.mId).replace("'", "''"));
            builder.append("'");
        }
        String ret = " in (" + builder.substring(1).toString() + ")";
        Log.v(TAG, "makeIn() return=" + ret);
        return ret;
    }

    /**
     * Deletes every row with REGIST 2 across all packages, not only the caller's. A
     * SecurityException yields false.
     */
    static boolean clearDeletedItem(Context _context) {
        Log.v(TAG, "delete() ");

        String masterPackage = KLoPLibLatest.getMasterPackageName();
        Uri uri = KlopProvider.getUri(masterPackage, "geofence");
        StringBuilder where = new StringBuilder();

        where.append(Geofence.GEOFENCE_TABLE.REGIST + "=2");

        try {
            return Geofence.delete(_context, uri, where.toString(), null);
        } catch (SecurityException e) {
            Log.d(TAG, "認証エラー");
            return false;
        }
    }

    /**
     * Handles a proximity broadcast: returns false if the core pre-check fails, the URI lacks an
     * absolute id, or no stored fence has that id; otherwise it forwards the fence's intent and
     * returns true.
     */
    boolean onReceiveEvent(Context _context, Intent _intent) {
        Log.d(TAG, "onReceiveEvent() " + Util.dumpIntent(_intent));

        if(Core.getInstance().locatePreCheck(mContext) == false){
               return false;
        }

        Uri uri = _intent.getData();
        String id = uri.getQueryParameter(KEY_ABSOLUTE_ID);
        if (id == null) {
            Log.v(TAG, "absoluteId == null");
            return false;
        }

        Geofence fence = Geofence.get(mContext, id);
        if (fence == null) {
            Log.v(TAG, "fence == null");
            return false;
        }

        // Copies the alert's extras, such as LocationManager's entering flag, onto the fence's
        // intent so the receiver of the forwarded intent gets them.
        fence.mIntent.putExtras(_intent.getExtras());
        Log.i(TAG, "Send Geofencing Event: " + Util.dumpIntent(fence.mIntent));
        Util.sendIntent(_context, fence.mIntent);
        return true;
    }
}
