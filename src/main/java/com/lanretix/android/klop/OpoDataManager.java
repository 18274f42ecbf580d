/*
 * Provides one shared object that reads and writes OPO records through OpoDataProvider at
 * OpoDataSet.Opo.CONTENT_URI. Records are looked up by their geofence_id or opo_id. Each method
 * builds a "column = ?" selection with the id as its argument. It then turns the provider's result
 * into a boolean, an OpoDataSet, a list or a count. The query methods catch exceptions and close
 * the cursor in finally, so failures show up as null, an empty or partial list, or 0 rather than
 * as thrown errors.
 */
package com.lanretix.android.klop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * クラス定義：OPOデータ管理のワーカを提供する
 */
class OpoDataManager {
    private static final String TAG = OpoDataManager.class.getSimpleName();
    private Context mContext;
    private OpoDataProvider mProvider;
    /**
     * Created on the first getInstance call; the context passed in that call is kept and used for
     * the provider and for every OpoDataSet built from a cursor.
     */
    private static OpoDataManager sOpoDataManager;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private OpoDataManager(Context context) {
        mContext = context;
        mProvider = new OpoDataProvider(mContext);
    }

    /**
     * インスタンスを取得する
     *
     * @param context コンテキスト
     * @return OpoDataManager
     */
    static OpoDataManager getInstance(Context context) {
        // Later calls ignore their context argument and return the instance built on the first
        // call.
        if (sOpoDataManager == null) {
            sOpoDataManager = new OpoDataManager(context);
        }

        return sOpoDataManager;
    }

    /**
     * DBにデータを追加する
     * @param opoDataSet 追加するデータセット
     * @return 処理結果　true(成功)  false(失敗)
     */
    boolean addData(OpoDataSet opoDataSet) {
        Log.d(TAG, "addData()");

        if (opoDataSet == null) {
            Log.d(TAG, "addData() opoDataSet is null...");
            return false;
        }

        // Success means the provider returned a non-null URI for the inserted row.
        return mProvider.insert(OpoDataSet.Opo.CONTENT_URI, opoDataSet.toContentValues()) != null;
    }

    /**
     * DBのデータを更新する
     * @param opoDataSet 更新するデータセット
     * @return 処理結果　true(成功)  false(失敗)
     */
    boolean updateData(OpoDataSet opoDataSet) {
        Log.d(TAG, "updateData()");

        if (opoDataSet == null) {
            Log.d(TAG, "updateData() opoDataSet is null...");
            return false;
        }

        StringBuffer where = new StringBuffer();
        where.append("geofence_id").append(" = ?");

        // Updates every row whose geofence_id equals the record's own id; the result is true when
        // at least one row changed.
        return mProvider.update(OpoDataSet.Opo.CONTENT_URI, opoDataSet.toContentValues(), where.toString(), new String[]{opoDataSet.mOpoData.geofenceId}) != 0;
    }

    /**
     * DBのデータを削除する（OpoId）
     * @param opoId OpoId
     * @return 処理結果　true(成功)  false(失敗)
     */
    boolean deleteDataWithOpoId(String opoId) {
        // A null or empty id returns false without touching the database.
        if ((opoId == null) || opoId.isEmpty()) {
            return false;
        }

        StringBuffer where = new StringBuffer();
        where.append("opo_id").append(" = ?");
        // ret is the number of rows removed, so an id with no matching rows gives false.
        int ret = mProvider.delete(OpoDataSet.Opo.CONTENT_URI, where.toString(), new String[]{opoId});

        return ret > 0;
    }

    /**
     * DBのデータを削除する（GeofenceId）
     * @param geofenceId ジオフェンスID（GeofenceId）
     * @return 処理結果　true(成功)  false(失敗)
     */
    boolean deleteDataWithGeofenceId(String geofenceId) {
        if ((geofenceId == null) || geofenceId.isEmpty()) {
            return false;
        }

        StringBuffer where = new StringBuffer();
        where.append("geofence_id").append(" = ?");
        int ret = mProvider.delete(OpoDataSet.Opo.CONTENT_URI, where.toString(), new String[]{geofenceId});

        return ret > 0;
    }

    /**
     * DBのデータをすべて削除する
     * @return String[] 削除されたジオフェンスID一覧
     */
    String[] deleteAll() {
        List<String> ids = new ArrayList<>();
        // Ids are read before the delete, since the rows are gone afterwards; null entries are
        // skipped.
        List<OpoDataSet> list = getAllData(null);

        if (list != null) {
            for (OpoDataSet opoDataSet : list) {
                if (opoDataSet != null) {
                    ids.add(opoDataSet.mOpoData.geofenceId);
                }
            }
        }

        // A null selection removes every row; the returned array lists the ids read above,
        // whatever the delete count is.
        mProvider.delete(OpoDataSet.Opo.CONTENT_URI, null, null);
        return ids.toArray(new String[]{});
    }

    /**
     * OpoIdのデータをすべて取得する
     * @param opoId OpoId
     * @return 条件に一致したデータセットリスト
     */
    List<OpoDataSet> getDataWithOpoId(String opoId) {
        // Returns null for a missing id, but an empty list when a valid id matches nothing.
        if ((opoId == null) || opoId.isEmpty()) {
            return null;
        }

        StringBuffer where = new StringBuffer();
        where.append("opo_id").append(" = ?");

        Cursor cursor = null;
        List<OpoDataSet> list = new ArrayList<>();

        try {
            cursor = mProvider.query(OpoDataSet.Opo.CONTENT_URI, null, where.toString(), new String[]{opoId}, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                // The loop ends when moveToNext can no longer move, so each row is read once.
                boolean flag = cursor.moveToFirst();
                while (flag && !cursor.isAfterLast()) {
                    list.add(new OpoDataSet(mContext, cursor));
                    flag = cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // After a failure, the rows added before it are still returned.
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * GeofenceIdのデータを取得する（１件取得）
     * @param geofenceId Geofence Id
     * @return 条件に一致したデータ
     */
    OpoDataSet getDataWithGeofenceId(String geofenceId) {
        if ((geofenceId == null) || geofenceId.isEmpty()) {
            return null;
        }

        StringBuffer where = new StringBuffer();
        where.append("geofence_id").append(" = ?");

        Cursor cursor = null;
        OpoDataSet opoDataSet = null;

        try {
            cursor = mProvider.query(OpoDataSet.Opo.CONTENT_URI, null, where.toString(), new String[]{geofenceId}, null);

            if (cursor != null) {
                // If several rows share the id, only the first one is used.
                if (cursor.moveToFirst()) {
                    opoDataSet = new OpoDataSet(mContext, cursor);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null means the id was empty, no row matched, or the query failed.
        return opoDataSet;
    }

    /**
     * 全件取得する
     * @param sortOrder ソート順
     * @return OPOデータセットリスト
     */
    List<OpoDataSet> getAllData(String sortOrder) {
        Log.d(TAG, "getAllData - start");

        Cursor cursor = null;
        List<OpoDataSet> list = new ArrayList<>();

        try {
            // A null selection returns all rows; a null sortOrder leaves the order to the
            // provider.
            cursor = mProvider.query(OpoDataSet.Opo.CONTENT_URI, null, null, null, sortOrder);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                boolean flag = cursor.moveToFirst();
                while (flag && !cursor.isAfterLast()) {
                    list.add(new OpoDataSet(mContext, cursor));
                    flag = cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "getAllData - end");

        return list;
    }

    /**
     * 通知フラグを更新する
     * @param geofenceId Geofence Id
     * @param isNotice 通知フラグ設定値 true(通知済み)  false(未通知)
     */
    void updateNotifyFlag(String geofenceId, boolean isNotice) {
        if ((geofenceId == null) || geofenceId.isEmpty()) {
            return;
        }

        ContentValues cv = new ContentValues();
        // The flag is stored as an integer, 1 for notified and 0 for not notified.
        cv.put("is_notice", isNotice ? 1 : 0);

        StringBuffer where = new StringBuffer();
        where.append("geofence_id").append(" = ?");

        // The number of updated rows is ignored, so an unknown id changes nothing and reports
        // nothing.
        mProvider.update(OpoDataSet.Opo.CONTENT_URI, cv, where.toString(), new String[]{geofenceId});
    }

    /**
     * 指定されたGeofence Idのジオフェンス進入時刻を更新する
     * @param geofenceId Geofence Id
     * @param inTime ジオフェンス進入時刻
     */
    void updateGeofenceInTime(String geofenceId, long inTime) {
        // The log comes before the id check, so even rejected calls are logged with the time
        // converted from milliseconds.
        Log.d(TAG, "updateGeofenceInTime() id: " + geofenceId + "  inTime: " + new Date(inTime).toString());
        if ((geofenceId == null) || geofenceId.isEmpty()) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("geofence_in_time", inTime);

        StringBuffer where = new StringBuffer();
        where.append("geofence_id").append(" = ?");

        mProvider.update(OpoDataSet.Opo.CONTENT_URI, cv, where.toString(), new String[]{geofenceId});
    }


    /**
     * DBのデータ件数を取得する
     * @return 取得件数
     */
    int getDataCount() {
        Cursor cursor;
        try {
            // Every row and column is queried just to read the row count.
            cursor = mProvider.query(OpoDataSet.Opo.CONTENT_URI, null, null, null, null);

            if (cursor == null) {
                return 0;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
        // The cursor is closed only after the count is taken, and a failed query counts as 0.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
