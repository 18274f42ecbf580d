/*
 * Exposes location history, registered client apps, POI category tables and geofences to other
 * apps through a content provider whose authority is the host package name plus a fixed suffix.
 * Each CRUD entry point matches the URI against the codes registered in onCreate. It then runs the
 * caller check chosen for that table, builds a table, where clause and argument triple, and passes
 * it to the Database helpers. Writes go through insertDb, updateDb and deleteDb, which tag the
 * result URI with action, caller and a row id or count before ctrlNotifyChange decides whether to
 * notify observers now. applyBatch wraps operations in one database transaction under a shared
 * static lock, and its counters let ctrlNotifyChange hold notification until the batch's last
 * write. onCreate must run before any other entry point, since it builds the matcher they all use.
 */
package com.lanretix.android.klop;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KlopProvider extends ContentProvider {
    private static final String TAG = "KlopProvider";

    static final String SCHEME = "content://";
    static final String PROVIDER = "klopprovider";

    static final Uri getUri(String packageName, String path) {
        Uri uri = Uri.parse(SCHEME + getAuthority(packageName) + "/" + path);

        return uri;
    }

    static final Uri getUri(Context context, String path) {
        return getUri(context.getPackageName(), path);
    }

    /**
     * Must produce the same string that onCreate registers with the matcher, or every URI built
     * here falls through to the unknown-URI branches.
     */
    static final String getAuthority(String packageName) {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append(packageName);
        strBuilder.append(".");
        strBuilder.append(PROVIDER);

        return strBuilder.toString();
    }

    static final String TYPE_LOCATION = "location";
    static final String PATH_LOC = TYPE_LOCATION;
    /**
     * The trailing-slash paths are prefixes: onCreate appends "#" or "*" to them, so the value
     * that follows always sits at path segment 2, which the handlers read with
     * getPathSegments().get(2).
     */
    static final String PATH_LOC_ID = PATH_LOC + "/id/";
    static final String PATH_LOC_GETS = PATH_LOC + "/gets/";
    static final String PATH_LOC_ISACTIVE = PATH_LOC + "/isactive/";
    static final String PATH_LOC_ISNEWAGREEMENT = PATH_LOC + "/isnewagreement/";

    static final String TYPE_CLIENT = "client";
    static final String PATH_CLIENT = TYPE_CLIENT;
    static final String PATH_CLIENT_PACKAGE = PATH_CLIENT + "/package/";
    static final String PATH_CLIENT_PERMISSION = PATH_CLIENT + "/permission/";

    static final String TYPE_POI = "poi";
    /**
     * POI URIs have the form poi/category/<number>, so the category number is path segment 2.
     */
    static final String PATH_POI = TYPE_POI + "/category/";

    static final String TYPE_GEOFENCE = "geofence";
    static final String PATH_GEOFENCE = TYPE_GEOFENCE;
    static final String PATH_GEOFENCE_PACKAGE = PATH_GEOFENCE + "/package/";
    static final String PATH_GEOFENCE_ABSOLUTE_ID = PATH_GEOFENCE + "/absoluteid/";

    /**
     * Returned by getType: the "dir" types describe URIs that may yield many rows, the "item"
     * types those addressing one row by id, package or absolute id.
     */
    static final String CONTENT_TYPE_LOCATION = "vnd.android.cursor.dir/vnd.kddi.location";
    static final String CONTENT_TYPE_CLIENT = "vnd.android.cursor.dir/vnd.kddi.client";
    static final String CONTENT_TYPE_POI = "vnd.android.cursor.dir/vnd.kddi.poi";
    static final String CONTENT_TYPE_GEOFENCE = "vnd.android.cursor.dir/vnd.kddi.geofence";
    static final String CONTENT_ITEM_TYPE_LOCATION = "vnd.android.cursor.item/vnd.kddi.location";
    static final String CONTENT_ITEM_TYPE_CLIENT = "vnd.android.cursor.item/vnd.kddi.client";
    static final String CONTENT_ITEM_TYPE_POI = "vnd.android.cursor.item/vnd.kddi.poi";
    static final String CONTENT_ITEM_TYPE_GEOFENCE = "vnd.android.cursor.item/vnd.kddi.geofence";

    /**
     * Query-parameter keys added by remakeUri to the URI passed to observers; KEY_ID carries the
     * new row id after an insert, and KEY_COUNT carries the number of rows touched by an update or
     * delete.
     */
    static final String KEY_COUNT = "count";
    static final String KEY_ID = "_id";
    static final String KEY_ACTION = "action";
    static final String KEY_CALLER = "caller";

    static final String ACTION_INSERT = "insert";
    static final String ACTION_UPDATE = "update";
    static final String ACTION_DELETE = "delete";

    /**
     * Match codes returned by mUriMatcher; they are only compared with each other, so any distinct
     * ints work, and they are grouped by tens per table.
     */
    private static final int LOC = 11;
    private static final int LOC_ID = 12;
    private static final int LOC_GETS = 13;
    private static final int LOC_ISACTIVE = 14;
    private static final int LOC_ISNEWAGREEMENT = 16;
    private static final int CLIENT = 21;
    private static final int CLIENT_PACKAGE = 22;
    private static final int CLIENT_PERMISSION = 24;
    private static final int POI = 31;
    private static final int GEOFENCE = 41;
    private static final int GEOFENCE_ABSOLUTE_ID = 42;
    private static final int GEOFENCE_PACKAGE = 43;

    /**
     * Per-batch counters used by ctrlNotifyChange: the counter rises once per write inside the
     * batch, and the size is the batch's operation count; applyBatch sets both before its
     * transaction and resets both to 0 afterwards.
     */
    private int mTransactionCounter = 0;
    private int mTransactionSize;

    /**
     * Static, so it serializes batches and client-table access across every provider instance in
     * the process, not just this one.
     */
    private static Object sMonitor = new Object();
    private UriMatcher mUriMatcher;

    /**
     * With caller "x", action insert, key "_id" and value "7", a base URI ending in /client
     * becomes .../client?action=insert&caller=x&_id=7; the extra pair is skipped when key or value
     * is null.
     */
    private Uri remakeUri(Uri baseUri, String caller, String action, String key, String value) {
        Uri.Builder builder = baseUri.buildUpon();

        builder.appendQueryParameter(KEY_ACTION, action);
        builder.appendQueryParameter(KEY_CALLER, caller);

        if(key != null && value != null) {
            builder.appendQueryParameter(key, value);
        }

        return builder.build();
    }

    /**
     * Restricts an operation to this app's own process package; a null caller fails the equals
     * test and also throws.
     */
    private void checkSelfCaller(String caller) {
        if(!getContext().getPackageName().equals(caller)) {
            throw new SecurityException();
        }
    }

    @Override
    public final boolean onCreate() {
        // Set first so every later log line, including the one below, carries the package name.
        Log.sAppName = getContext().getPackageName();

        Log.v(TAG, "onCreate()");

        String auth = getAuthority(getContext().getPackageName());

        // Registers twelve patterns; "#" matches a numeric segment and "*" any single segment, and
        // NO_MATCH (-1) is returned for everything else so the default branches handle it.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(auth, PATH_LOC, LOC);
        mUriMatcher.addURI(auth, PATH_LOC_ID + "#", LOC_ID);
        mUriMatcher.addURI(auth, PATH_LOC_GETS + "#", LOC_GETS);
        mUriMatcher.addURI(auth, PATH_LOC_ISACTIVE, LOC_ISACTIVE);
        mUriMatcher.addURI(auth, PATH_LOC_ISNEWAGREEMENT, LOC_ISNEWAGREEMENT);
        mUriMatcher.addURI(auth, PATH_CLIENT, CLIENT);
        mUriMatcher.addURI(auth, PATH_CLIENT_PACKAGE + "*", CLIENT_PACKAGE);
        mUriMatcher.addURI(auth, PATH_CLIENT_PERMISSION, CLIENT_PERMISSION);
        mUriMatcher.addURI(auth, PATH_POI + "#", POI);
        mUriMatcher.addURI(auth, PATH_GEOFENCE, GEOFENCE);
        mUriMatcher.addURI(auth, PATH_GEOFENCE_ABSOLUTE_ID + "*", GEOFENCE_ABSOLUTE_ID);
        mUriMatcher.addURI(auth, PATH_GEOFENCE_PACKAGE + "*", GEOFENCE_PACKAGE);

        return true;
    }

    /**
     * Checks run in a fixed order: the token check applies even to this app itself, then the
     * own-package bypass, then lookup in the client table. Any failure returns false, so query
     * answers with a null cursor rather than an exception.
     */
    private boolean canReturnLocation(String caller) {
        Log.v(TAG, "canReturnLocation()");

        Log.v(TAG, "トークンの有効期限チェック");
        if(!checkToken()) {
            Log.d(TAG, "トークンの有効期限が切れているので位置情報を返さない");

            return false;
        }

        if(getContext().getPackageName().equals(caller)) {
            Log.d(TAG, "自アプリからの問合せの場合はチェックしない");

            return true;
        }

        Log.v(TAG, "クライアントアプリ認証ができているアプリかどうかチェック");

        Client client = getClient(caller);

        if(client == null) {
            Log.d(TAG, "CPリストに存在しない");

            return false;
        }

        if(!client.canGetLocation()) {
            Log.d(TAG, "クライアントアプリ認証ができていない");

            return false;
        }

        return true;
    }

    /**
     * Returns the first row whose package name equals the caller, or null when there is none or
     * when the select throws a RuntimeException, so a database error is treated like an unknown
     * caller.
     */
    private Client getClient(String caller) {
        Log.v(TAG, "getClient() caller=" + caller);

        String query = Client.CLIENT_TABLE.PACKAGE_NAME + "=?";
        Client client = null;
        Cursor c = null;

        try {
            c = Database.select(getContext(), "CLIENT_TABLE", query, new String[] {caller}, null, null);
            List<Client> clientList = Client.toList(c, null);

            if(clientList.size() == 0) {
                return null;
            }

            client = clientList.get(0);
        } catch(RuntimeException e) {
            Log.d(TAG, e);
        } finally {
            // Runs on the early return for an empty list too, so the cursor is closed on every
            // path; a failure while closing is ignored.
            if(c != null) {
                try {
                    c.close();
                } catch(Exception e) {
                }
            }
        }
        return client;
    }

    /**
     * Returns the stored token state immediately and does not wait for a refresh: when it is
     * false, updateToken is posted to the main looper and the current call still answers false.
     * Each failing call posts another refresh request.
     */
    private boolean checkToken() {
        Log.v(TAG, "checkToken()");

        boolean tokenEnabled = Parameter.isTokenEnabled(getContext());

        if(!tokenEnabled) {
            Log.d(TAG, "トークンが有効期限を超えているのでトークン再取得する");

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {

                @Override
                public void run() {
                    Core.getInstance().updateToken(KlopProvider.this.getContext());
                }
            });
        }

        return tokenEnabled;
    }

    /**
     * Unlike canReturnLocation, a caller that is unknown or not authorized gets a
     * SecurityException rather than false.
     */
    private boolean canAccessGeofence(String caller) {
        Log.v(TAG, "canAccessGeofence()");

        if(getContext().getPackageName().equals(caller)) {
            Log.d(TAG, "自アプリからの問合せの場合はチェックしない");

            return true;
        }

        SQLiteDatabase database = Database.getInstance(getContext(), true);
        boolean isTransaction = database.inTransaction();

        // SQLiteDatabase.inTransaction reports a transaction held by the current thread.
        // applyBatch runs this check once before beginTransaction, so per-operation calls made
        // from inside the batch skip the lookup.
        if(isTransaction) {
            Log.v(TAG, "トランザクション中はチェックしない ※トランザクションの前に認証チェックを行う事");

            return true;
        }

        Log.v(TAG, "クライアントアプリ認証ができているアプリかどうかチェック");

        Client client = getClient(caller);

        if(client == null) {
            Log.d(TAG, "CPリストに存在しない");

            throw new SecurityException();
        }

        if(!client.canGetLocation()) {
            Log.d(TAG, "クライアントアプリ認証ができていない");

            throw new SecurityException();
        }

        return true;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        Log.v(TAG, "applyBatch()");

        // Holding sMonitor for the whole batch keeps the shared counters and the transaction from
        // interleaving with another batch or with client-table calls.
        synchronized(sMonitor) {
            SQLiteDatabase database = Database.getInstance(getContext(), true);
            String caller = Util.getCallerPackage(getContext());

            // The caller is the same for every operation, so one check covers the batch, and the
            // loop stops at the first geofence URI. A SecurityException here is raised before the
            // transaction begins, so nothing is written.
            for(ContentProviderOperation operation : operations) {
                int match = mUriMatcher.match(operation.getUri());

                if(match == GEOFENCE || match == GEOFENCE_ABSOLUTE_ID || match == GEOFENCE_PACKAGE) {
                    canAccessGeofence(caller);
                    break;
                }
            }

            // The counters are set after the transaction starts. With three operations that each
            // write, ctrlNotifyChange sees counts 1 and 2 and stays quiet, then notifies at 3. An
            // operation that returns before reaching insertDb, updateDb or deleteDb does not
            // advance the counter.
            database.beginTransaction();
            mTransactionCounter = 0;
            mTransactionSize = operations.size();

            try {
                // super.applyBatch calls this provider's insert, update and delete on the same
                // thread, so they see inTransaction as true. If any of them throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back the whole
                // batch.
                ContentProviderResult[] results = super.applyBatch(operations);

                database.setTransactionSuccessful();

                return results;
            } finally {
                // Resetting in finally keeps later single calls from comparing against a stale
                // batch size, even after a failed batch.
                database.endTransaction();
                mTransactionCounter = 0;
                mTransactionSize = 0;
            }
        }
    }

    /**
     * Outside a transaction every write notifies at once. Inside one, only the write that brings
     * the counter up to the batch size notifies, using that write's URI with its action and caller
     * parameters.
     */
    private boolean ctrlNotifyChange(Uri uri) {
        Log.v(TAG, "ctrlTransaction()");

        SQLiteDatabase database = Database.getInstance(getContext(), true);
        boolean isTransaction = database.inTransaction();

        if(!isTransaction) {
            Log.v(TAG, "トランザクション中ではないのでnotifyChange()する");
            getContext().getContentResolver().notifyChange(uri, null);

            return true;
        }

        // Inside a batch only the last operation notifies observers
        mTransactionCounter++;
        Log.v(TAG, "トランザクション中なのでカウントアップ mTransactionCounter=" + mTransactionCounter);
        // yieldIfContendedSafely may briefly commit and reopen the transaction so other threads
        // waiting on the database can run between batch operations.
        database.yieldIfContendedSafely();

        if(mTransactionCounter >= mTransactionSize) {
            Log.v(TAG, "トランザクションの最後に達したのでnotifyChange()する");
            getContext().getContentResolver().notifyChange(uri, null);

            return true;
        }

        Log.v(TAG, "トランザクションの最後に達していないのでnotifyChange()しない");

        return false;
    }

    /**
     * Each case either returns its own cursor directly or fills table, where, args and limit and
     * breaks to the shared select at the end. Location, POI and geofence cases check the caller
     * first, while the client cases do not.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder) {
        Cursor cursor = null;
        String caller = Util.getCallerPackage(getContext());
        String table = null;
        String limit = null;
        String where = null;
        String[] where_args = null;
        String columns_name = "Permission";

        Log.v(TAG, "query() callerPackage=" + caller + " uri=" + uri);

        switch(mUriMatcher.match(uri)) {
            case LOC:
                Log.d(TAG, "LOC");

                if(!canReturnLocation(caller)) {
                    Log.d(TAG, "位置情報を返さない");

                    return null;
                }

                table = "LOCATION_TABLE";
                where = selection;
                where_args = selectionArgs;
                break;

            // Ignores the caller's selection and sort order: for location/gets/5 it returns the 5
            // newest rows, using TIME descending as the sort and "5" as the limit.
            case LOC_GETS:
                Log.d(TAG, "LOC_GETS");

                if(!canReturnLocation(caller)) {
                    Log.d(TAG, "位置情報を返さない");

                    return null;
                }

                table = "LOCATION_TABLE";
                sortOrder = KlopLocation.LOCATION_TABLE.TIME.name() + " desc";
                limit = uri.getPathSegments().get(2);
                break;

            case LOC_ISACTIVE:
                Log.d(TAG, "LOC_ISACTIVE");

                // One row and one column named "Permission", holding the status number as text.
                MatrixCursor mc = new MatrixCursor(new String[] {columns_name});
                mc.addRow(new String[] {String.valueOf(isLocationState())});

                return mc;

            case LOC_ISNEWAGREEMENT:
                Log.d(TAG, "LOC_ISNEWAGREEMENT");

                MatrixCursor mc2 = new MatrixCursor(new String[] {columns_name});
                mc2.addRow(new String[] {String.valueOf(isNewKlopAgreement())});

                return mc2;

            case CLIENT:
                Log.d(TAG, "CLIENT");

                // Client reads take sMonitor so they cannot run in the middle of a batch or
                // another client write.
                synchronized(sMonitor) {
                    cursor = Database.select(getContext(), "CLIENT_TABLE", selection, selectionArgs, sortOrder, null);
                }
                return cursor;

            case CLIENT_PACKAGE:
                Log.d(TAG, "CLIENT_PACKAGE");

                table = "CLIENT_TABLE";
                where = Client.CLIENT_TABLE.PACKAGE_NAME + "=?";
                where_args = new String[] {uri.getPathSegments().get(2)};
                break;

            case CLIENT_PERMISSION:
                Log.d(TAG, "CLIENT_PERMISSION");

                // Only a side effect: when permissions are missing a request intent is sent, and
                // the query still returns no cursor.
                isPermissions();

                return null;

            case POI:
                Log.d(TAG, "POI");

                // queryPoi throws SecurityException when the category table does not exist,
                // instead of returning null.
                cursor = queryPoi(uri, projection, selection, selectionArgs, sortOrder);
                return cursor;

            case GEOFENCE:
                Log.d(TAG, "GEOFENCE");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceを返さない");

                    return null;
                }

                table = "GEOFENCE_TABLE";
                where = selection;
                where_args = selectionArgs;
                break;

            case GEOFENCE_ABSOLUTE_ID:
                Log.d(TAG, "GEOFENCE_ABSOLUTE_ID");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceを返さない");

                    return null;
                }

                table = "GEOFENCE_TABLE";

                // The absolute id carries both owner package and geofence id; the Geofence helpers
                // split it into the two arguments of the where clause.
                String absoluteId = uri.getPathSegments().get(2);

                where = Geofence.GEOFENCE_TABLE.PACKAGE_NAME + "=? and " + Geofence.GEOFENCE_TABLE.ID + "=?";
                where_args = new String[] {
                    Geofence.separatePackageName(absoluteId),
                    Geofence.separateId(absoluteId),
                };
                break;

            case GEOFENCE_PACKAGE:
                Log.d(TAG, "GEOFENCE_PACKAGE");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceを返さない");

                    return null;
                }

                table = "GEOFENCE_TABLE";
                where = Geofence.GEOFENCE_TABLE.PACKAGE_NAME + "=?";
                where_args = new String[] {uri.getPathSegments().get(2)};
                break;

            default:
                Log.d(TAG, "知らないURI uri=" + uri);

                return null;
        }

        // Shared by the cases that break out of the switch; the caller's projection is not passed
        // on, and limit is non-null only for LOC_GETS.
        cursor = Database.select(getContext(), table, where, where_args, sortOrder, limit);

        return cursor;
    }

    private Cursor queryPoi(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
        Log.v(TAG, "queryPoi()");

        String caller = Util.getCallerPackage(getContext());
        // The "#" pattern ensures the segment is numeric, so Integer.valueOf parses digits; the
        // same number picks both the existence check and the table queried.
        String categoryId = uri.getPathSegments().get(2);
        boolean canReturn = canReturnPoiData(caller, Integer.valueOf(categoryId));

        if(!canReturn) {
            Log.d(TAG, "POIデータを返さない");

            throw new SecurityException();
        }

        String table = Poi.getTableName(Integer.valueOf(categoryId));

        return DatabasePoi.select(getContext(), table, selection, selectionArgs, sortOrder, null, false);
    }

    /**
     * Decides by the existence of the category's table alone; the caller argument plays no part in
     * the result.
     */
    private boolean canReturnPoiData(String caller, int categoryId) {
        Log.v(TAG, "canReturnPoiData()");

        Log.v(TAG, "POIカテゴリのテーブルがあるかチェック");

        String table = Poi.getTableName(categoryId);
        boolean canReturn = DatabasePoi.isExsistTable(getContext(), table);

        if(!canReturn) {
            Log.d(TAG, "POIカテゴリに該当するテーブルが存在しない table=" + table);
        }

        return canReturn;
    }

    /**
     * Location rows may only be inserted by this app itself, client rows are inserted under
     * sMonitor and return early, and geofence rows need an authorized caller. The second switch
     * then runs follow-up work for location inserts.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        String caller = Util.getCallerPackage(getContext());
        String table;

        Log.v(TAG, "insert() callerPackage=" + caller + " uri=" + uri);

        switch(mUriMatcher.match(uri)) {
            case LOC:
                Log.d(TAG, "LOC");
                checkSelfCaller(caller);

                table = "LOCATION_TABLE";
                break;

            case CLIENT:
                Log.d(TAG, "CLIENT");

                synchronized(sMonitor) {
                    table = "CLIENT_TABLE";

                    ret = insertDb(uri, caller, table, values);
                }
                return ret;

            case GEOFENCE:
                Log.d(TAG, "GEOFENCE");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceアクセス不可");

                    return null;
                }

                table = "GEOFENCE_TABLE";

                break;

            default:
                Log.d(TAG, "知らないURI uri=" + uri);

                return null;
        }

        ret = insertDb(uri, caller, table, values);

        // Matches the URI again so the post-insert work runs only for location history, after
        // insertDb has already notified observers.
        switch(mUriMatcher.match(uri)) {
            case LOC:
                Log.d(TAG, "位置情報履歴登録成功時の処理開始");

                // The history cap comes from stored parameters loaded on each insert, so a changed
                // mLocationsMax applies from the next location insert.
                Parameter param = new Parameter();

                param.load(getContext());
                cutRecord(table, param.mLocationsMax);

                Log.i(TAG, "Send Location Update Notice");

                Log.v(TAG, "位置情報更新を各クライアントアプリへ通知");

                // The broadcast follows trimming, so receivers that query the history see at most
                // mLocationsMax rows.
                Util.broadcastLocationUpdate(getContext());

                break;

        }
        return ret;
    }

    /**
     * Builds the observer URI from the new row id; an insert that returns id 7 on .../location
     * yields .../location?action=insert&caller=<caller>&_id=7.
     */
    private Uri insertDb(Uri uri, String callerPackage, String table, ContentValues values) {
        long id = Database.insert(getContext(), table, values);
        Uri ret = remakeUri(uri, callerPackage, ACTION_INSERT, KEY_ID, String.valueOf(id));

        ctrlNotifyChange(ret);

        return ret;
    }

    /**
     * With recordMax 100 and count 101, the subquery takes the _id at offset 100 in descending
     * order, which is the oldest row, and the delete removes every row with that _id or lower,
     * leaving 100. This relies on _id growing with insertion order.
     */
    private void cutRecord(String table, int recordMax) {

        long count = Database.count(getContext(), table);

        Log.v(TAG, "cutRecord() insert後count=" + count);

        if(count > recordMax) {
            Log.d(TAG, "レコードが所定の件数を超えたので古いレコードを削除");

            // Keep only the newest recordMax rows
            String sql = "delete from " + table + " where _id <= (select _id from " + table
                    + " ORDER BY _id DESC LIMIT 1 OFFSET " + recordMax + ")";

            // A failed trim is logged and not rethrown, so the insert that triggered it still
            // reports success.
            try {
                Database.exec(getContext(), sql, true);
            } catch(RuntimeException e) {
                Log.d(TAG, "押し出し処理エラー");
                Log.d(TAG, e);
            }
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays -1 for an unknown URI or a refused geofence call, which callers can tell apart
        // from a count of 0 matching rows.
        int ret = -1;
        String caller = Util.getCallerPackage(getContext());
        String table = null;
        String where = null;
        String[] where_args = null;

        Log.v(TAG, "update() callerPackage=" + caller + " uri=" + uri);

        switch(mUriMatcher.match(uri)) {
            case LOC_ID:
                Log.d(TAG, "LOC_ID");
                checkSelfCaller(caller);

                // The "#" pattern limits the id segment to digits before it is placed into the
                // where clause.
                table = "LOCATION_TABLE";
                where = KlopLocation.LOCATION_TABLE._id + "=" + uri.getPathSegments().get(2);
                break;

            case CLIENT_PACKAGE:
                Log.d(TAG, "CLIENT_PACKAGE");

                // Table, where clause and update are all done inside the lock, and the result is
                // returned before the shared update at the end.
                synchronized(sMonitor) {
                    table = "CLIENT_TABLE";
                    where = Client.CLIENT_TABLE.PACKAGE_NAME + "=?";
                    where_args = new String[] {uri.getPathSegments().get(2)};

                    ret = updateDb(uri, caller, table, where, where_args, values);
                }
                return ret;

            case GEOFENCE:
                Log.d(TAG, "GEOFENCE");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceアクセス不可");

                    return -1;
                }

                table = "GEOFENCE_TABLE";
                where = selection;
                where_args = selectionArgs;
                break;

            case GEOFENCE_ABSOLUTE_ID:
                Log.d(TAG, "GEOFENCE_ABSOLUTE_ID");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceアクセス不可");

                    return -1;
                }

                table = "GEOFENCE_TABLE";

                String absoluteId = uri.getPathSegments().get(2);

                where = Geofence.GEOFENCE_TABLE.PACKAGE_NAME + "=? and " + Geofence.GEOFENCE_TABLE.ID + "=?";
                where_args = new String[] {
                    Geofence.separatePackageName(absoluteId),
                    Geofence.separateId(absoluteId),
                };
                break;

            default:
                Log.d(TAG, "知らないURI uri=" + uri);

                return -1;
        }

        ret = updateDb(uri, caller, table, where, where_args, values);

        return ret;
    }

    /**
     * The observer URI carries the affected-row count; an update touching 3 rows produces
     * ?action=update&caller=<caller>&count=3.
     */
    private int updateDb(Uri uri, String caller, String table, String where, String[] where_args,
                         ContentValues values) {
        int ret = -1;

        ret = Database.update(getContext(), table, where, where_args, values);

        Uri uri_ret = remakeUri(uri, caller, ACTION_UPDATE, KEY_COUNT, String.valueOf(ret));

        ctrlNotifyChange(uri_ret);

        return ret;
    }

    /**
     * Location deletes are limited to this app itself, both client forms run under sMonitor and
     * return early, and the geofence forms need an authorized caller.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = -1;
        String caller = Util.getCallerPackage(getContext());
        String table = null;
        String where = null;
        String[] where_args = null;

        Log.v(TAG, "delete() callerPackage=" + caller + " uri=" + uri);

        switch(mUriMatcher.match(uri)) {
            case LOC:
                Log.d(TAG, "LOC");
                checkSelfCaller(caller);

                table = "LOCATION_TABLE";
                where = selection;
                where_args = selectionArgs;
                break;

            case CLIENT:
                Log.d(TAG, "CLIENT");

                synchronized(sMonitor) {
                    // The caller's own selection is applied to the client table as given.
                    ret = deleteDb(uri, caller, "CLIENT_TABLE", selection, selectionArgs);
                }
                return ret;

            case CLIENT_PACKAGE:
                Log.d(TAG, "CLIENT_PACKAGE");

                synchronized(sMonitor) {
                    table = "CLIENT_TABLE";
                    where = Client.CLIENT_TABLE.PACKAGE_NAME + "=?";
                    where_args = new String[] {uri.getPathSegments().get(2)};

                    ret = deleteDb(uri, caller, table, where, where_args);
                }
                return ret;

            case GEOFENCE:
                Log.d(TAG, "GEOFENCE");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceアクセス不可");

                    return -1;
                }

                table = "GEOFENCE_TABLE";
                where = selection;
                where_args = selectionArgs;
                break;

            case GEOFENCE_ABSOLUTE_ID:
                Log.d(TAG, "GEOFENCE_ABSOLUTE_ID");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceアクセス不可");

                    return -1;
                }

                table = "GEOFENCE_TABLE";
                where = Geofence.GEOFENCE_TABLE.PACKAGE_NAME + "=? and " + Geofence.GEOFENCE_TABLE.ID
                        + "=?";

                String absoluteId = uri.getPathSegments().get(2);

                where_args = new String[] {
                    Geofence.separatePackageName(absoluteId),
                    Geofence.separateId(absoluteId),
                };

                break;

            case GEOFENCE_PACKAGE:
                Log.d(TAG, "GEOFENCE_PACKAGE");

                if(!canAccessGeofence(caller)) {
                    Log.d(TAG, "Geofenceアクセス不可");

                    return -1;
                }

                table = "GEOFENCE_TABLE";
                where = Geofence.GEOFENCE_TABLE.PACKAGE_NAME + "=?";
                where_args = new String[] {uri.getPathSegments().get(2)};
                break;

            default:
                Log.d(TAG, "知らないURI uri=" + uri);

                return -1;
        }

        ret = deleteDb(uri, caller, table, where, where_args);

        return ret;
    }

    /**
     * Same pattern as updateDb, but with action delete; Database.delete's row count becomes the
     * count parameter and the return value.
     */
    private int deleteDb(Uri uri, String caller, String table, String where, String[] where_args) {
        int ret = -1;

        ret = Database.delete(getContext(), table, where, where_args);

        Uri uri_ret = remakeUri(uri, caller, ACTION_DELETE, KEY_COUNT, String.valueOf(ret));

        ctrlNotifyChange(uri_ret);

        return ret;
    }

    /**
     * Unlike query, insert, update and delete, which answer an unknown URI with null or -1, this
     * throws IllegalArgumentException.
     */
    @Override
    public final String getType(Uri uri) {
        Log.v(TAG, "getType()");

        int mode = mUriMatcher.match(uri);

        switch(mode) {
            case LOC:
            case LOC_GETS:
            case LOC_ISACTIVE:
            case LOC_ISNEWAGREEMENT:
                Log.d(TAG, "return CONTENT_TYPE_LOCATION");

                return CONTENT_TYPE_LOCATION;

            case LOC_ID:
                Log.d(TAG, "return CONTENT_ITEM_TYPE_LOCATION");

                return CONTENT_ITEM_TYPE_LOCATION;

            case CLIENT:
                Log.d(TAG, "return CONTENT_TYPE_CLIENT");

                return CONTENT_TYPE_CLIENT;

            case CLIENT_PACKAGE:
                Log.d(TAG, "return CONTENT_ITEM_TYPE_CLIENT");

                return CONTENT_ITEM_TYPE_CLIENT;

            // The permission URI reports the single-client item type even though its query returns
            // no cursor.
            case CLIENT_PERMISSION:
                Log.d(TAG, "return CONTENT_ITEM_TYPE_CLIENT");

                return CONTENT_ITEM_TYPE_CLIENT;

            case POI:
                Log.d(TAG, "return CONTENT_TYPE_POI");

                return CONTENT_TYPE_POI;

            case GEOFENCE:
            case GEOFENCE_PACKAGE:
                Log.d(TAG, "return CONTENT_TYPE_GEOFENCE");

                return CONTENT_TYPE_GEOFENCE;

            case GEOFENCE_ABSOLUTE_ID:
                Log.d(TAG, "return CONTENT_ITEM_TYPE_GEOFENCE");

                return CONTENT_ITEM_TYPE_GEOFENCE;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // 0 = success, 1 = general error
    private int isLocationState() {
        // The answer depends only on Util.isLocatPermissionState; query turns the returned code
        // into text for its one-row cursor.
        Log.d(TAG, "isLocationState");

        if(!Util.isLocatPermissionState(getContext())) {
            Log.d(TAG, "RESULT_GENERAL_ERROR");

            return KLoPLib.RESULT_GENERAL_ERROR;
        }

        Log.d(TAG, "RESULT_SUCCESS");

        return KLoPLib.RESULT_SUCCESS;
    }

    /**
     * Does nothing when Util.isPermissions reports all permissions present; otherwise sends an
     * intent limited to one target package and returns without waiting for a result.
     */
    private void isPermissions() {
        if(!Util.isPermissions(getContext())) {
            Intent klopRequestPermissionIntent = new Intent(
                "com.lanretix.android.klop.ACTION_REQUEST_PERMISSION_ONLY");

            klopRequestPermissionIntent.setPackage("com.lanretix.android.klop");
            Util.sendIntent(getContext(), klopRequestPermissionIntent);
        }
    }

    private int isNewKlopAgreement() {
        Log.d(TAG, "isNewKlopAgreement");

        // Returned unchanged; query converts it with String.valueOf into the single cell of its
        // cursor.
        return Util.isNewKlopAgreement(getContext());
    }
}
