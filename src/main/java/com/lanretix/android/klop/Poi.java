/*
 * Keeps point-of-interest rows in one SQLite table per category, fills those tables from a bundled
 * zip and from a server, and finds the nearest row through a content provider. importStart runs on
 * its own HandlerThread. It imports the bundled database first, then obtains a category master,
 * either saved in preferences or downloaded. loop walks that master one download at a time, taking
 * only categories in the bit mask whose version beats the saved one, until callback notifies the
 * listener and quits the thread. The static sIsImportActive flag makes getPoiData return null
 * while rows are being written.
 */
package com.lanretix.android.klop;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An instance holds the state of one import run: importStart stores the master version, URL and
 * listener, and loop and the HTTP response handlers later read and advance mCounter and mCategorys
 * on it.
 */
class Poi {
    private static final String TAG = "Poi";

    /**
     * Prefix of the per-category version key; saveVersion and loadVersion both append the category
     * id and lower-case the result, so both sides build the same key for a given category.
     */
    private static final String PREFKEY_CATEGORY_VERSION_BASE = "poiversion_category_";

    /**
     * Preference keys for the cached category master: the version passed to importStart when it
     * was saved, and the trimmed CSV text; loadCategoryMaster needs both to reuse the cache.
     */
    static final String PREFKEY_CATEGORYMASTER_VERSION = "poicategorymaster_version";
    static final String PREFKEY_CATEGORYMASTER_DATA = "poicategorymaster_data";

    /**
     * Field positions in one CSV line of POI data: latitude, longitude, then up to three text
     * fields; toContentValues ignores anything after the fifth field.
     */
    private static final int CSV_LATITUDE = 0;
    private static final int CSV_LONGITUDE = 1;
    private static final int CSV_DATA01 = 2;
    private static final int CSV_DATA02 = 3;
    private static final int CSV_DATA03 = 4;

    /**
     * Positions inside each sRanges row: half the box height in latitude, half its width in
     * longitude, and a distance that is only logged, doubled, as kilometres.
     */
    private static final int ARRAY_POS_LATITUDE = 0;
    private static final int ARRAY_POS_LONGITUDE = 1;
    private static final int ARRAY_POS_DISTANCE = 2;

    // 検索範囲を徐々に広げる
    private static final List<double[]> sRanges = new ArrayList<double[]>() {{
        // Each row doubles every value of the row before it, so the eleven boxes grow from ±0.011
        // by ±0.013 degrees up to ±11.264 by ±13.312; getPoiData stops at the first box that
        // returns any row.
        add(new double[]{0.011, 0.013, 1.2});
        add(new double[]{0.022, 0.026, 1.2 * 2});
        add(new double[]{0.044, 0.052, 1.2 * 4});
        add(new double[]{0.088, 0.104, 1.2 * 8});
        add(new double[]{0.176, 0.208, 1.2 * 16});
        add(new double[]{0.352, 0.416, 1.2 * 32});
        add(new double[]{0.704, 0.832, 1.2 * 64});
        add(new double[]{1.408, 1.664, 1.2 * 128});
        add(new double[]{2.816, 3.328, 1.2 * 256});
        add(new double[]{5.632, 6.656, 1.2 * 512});
        add(new double[]{11.264, 13.312, 1.2 * 1024});
    }};

    /**
     * Column definitions shared by every per-category table: Database.createTableSql builds the
     * CREATE statement from these names and options, and toList and toContentValues address
     * columns by the same enum names. DATA01 is NOT NULL, so a CSV line needs at least three
     * fields to be inserted.
     */
    enum POI_TABLE implements DbTable {
        _id("INTEGER PRIMARY KEY AUTOINCREMENT"),
        LATITUDE("REAL NOT NULL"),
        LONGITUDE("REAL NOT NULL"),
        DATA01("TEXT NOT NULL"),
        DATA02("TEXT"),
        DATA03("TEXT");

        private String mOption;

        POI_TABLE(String option) {
            mOption = option;
        }

        @Override
        public String getOption() {
            return mOption;
        }
    }

    static class PoiData {
        int _id;
        double mLatitude;
        double mLongitude;
        String mData01;
        String mData02;
        String mData03;
        int mStatus;
    }

    /**
     * Shared by all instances and read by the static getPoiData. It is true while
     * importFromResourceDb copies the bundled database or the String form of save writes
     * downloaded rows, so lookups return null instead of reading a table that is being replaced.
     */
    private static boolean sIsImportActive = false;

    private Context mContext;
    private PoiListener mPoiListener;
    private List<Category> mCategorys;
    /**
     * Bit mask of categories this instance imports; a category is handled only when its id shares
     * a bit with this value.
     */
    private int mCategoryIds;
    private String mCategoryMasterUrl;
    private String mCategoryMasterVersion;
    private Thread mHttpThread;
    /**
     * Index into mCategorys of the category loop handles next; getCategoryMaster resets it to 0,
     * and it is advanced after each skipped or finished category.
     */
    private int mCounter;

    /**
     * Set by cancle and cleared when the import thread starts. It takes effect only where
     * isCanceled() is called: in loop, in both HTTP response handlers, and between entries of the
     * CSV import.
     */
    private boolean isCanceled = false;

    /**
     * Sent with both the category master request and every category download.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>() {{
        put("Cache-Control", "no-cache, no-store");
    }};

    /**
     * A category matches when the bitwise AND of the two masks is positive: categoryIds 6 with
     * categoryId 2 gives 2, a match, while categoryId 8 gives 0, no match.
     */
    static boolean isMatchCategory(int categoryIds, int categoryId) {
        boolean result;

        if ((categoryIds & categoryId) > 0) {
            result = true;

        } else {
            result = false;
        }

        Log.v(TAG, "isMatchCategory() return=" + result);

        return result;
    }

    static KLoPLib.AreaCodeData getAreaCode(double latitude, double longitude, int zoomLevel) {
        Log.v(TAG, "getAreaCode()");

        // Status 1 is what every rejected input returns; only a fully computed result sets it to
        // 0.
        KLoPLib.AreaCodeData areaCodeData = new KLoPLib.AreaCodeData();
        areaCodeData.Status = 1;

        // 経度が範囲外?
        if ((longitude <= -180.0) || (180.0 <= longitude)) {
            Log.d(TAG, "経度が範囲外 longitude=" + longitude);
            return areaCodeData;
        }

        // 緯度が範囲外?
        if ((latitude <= -85.0) || (85.0 <= latitude)) {
            Log.d(TAG, "緯度が範囲外 latitude=" + latitude);
            return areaCodeData;
        }

        // ズームレベルが範囲外?
        if ((0 > zoomLevel) || (31 < zoomLevel)) {
            Log.d(TAG, "ズームレベルが範囲外 zoomlevel=" + zoomLevel);
            return areaCodeData;
        }

        // Longitude from -180 to 180 and latitude from 85 down to -85 are each cut into
        // 2^zoomLevel equal steps, with row 0 at the north edge. For latitude 0, longitude 0 and
        // zoom 1: X = (180/360)*2 = 1 and Y = (-85*-1)/170*2 = 1; at zoom 0 both are 0. The strict
        // range checks above keep X and Y between 0 and 2^zoomLevel - 1.
        areaCodeData.X = (int) (((longitude + 180.0) / 360.0) * Math.pow(2.0, zoomLevel));
        areaCodeData.Y = (int) ((latitude - 85.0) * -1.0 / 170.0 * Math.pow(2.0, zoomLevel));
        areaCodeData.Status = 0;

        Log.v(TAG, "getAreaCode() return: x=" + areaCodeData.X + " y=" + areaCodeData.Y);

        return areaCodeData;
    }

    private static final String LAT_STR = POI_TABLE.LATITUDE.name();
    private static final String LON_STR = POI_TABLE.LONGITUDE.name();
    /**
     * Four placeholders filled in order by getSelectionArgs: lower and upper latitude, then lower
     * and upper longitude. The bounds are strict, so a point exactly on a box edge is left out.
     */
    private static final String SELECTION = "? < " + LAT_STR + " and " + LAT_STR + " < ?" + " and " + "? < " + LON_STR + " and " + LON_STR + " < ?";

    /**
     * Builds the box centred on the position: with latitude 35.0 and the first range, the latitude
     * bounds are about 34.989 and 35.011, and longitude is widened the same way by range[1].
     */
    private static String[] getSelectionArgs(double latitude, double longitude, double[] range) {
        String[] selectionArgs = new String[]{
                String.valueOf(latitude - range[ARRAY_POS_LATITUDE]),
                String.valueOf(latitude + range[ARRAY_POS_LATITUDE]),
                String.valueOf(longitude - range[ARRAY_POS_LONGITUDE]),
                String.valueOf(longitude + range[ARRAY_POS_LONGITUDE])
        };

        Log.v(TAG, "getSelectionArgs() return=" + selectionArgs);

        return selectionArgs;
    }

    /**
     * Returns null when an import is running, when the provider throws SecurityException, or when
     * even the widest box finds nothing; otherwise it returns the closest row of the first
     * non-empty box. categoryId goes into the URI path poi/category/<id> as a single value, not as
     * a mask.
     */
    static PoiData getPoiData(Context context, String providerAuthority,
                              double latitude, double longitude, int categoryId) {
        Log.v(TAG, "getPoiData() categoryId=" + categoryId);

        LinkedList<PoiData> datas = new LinkedList<PoiData>();

        if (sIsImportActive) {
            Log.d(TAG, "インポート中なのでエラー扱いにする");
            return null;
        }

        // Boxes are tried smallest first and the loop breaks on the first one with rows, so only
        // the rows inside that box compete for nearest.
        for (double[] range : sRanges) {
            Uri uri = KlopProvider.getUri(providerAuthority, "poi/category/" + categoryId);
            String[] selectionArgs = getSelectionArgs(latitude, longitude, range);

            // ここでSecurityExceptionが発生する場合がある

            try {
                // A SecurityException rethrown by gets ends the whole search with null instead of
                // trying a bigger box; any other query error comes back as an empty list and
                // simply widens the box.
                datas = gets(context, uri, SELECTION, selectionArgs);
            } catch (SecurityException e) {
                // 認証情報を確認できなかった
                Log.d(TAG, "認証情報を確認できなかった");

                return null;
            }

            if (datas.size() > 0) {
                Log.d(TAG, "該当あり range=" + (range[ARRAY_POS_DISTANCE] * 2) + "km");
                break;

            } else {
                Log.d(TAG, "この範囲では該当するものが見つからないので範囲を広げる 仮range=" + (range[ARRAY_POS_DISTANCE] * 2) + "km");
            }
        }

        if (datas.size() == 0) {
            List<double[]> ranges = sRanges;
            Log.d(TAG, "該当するものが1つも見つからない 最大range=" + (ranges.get(ranges.size() - 1)[ARRAY_POS_DISTANCE] * 2) + "km");
            return null;

        } else {
            Log.v(TAG, "この範囲のヒット数 count=" + datas.size());
        }

        double closeDistance = -1;
        PoiData retval = null;

        // 最寄りのものを探す
        for (PoiData data : datas) {
            double distance = Util.getDistance(latitude, longitude, data.mLatitude, data.mLongitude);

            // closeDistance starts at -1 to mean no candidate yet. Because the test uses >=, a
            // later row at the same distance replaces an earlier one, so among ties the last row
            // in cursor order wins.
            if ((closeDistance < 0) || (closeDistance >= distance)) {
                Log.d(TAG, "近いのが見つかった distance=" + distance + " data=" + data.mData01);
                retval = data;
                closeDistance = distance;
            }
        }

        Log.v(TAG, "return data=" + retval);

        return retval;
    }

    /**
     * Never returns null. It gives an empty list when the provider is not installed or the query
     * fails with anything other than SecurityException, which is passed on to the caller.
     */
    private static LinkedList<PoiData> gets(Context context, Uri uri, String selection, String[] selectionArgs) {
        Log.v(TAG, "gets() uri=" + uri);

        LinkedList<PoiData> datas = new LinkedList<PoiData>();

        if (!Util.isExsistProvider(context, uri)) {
            Log.d(TAG, "プロバイダが存在しない provider=" + uri.getAuthority());
            return datas;
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;

        try {
            c = resolver.query(uri, null, selection, selectionArgs, null);

            datas = toList(c);

        } catch (SecurityException e) {
            throw e;

        } catch (RuntimeException e) {
            Log.d(TAG, "queryエラー");
            Log.d(TAG, e);

        } finally {
            // toList may already have closed an empty cursor; any exception from this close is
            // ignored.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // 握りつぶす
                }
            }
        }

        return datas;
    }

    /**
     * Only stores the context and the category mask; nothing is read or imported until
     * importStart.
     */
    Poi(Context context, int categoryIds) {
        Log.v(TAG, "Poi() categoryIds=" + categoryIds);

        mContext = context;
        mCategoryIds = categoryIds;
    }

    /**
     * Returns at once while the work runs on a new HandlerThread. Its Looper keeps running after
     * onLooperPrepared, so isCanceled and callback can post to it or quit it. The fields set here
     * are read later by that thread and by the HTTP response handlers.
     */
    void importStart(String version, String baseUrl, PoiListener listener) {
        Log.v(TAG, "importDataStart()");

        mCategoryMasterVersion = version;
        mCategoryMasterUrl = baseUrl;
        mPoiListener = listener;

        new HandlerThread("importPoi") {

            @Override
            public void onLooperPrepared() {
                Log.v(TAG, "import用スレッド開始");
                // Cleared here, so a cancel requested before the thread starts is dropped. The
                // bundled import then runs to the end, because importFromResourceDb never calls
                // isCanceled.
                isCanceled = false;

                // リソースファイルをインポートする
                importFromResourceDb();

                Log.v(TAG, "プリインのインポートが終わったのでサーバとの比較を行う");

                importFromServer();
            }

        }.start();
    }

    /**
     * Looper.myLooper() is the Looper of the calling thread, so this must run on the import
     * HandlerThread; on a thread without a Looper it would throw NullPointerException. Quitting
     * discards pending messages and lets the thread end.
     */
    private void quitThread() {
        Log.v(TAG, "quitThread() HandlerThreadを終了");
        Looper.myLooper().quit();
    }

    /**
     * Only raises the flag: the running step finishes, and the next isCanceled() check that sees
     * it ends the run there without going on to callback.
     */
    void cancle() {
        Log.v(TAG, "cancle()  キャンセルフラグを立てる");
        isCanceled = true;
    }

    /**
     * When cancelled, quitThread is posted to the front of the calling thread's queue instead of
     * being called directly, so the current step returns first. new Handler() needs a Looper on
     * the calling thread.
     */
    private boolean isCanceled() {
        if (!isCanceled) {
            Log.d(TAG, "isCanceled() キャンセルされていない");
            return false;

        } else {
            new Handler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "isCanceled() キャンセルされているので中断してスレッド終了");
                    quitThread();
                }
            });

            Log.d(TAG, "isCanceled() キャンセルされている");
            return true;
        }
    }

    /**
     * Copies the bundled database only when the version in the first zip entry's name is newer
     * than the saved one, then saves a version for every category named in that entry. Errors are
     * only logged, and the run goes on to the server step either way. With entry 1_5-2_7.db and
     * saved version 3 for category 1, 5 > 3, so the copy runs and saves 5 for category 1 and 7 for
     * category 2.
     */
    void importFromResourceDb() {
        Log.v(TAG, "importFromResourceDb()");

        BufferedInputStream bis = null;
        String path = null;

        try {
            // getResourceAsStreamでリソースファイルをバイトストリームとして読み込む
            InputStream is = getClass().getResourceAsStream("poidata.zip");

            // getResourceAsStream returns null when the resource is absent; the name is relative,
            // so it is looked up in this class's package.
            if (is == null) {
                Log.d(TAG, "プリインファイルが存在しない path=" + path);
                return;
            }

            // Only the first entry is read. bis wraps zis, so closing bis in finally also closes
            // the zip stream and the resource stream beneath it.
            ZipInputStream zis = new ZipInputStream(is);
            bis = new BufferedInputStream(zis);
            ZipEntry entry = zis.getNextEntry();

            if (entry == null) {
                Log.d(TAG, "zipの中が空");
                return;
            }
            // ファイル名(例.dbファイル名)を変数に代入
            path = entry.getName();

            int categoryId = getCategoryId(path);
            String version = loadVersion(mContext, categoryId);

            if (version != null) {
                // Only the version of the first '-' separated part is compared, and it is compared
                // as an integer. With no saved version this test is skipped and the copy always
                // runs. A non-numeric name or saved value throws NumberFormatException, which is
                // caught below as a RuntimeException.
                int ver1 = Integer.valueOf(getVersion(path.split("-")[0]));
                int ver2 = Integer.valueOf(version);

                // 保持中のバージョン以下ならインポートしない
                if (ver1 <= ver2) {
                    Log.d(TAG, "更新がないためPOIデータのアップデートは不要");
                    return;
                }
            }

            // Raised only after the version check, so lookups keep working when nothing is copied;
            // finally clears it on every exit path.
            sIsImportActive = true;

            if (!DatabasePoi.importDbFromResouce(mContext, bis)) {
                Log.d(TAG, "ファイルコピーでエラー");
                return;
            }

            // ファイル名に含まれるカテゴリごとにバージョンを保存
            String[] files = path.split("-");

            // Each '-' part carries its own category and version. getVersion strips the extension,
            // which only the last part has, so 2_7.db gives 7. Versions are saved only after a
            // successful copy, so a failed copy is tried again on the next run.
            for (String pathDb : files) {
                categoryId = getCategoryId(pathDb);
                version = getVersion(pathDb);

                saveVersion(mContext, version, categoryId);
            }


            Log.v(TAG, "プリインのImport完了");

        } catch (IOException e) {
            Log.d(TAG, "ファイル読み込みエラー path=" + path);
            Log.d(TAG, e);

        } catch (RuntimeException e) {
            Log.d(TAG, "ファイル読み込みエラー path=" + path);
            Log.d(TAG, e);

        } finally {
            sIsImportActive = false;

            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    // 握りつぶす
                }
            }
        }
    }

    // 未使用
    private void importFromResourceCsv() {
        Log.v(TAG, "importFromResourceCsv()");

        ZipInputStream zis = null;
        String path = null;

        try {
            // getResourceAsStreamでリソースファイルをバイトストリームとして読み込む
            InputStream is = getClass().getResourceAsStream("poidata.zip");

            if (is == null) {
                Log.d(TAG, "プリインファイルが存在しない path=" + path);
                return;
            }

            // Each entry is one category's CSV. ZipInputStream reports end of data at each entry
            // boundary, so save reads only the current entry before getNextEntry moves on.
            zis = new ZipInputStream(is);

            while (true) {
                ZipEntry entry = zis.getNextEntry();

                if (entry == null) {
                    Log.v(TAG, "プリインのImport完了");
                    break;

                } else {
                    // ファイル名を変数に代入
                    path = entry.getName();

                    int categoryId = getCategoryId(path);

                    // An entry whose category bit is not in mCategoryIds is skipped before its
                    // version is even looked at.
                    if ((mCategoryIds & categoryId) != 0) {
                        // 使用宣言されたカテゴリ

                    } else {
                        Log.d(TAG, "使用宣言されていないカテゴリなのでインポートしない categoryIds=" + mCategoryIds);
                        continue;
                    }

                    Log.d(TAG, "使用宣言されているカテゴリ categoryIds=" + mCategoryIds);

                    String version = getVersion(path);
                    String versionPrev = loadVersion(mContext, categoryId);

                    if (versionPrev != null) {
                        // Versions are compared with String.compareTo, so they must sort
                        // lexicographically in the same order as they are released.
                        if (version.compareTo(versionPrev) <= 0) {
                            Log.d(TAG, "保持中のPOIデータより新しいバージョンではないのでインポートしない versionPrev=" + versionPrev + " version=" + version);
                            continue;
                        }
                    }

                    save(mContext, zis, categoryId, version);

                    // Cancellation is checked only between entries, after a category has been
                    // saved.
                    if (isCanceled()) {
                        Log.d(TAG, "プリインデータインポート中にキャンセルされている");
                        break;
                    }
                }
            }

        } catch (IOException e) {
            Log.d(TAG, "ファイル読み込みエラー path=" + path);
            Log.d(TAG, e);

        } catch (RuntimeException e) {
            Log.d(TAG, "ファイル読み込みエラー path=" + path);
            Log.d(TAG, e);

        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    // 握りつぶす
                }
            }
        }
    }

    // ファイル名からカテゴリIDを取得
    private static int getCategoryId(String path) {
        // Takes the text before the first underscore as the id, so 2_7.db gives 2. A name without
        // a leading number throws NumberFormatException, which both zip importers catch as a
        // RuntimeException.
        int retval = Integer.valueOf(path.split("_")[0]);

        Log.v(TAG, "getCategoryId() return=" + retval);

        return retval;
    }

    // ファイル名からバージョンを取得
    private static String getVersion(String path) {
        // 拡張子を除く
        int extIndex = path.lastIndexOf('.');

        // lastIndexOf finds the final dot, so 2_7.db becomes 2_7 and the version is 7. The version
        // is the text between the first and second underscores; a name with no underscore throws
        // ArrayIndexOutOfBoundsException.
        if (extIndex != -1) {
            path = path.substring(0, extIndex);
        }

        String version = path.split("_")[1];

        Log.v(TAG, "getVersion() return=" + version);


        return version;
    }

    /**
     * Wraps a downloaded body for the stream form of save and raises sIsImportActive around it.
     * getBytes and the InputStreamReader in inserts both use the platform default charset. An
     * IOException from a failed insert is only logged, so loop still moves on to the next
     * category.
     */
    private void save(Context context, String csv, int categoryId, String version) {
        Log.v(TAG, "importData() fromString");

        InputStream is = new ByteArrayInputStream(csv.getBytes());

        try {
            sIsImportActive = true;

            save(context, is, categoryId, version);

        } catch (IOException e) {
            Log.d(TAG, "インポートエラー");

        } finally {
            sIsImportActive = false;

            try {
                is.close();
            } catch (Exception e) {
                // 握りつぶす
            }
        }
    }

    /**
     * Holds the Poi.class lock so that concurrent calls to save do not interleave the
     * create-or-clear, insert and version steps. An existing table is emptied first, so the new
     * CSV replaces the old rows instead of adding to them.
     */
    private void save(Context context, InputStream is, int categoryId, String version) throws IOException {
        synchronized (Poi.class) {
            Log.v(TAG, "save() categoryId=" + categoryId);

            if (!DatabasePoi.isExsistTable(context, getTableName(categoryId))) {
                Log.d(TAG, "テーブルが存在しないので作成する table=" + getTableName(categoryId));

                createTable(context, categoryId);

            } else {
                Log.d(TAG, "テーブルが既に存在するので全削除する table=" + getTableName(categoryId));
                deleteAll(context, categoryId);
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            inserts(context, getTableName(categoryId), br);

            // カテゴリごとにバージョン保存
            saveVersion(context, version, categoryId);
        }
    }

    // 呼び出し元メソッドで同期制御するのでここでは同期しない
    private static boolean createTable(Context context, int categoryId) {
        Log.v(TAG, "createTable() categoryId=" + categoryId);

        boolean result = true;

        SQLiteDatabase db = DatabasePoi.getInstance(context).open(true);

        try {
            // The table is named by getTableName and built from every POI_TABLE column. A failure
            // is logged and reported as false.
            db.execSQL(Database.createTableSql(POI_TABLE.class, getTableName(categoryId)));

        } catch (RuntimeException e) {
            Log.d(TAG, "テーブル生成エラー");
            Log.d(TAG, e);
            result = false;
        }

        return result;
    }

    // 呼び出し元メソッドで同期制御するのでここでは同期しない
    private static void deleteAll(Context context, int categoryId) {
        Log.v(TAG, "deleteAll() categoryId=" + categoryId);

        try {
            // Errors are only logged, so save goes on to insert even when the old rows could not
            // be removed.
            DatabasePoi.delete(context, getTableName(categoryId), null, null);

        } catch (RuntimeException e) {
            Log.d(TAG, "レコード削除エラー");
            Log.d(TAG, e);
        }
    }

    // プリインのインポートとダウンロードしたデータのインポートの両方から利用する
    private void inserts(Context context, String csvTableName, BufferedReader br) throws IOException {
        Log.v(TAG, "inserts() table=" + csvTableName);

        SQLiteDatabase db = DatabasePoi.getInstance(context).open(true);

        // Holding the DatabasePoi.class lock keeps this transaction apart from others that take
        // the same lock. All lines go into one transaction: either every row of the input is
        // committed, or on an SQLException none is, and the error is rethrown as IOException.
        synchronized (DatabasePoi.class) {
            Log.d(TAG, "synchronized (DatabasePoi.class) 開始 insertsトランザクション");

            db.beginTransaction();
            int lineCount = 0;
            String csv = null;

            try {
                ContentValues values = new ContentValues();

                // Reading stops when ready() reports false or readLine returns null, so only text
                // the reader reports as available without blocking is taken; for an in-memory body
                // that is all of it.
                while (br.ready()) {
                    csv = br.readLine();

                    if (csv == null) {
                        Log.d(TAG, "line == null なので中断");
                        break;
                    }

                    // The same ContentValues is reused for every line. A line that cannot be
                    // parsed at all comes back empty and is skipped, such as an empty line where
                    // Double.valueOf("") fails.
                    values = toContentValues(values, csv);

                    if (values.size() == 0) {
                        Log.d(TAG, "データがおかしいので次");
                        continue;
                    }


                    // A line that parsed only partly still reaches here: 35.1,abc,x keeps only
                    // LATITUDE, and a two-field line lacks DATA01. Either breaks NOT NULL, so
                    // insertOrThrow throws and the whole transaction is rolled back.
                    db.insertOrThrow(csvTableName, null, values);

                    lineCount++;
                }

                Log.v(TAG, "読み終わり lineCount=" + lineCount);
                // Reached only when every insert succeeded; endTransaction in finally then
                // commits, and on any earlier exit it rolls back.
                db.setTransactionSuccessful();

            } catch (SQLException e) {
                Log.d(TAG, "インポートエラー lineCount=" + lineCount + " csv=" + csv);
                throw new IOException(e);

            } finally {
                db.endTransaction();
            }

            Log.d(TAG, "synchronized (DatabasePoi.class) 終了 insertsトランザクション");
        }
    }

    /**
     * Reads every row into PoiData by column name, so the cursor must hold all six POI_TABLE
     * columns; gets passes a null projection. A cursor with no rows is closed here and an empty
     * list is returned.
     */
    private static LinkedList<PoiData> toList(Cursor c) {
        Log.v(TAG, "toList()");

        LinkedList<PoiData> retval = new LinkedList<PoiData>();

        if (c == null) {
            Log.d(TAG, "c == null");
            return retval;
        }

        if (!c.moveToFirst()) {
            Log.d(TAG, "c.moveToFirst() == false");
            c.close();
            return retval;
        }

        do {
            PoiData data = new PoiData();

            data._id = c.getInt(c.getColumnIndex(POI_TABLE._id.name()));
            data.mLatitude = c.getDouble(c.getColumnIndex(POI_TABLE.LATITUDE.name()));
            data.mLongitude = c.getDouble(c.getColumnIndex(POI_TABLE.LONGITUDE.name()));
            data.mData01 = c.getString(c.getColumnIndex(POI_TABLE.DATA01.name()));
            data.mData02 = c.getString(c.getColumnIndex(POI_TABLE.DATA02.name()));
            data.mData03 = c.getString(c.getColumnIndex(POI_TABLE.DATA03.name()));

            retval.add(data);

        } while (c.moveToNext());

        return retval;
    }

    /**
     * Fills values from one line, latitude, longitude and up to three text fields split on commas,
     * so a text field cannot contain a comma. A parse error stops filling at the failing field and
     * is only logged, leaving whatever was put before it.
     */
    private ContentValues toContentValues(ContentValues values, String csv) {
        // 一度クリアしておかないと残骸が残っている
        values.clear();

        try {
            String[] indolent_data = csv.split(",");

            values.put(POI_TABLE.LATITUDE.name(), Double.valueOf(indolent_data[CSV_LATITUDE]));
            values.put(POI_TABLE.LONGITUDE.name(), Double.valueOf(indolent_data[CSV_LONGITUDE]));

            if (indolent_data.length > CSV_DATA01) {
                values.put(POI_TABLE.DATA01.name(), indolent_data[CSV_DATA01]);
            }

            if (indolent_data.length > CSV_DATA02) {
                values.put(POI_TABLE.DATA02.name(), indolent_data[CSV_DATA02]);
            }

            if (indolent_data.length > CSV_DATA03) {
                values.put(POI_TABLE.DATA03.name(), indolent_data[CSV_DATA03]);
            }

        } catch (RuntimeException e) {
            Log.d(TAG, e);
        }

        return values;
    }

    /**
     * For category 4 this gives POI_CATEGORY_4_TABLE; save, createTable and deleteAll all build
     * the name through this method.
     */
    static String getTableName(int categoryId) {
        return "POI_CATEGORY_" + categoryId + "_TABLE";
    }

    /**
     * The only end of a run that notifies the listener. It then quits the import thread's Looper,
     * so it must be called on that thread.
     */
    private void callback() {
        Log.v(TAG, "callback()");

        if (mPoiListener != null) {
            Log.d(TAG, "コールバック");

            mPoiListener.onImportFinished(mContext);
        }

        quitThread();
    }

    private void importFromServer() {
        Log.v(TAG, "importFromServer()");

        getCategoryMaster(mCategoryMasterUrl);
    }

    /**
     * Handles one category per call. A skipped category recurses straight to the next index. A
     * category to download returns after starting the request, and its response handler advances
     * mCounter and calls loop again, so downloads run one after another. With mCategoryIds 5 and
     * master ids 1, 2 and 4, ids 1 and 4 are downloaded, 2 is skipped, and index 3 reaches
     * callback.
     */
    private void loop() {
        Log.d(TAG, "loop() counter=" + mCounter);

        // The end test comes before the cancel test, so an empty or finished list calls callback
        // even when a cancel was requested.
        if (mCounter >= mCategorys.size()) {
            Log.d(TAG, "インポート完了");
            callback();
            return;
        }

        if (isCanceled()) {
            Log.d(TAG, "DLデータをインポート中？にキャンセルされている");
            return;
        }

        Category category = mCategorys.get(mCounter);

        if ((mCategoryIds & category.mId) != 0) {
            // 使用宣言されたカテゴリ

        } else {
            Log.d(TAG, "使用宣言されていないカテゴリなのでインポートしない categoryIds=" + mCategoryIds);
            mCounter++;
            loop();
            return;
        }

        Log.d(TAG, "使用宣言されているカテゴリ categoryIds=" + mCategoryIds);

        String version = category.mVersion;
        String versionPrev = loadVersion(mContext, category.mId);

        if (versionPrev != null) {
            // A category never imported has no saved version and is always downloaded; otherwise
            // only a strictly greater version is fetched.
            if (version.compareTo(versionPrev) <= 0) {
                Log.d(TAG, "保持中のPOIデータより新しいバージョンではないのでインポートしない versionPrev=" + versionPrev + " version=" + version);
                mCounter++;
                loop();
                return;
            }
        }

        importFromServer_Category(category.mUrl, category.mId, category.mVersion);
    }


    /**
     * Sets mCategorys from a saved or downloaded master, then enters loop. An invalid URL, a
     * non-200 reply or a body that parses to no categories each leave an empty list, so loop goes
     * straight to callback and no category is downloaded.
     */
    private void getCategoryMaster(String categoryMasterUrl) {
        Log.v(TAG, "getCategoryMaster() url=" + categoryMasterUrl);

        // 通信タイムアウトの時間
        final int timeout = 60;

        String url = categoryMasterUrl;

        if (!URLUtil.isValidUrl(url)) {
            Log.d(TAG, "URLフォーマット異常 url=" + url);
            mCategorys = new ArrayList<Category>();
            loop();
            return;
        }

        // Reset before loadCategoryMaster, so each run starts at the first category whichever
        // source supplies the list.
        mCounter = 0;

        // When loadCategoryMaster returns true it has already filled mCategorys, which is why loop
        // can run here without a download.
        if (loadCategoryMaster(mContext)) {
            Log.d(TAG, "サーバのカテゴリマスタは更新されていないので保存中のデータを使う");

            loop();

        } else {
            Log.d(TAG, "サーバのカテゴリマスタの方が新しいのでダウンロードする");

            Parameter param = new Parameter();
            param.load(mContext);

            // mRetryCount and mIntervalRetry come from the stored Parameter. The run continues in
            // the response handler, which calls loop on every outcome except cancellation.
            mHttpThread = HttpClient.get(mContext, "getCategoryMaster", url, mHeaders,
                    timeout, true, param.mRetryCount, param.mIntervalRetry, new HttpListener() {
                        @Override
                        public int onResponseReceived(Context context, String url,
                                                      int responseCode, String body) {
                            Log.d(TAG, "getCategoryMaster()#onResponseReceived() statusCode=" + responseCode);

                            if (isCanceled()) {
                                Log.d(TAG, "カテゴリマスタDL中にキャンセルされている");
                                return 0;
                            }

                            if (responseCode != HttpURLConnection.HTTP_OK) {
                                Log.d(TAG, "カテゴリマスタの取得に失敗したので処理中断 statusCode=" + responseCode);

                                mCategorys = new ArrayList<Category>();

                                // カテゴリマスタの取得に失敗しても次に進む
                                loop();

                                return 0;
                            }

                            // The body is cached only after it parses into at least one category,
                            // and it is stored under the version given to importStart, not one
                            // read from the reply.
                            mCategorys = parseCategoryMaster(body);

                            if (mCategorys.size() == 0) {
                                Log.d(TAG, "カテゴリマスタのパースに失敗したので処理中断");

                                // カテゴリマスタの取得に失敗しても次に進む
                                loop();

                                return 0;
                            }

                            // ダウンロードしたカテゴリマスタを保存
                            saveCategoryMaster(mContext, mCategoryMasterVersion, body);

                            loop();

                            return 0;
                        }
                    }
            );
        }
    }

    /**
     * The CSV is stored trimmed; parseCategoryMaster skips blank lines, so trimming does not
     * change the parsed list.
     */
    private static boolean saveCategoryMaster(Context context, String version, String csv) {
        Log.v(TAG, "saveCategoryMaster() version=" + version + " data=" + csv);

        try {
            Preference.putString(context, PREFKEY_CATEGORYMASTER_VERSION, version);
            Preference.putString(context, PREFKEY_CATEGORYMASTER_DATA, csv.trim());

            return true;

        } catch (RuntimeException e) {
            Log.d(TAG, "カテゴリマスタ保存エラー");
            return false;
        }
    }

    /**
     * True only when both keys exist, the saved version is not less than mCategoryMasterVersion by
     * String.compareTo, and the saved text parses to at least one category. Saved 20 against
     * requested 20 uses the cache, but against requested 21 it does not. A null
     * mCategoryMasterVersion makes compareTo throw, which ends up as false.
     */
    private boolean loadCategoryMaster(Context context) {
        Log.v(TAG, "loadCategoryMaster()");

        if (!Preference.getSharedPreference(context).contains(PREFKEY_CATEGORYMASTER_VERSION)) {
            Log.d(TAG, PREFKEY_CATEGORYMASTER_VERSION + "が保存されていない");
            return false;
        }

        if (!Preference.getSharedPreference(context).contains(PREFKEY_CATEGORYMASTER_DATA)) {
            Log.d(TAG, PREFKEY_CATEGORYMASTER_DATA + "が保存されていない");
            return false;
        }

        try {
            String version = Preference.getString(context, PREFKEY_CATEGORYMASTER_VERSION);

            Log.v(TAG, "savedVersion=" + version + " mCategoryMasterVersion=" + mCategoryMasterVersion);

            if ((version == null) || (version.compareTo(mCategoryMasterVersion) < 0)) {
                Log.d(TAG, "サーバのカテゴリマスタが新しい");
                return false;
            }

            String data = Preference.getString(context, PREFKEY_CATEGORYMASTER_DATA);

            if (data == null) {
                Log.d(TAG, "カテゴリマスタ読み込み失敗");
                return false;
            }

            // Overwrites mCategorys even when the parse is empty and false follows; the download
            // path then replaces it.
            mCategorys = parseCategoryMaster(data);

            if (mCategorys.size() == 0) {
                Log.d(TAG, "カテゴリマスタパース失敗");
                return false;
            }

            return true;

        } catch (RuntimeException e) {
            Log.d(TAG, "カテゴリマスタロードエラー");

            return false;
        }
    }

    /**
     * Always returns true at once; the outcome is handled in the response handler, which stores
     * the body only for HTTP 200 and in every non-cancelled case advances mCounter and calls loop.
     */
    private boolean importFromServer_Category(String categoryUrl, int categoryId, String version) {
        Log.v(TAG, "importFromServer_Category() version=" + version + " url=" + categoryUrl);

        // 通信タイムアウトの時間
        final int timeout = 60;

        String url = categoryUrl;

        Parameter param = new Parameter();
        param.load(mContext);

        mHttpThread = HttpClient.get(mContext, "updateLatestData", url, mHeaders,
                timeout, true, param.mRetryCount, param.mIntervalRetry, new HttpListener() {
                    @Override
                    public int onResponseReceived(Context context, String url,
                                                  int responseCode, String body) {
                        Log.d(TAG, "onResponseReceived() statusCode=" + responseCode);

                        if (isCanceled()) {
                            Log.d(TAG, "カテゴリデータDL中にキャンセルされている");
                            return 0;
                        }

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "サーバからPOIデータを取得できたのでDB保存を開始");
                            // save raises sIsImportActive while rows are replaced. If the insert
                            // fails, the old saved version stays in place, so that category is
                            // downloaded again on a later run.
                            save(mContext, body, categoryId, version);

                        } else {
                            Log.d(TAG, "異常なレスポンスなので次 statusCode=" + responseCode);
                        }

                        mCounter++;

                        loop();

                        return responseCode;
                    }
                }
        );

        return true;
    }

    private static List<Category> parseCategoryMaster(String csv) {
        Log.v(TAG, "parseCategoryMaster()");

        List<Category> retval = new ArrayList<Category>();

        BufferedReader br = null;

        try {
            br = new BufferedReader(new StringReader(csv));

            while (true) {
                String line = br.readLine();

                if (line == null) {
                    break;
                }

                if (line.trim().length() == 0) {
                    Log.d(TAG, "空白行なのでスキップ");
                    continue;
                }

                String[] indolent_data = line.split(",");

                Category category = new Category();

                category.mId = Integer.valueOf(indolent_data[0]);
                category.mVersion = indolent_data[1];
                category.mUrl = indolent_data[2];

                retval.add(category);
            }

            Log.v(TAG, "パース完了 size=" + retval.size());

        } catch (RuntimeException e) {
            Log.d(TAG, "CSVパースエラー csv=" + csv);
            Log.d(TAG, e);

        } catch (IOException e) {
            Log.d(TAG, e);

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    // 握りつぶす
                }
            }
        }

        return retval;
    }

    // 全クライアントのポイントカテゴリーを取得
    static int getPoiCategoryIdsOfAllClient(Context context) {
        Log.v(TAG, "getPoiCategoryIdsOfAllClient()");

        // クライアント一覧を取得
        List<Client> clients = Client.gets(context, Client.Condition.AUTHENTICITY);

        // Starts from 0 and ORs in the mask of each client returned for
        // Client.Condition.AUTHENTICITY, so masks 1 and 4 give 5, and no clients give 0, which
        // matches no category.
        int categoryIds = 0;

        for (Client client : clients) {
            Log.v(TAG, client.mPackageName + " categoryIds=" + client.mPoiCategoryIds);

            categoryIds |= client.mPoiCategoryIds;
        }

        Log.v(TAG, "getPoiCategoryIdsOfAllClient() return=" + categoryIds);

        return categoryIds;
    }

    private static void saveVersion(Context context, String version, int categoryId) {
        Log.v(TAG, "saveVersion() version=" + version + " categoryId=" + categoryId);

        try {
            // Lower-casing with a fixed locale keeps the key identical in saveVersion and
            // loadVersion; only the letters of the prefix are affected, not the digits of the id.
            String key = (PREFKEY_CATEGORY_VERSION_BASE + categoryId).toLowerCase(Locale.JAPANESE);
            // Failures are only logged; a version that could not be stored leaves the category
            // looking not yet updated, so it is imported again next time.
            Preference.putString(context, key, version);

        } catch (RuntimeException e) {
            Log.d(TAG, "カテゴリバージョン保存エラー");
        }
    }

    private static String loadVersion(Context context, int categoryId) {
        Log.v(TAG, "loadVersion() categoryId=" + categoryId);

        String result;
        String key = (PREFKEY_CATEGORY_VERSION_BASE + categoryId).toLowerCase(Locale.JAPANESE);

        // null covers both a missing key and a failed read, and every caller treats null as never
        // imported and goes ahead with the import.
        if (!Preference.getSharedPreference(context).contains(key)) {
            Log.d(TAG, key + "が保存されていない");
            return null;
        }

        try {
            result = Preference.getString(context, key);

        } catch (RuntimeException e) {
            Log.d(TAG, "カテゴリバージョン読み込みエラー");

            return null;
        }

        if (result == null) {
            Log.d(TAG, "カテゴリバージョン読み込み失敗");
            return null;
        }

        Log.v(TAG, "loadVersion() return=" + result);

        return result;
    }

    /**
     * One line of the category master: a bit id matched against the category mask, a version
     * compared as a string, and the URL of that category's CSV.
     */
    private static class Category {
        int mId;
        String mVersion;
        String mUrl;
    }
}
