/*
 * Runs SQL scripts stored in the app's assets to drop, create, upgrade and seed the wallet
 * database. It also hands out readable and writable connections, cached in static fields shared by
 * every instance. DbHelper calls init, updateTable and insertControlUrlList from its create and
 * upgrade callbacks, passing the database it is working on. DAOs are given a DbManager and reach
 * the connections through it. Each script is split on semicolons and executed one statement at a
 * time.
 */
package jp.bravovel.wallet.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.R;
import jp.bravovel.wallet.common.WalletCommon;
import jp.bravovel.wallet.db.dao.CampAdgeneDao;
import jp.bravovel.wallet.db.dao.CampaignDao;
import jp.bravovel.wallet.db.dao.CardUsageInfoDao;
import jp.bravovel.wallet.db.dao.ControlUrlDao;
import jp.bravovel.wallet.db.dao.CouponGiveDao;
import jp.bravovel.wallet.db.dao.CouponIdDao;
import jp.bravovel.wallet.db.dao.CreditInfoDao;
import jp.bravovel.wallet.db.dao.EsyInfoDao;
import jp.bravovel.wallet.db.dao.InfoDao;
import jp.bravovel.wallet.db.dao.InvalidPointInfoDao;
import jp.bravovel.wallet.db.dao.JbankDao;
import jp.bravovel.wallet.db.dao.PointHistDao;
import jp.bravovel.wallet.db.dao.PointInfoDao;
import jp.bravovel.wallet.db.dao.PrShopDao;
import jp.bravovel.wallet.db.dao.PrepaidInfoDao;
import jp.bravovel.wallet.db.dao.SokyuuDao;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.db.dao.UsageDetailsDao;
import jp.bravovel.wallet.db.dao.UserDao;
import jp.bravovel.wallet.db.entity.ControlUrlEntity;
import jp.bravovel.wallet.db.entity.ControlUrlType;
import jp.bravovel.wallet.util.FileUtil;
import jp.bravovel.wallet.util.LogUtil;

/**
 * DBマネージャクラス
 */
public class DbManager {
    private Context mContext = null;
    /**
     * Static, so one readable and one writable connection are shared by all DbManager instances;
     * nothing in this class clears them once set.
     */
    private static SQLiteDatabase mWriteDb;
    private static SQLiteDatabase mReadDb;
    /**
     * Highest schema version of the core layout; DbHelper.onCreate upgrades from this value when
     * it finds the last core schema.
     */
    public static final int CORE_MANAGED_MAX_DB_VERSION = 6;

    // 全処理共通SQL
    public final String SQL_DIR_CREATE = "sql/create";            // CREATE文のファイルを格納しているDIR
    private final String SQL_DIR_DROP = "sql/drop";                // DROP文のファイルを格納しているDIR
    public final String SQL_DIR_QUERY = "sql/query";              // INSERTファイルを格納しているDIR
    /**
     * The only file that insertDefaultData runs from SQL_DIR_QUERY.
     */
    private static final String SQL_QUERY_INS_DEFAULT_DATA = "ins_default_data.sql"; // レコード用デフォルトデータINSERT

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public DbManager(Context context) {
        // mContext is always null at this point in a new object, so the given context is stored
        // every time.
        if (mContext == null || mContext != context) {
            mContext = context;
        }
    }

    /**
     * Readableデータベースを取得する
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getReadableDatabase() {
        // The first call opens the database through a new DbHelper, which may run onCreate or
        // onUpgrade. acquireReference raises its reference count by one, so a single close
        // elsewhere does not release it. Later calls return the cached object without reopening
        // it.
        if (null == mReadDb) {
            DbHelper helper = DbHelper.getInstance(mContext);
            if (mReadDb == null || !mReadDb.isOpen()) {
                mReadDb = helper.getReadableDatabase();
                mReadDb.acquireReference();
            }
        }
        return mReadDb;
    }

    /**
     * Writableデータベースを取得する
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getWritableDatabase() {
        // Same caching as the readable connection; the platform's getWritableDatabase is what runs
        // schema creation or upgrade on the first open.
        if (null == mWriteDb) {
            DbHelper helper = DbHelper.getInstance(mContext);
            if (mWriteDb == null || !mWriteDb.isOpen()) {
                mWriteDb = helper.getWritableDatabase();
                mWriteDb.acquireReference();
            }
        }
        return mWriteDb;
    }

    /**
     * DBのClose処理（処理なし）
     */
    public void closeDb() {
    }

    /**
     * 全てのテーブルのデータを削除する
     * @return 結果 true - 正常、false - 異常
     */
    public boolean deleteAllTable() {
        boolean flag;
        // Tables are cleared one DAO at a time in this order. An exception stops the remaining
        // deletions and returns false, and tables already cleared stay empty, since nothing here
        // wraps the calls in a transaction.
        try {
			new SystemInfoDao(this).clearSystemInfo();
            new PointInfoDao(this).delete();
            new InvalidPointInfoDao(this).delete();
            new PrepaidInfoDao(this).delete();
            new CreditInfoDao(this).delete();
            new EsyInfoDao(this).delete();
            new JbankDao(this).delete();
            new UsageDetailsDao(this).delete();
            new CardUsageInfoDao(this).delete();
            new PointHistDao(this).delete();
            new SokyuuDao(this).deleteAllData();
            new PrShopDao(this).delete();
            new InfoDao(this).deleteTargetingData();
            new InfoDao(this).deletePush();
            new UserDao(this).delete();
            new CampaignDao(this).delete();
            new CouponGiveDao(this).delete();
            new CampAdgeneDao(this).delete();
            new CouponIdDao(this).delete();
            flag = true;
        } catch (Exception ex) {
            LogUtil.e(ex);
            flag = false;
        }
        return flag;
    }

    /**
     * データベースを初期化します。
     * 下記の順番に実行されます。
     * 1.dropTable
     * 2.createTable
     * 3.insertDefaultData
     * @param db SQLiteDatabase
     */
    public void init(final SQLiteDatabase db) {
        // Dropping first lets the create scripts run on a clean file, and defaults go in last
        // because they need the tables to exist.
        dropTable(db);
        createTable(db);
        insertDefaultData(db);
    }

    /**
     * テーブル作成処理を行う
     * @param db SQLiteDatabase
     */
    public void createTable(final SQLiteDatabase db) {
        execSqlFromDirFiles(db, SQL_DIR_CREATE);
    }

    /**
     * テーブル更新処理を行う
     * @param db SQLiteDatabase
     * @param updateDir 更新SQLファイルが収納されたフォルダ
     */
    public void updateTable(final SQLiteDatabase db, final String updateDir) {
        execSqlFromDirFiles(db, updateDir);
    }
    /**
     * コントロールURL一覧テーブルのデータを初期値をDBに登録する
     * @param db SQLiteDatabase
     */
    public void insertControlUrlList(final SQLiteDatabase db) {
		// WalletCommon.isProduction() picks the production or verification URL array, and each URL
		// becomes one BLACK_LIST entry.
		String[] WalletWebviewBlackList;
		if (WalletCommon.isProduction()) {
			// PRODの場合、製品用のURL一覧からリストを作成
			WalletWebviewBlackList = mContext.getResources().getStringArray(R.array.webview_black_list);
		} else {
			// 検証環境の場合、検証用のURL一覧からリストを作成
			WalletWebviewBlackList = mContext.getResources().getStringArray(R.array.webview_black_verify_list);
		}
		List<ControlUrlEntity> entityList = new ArrayList<>();
		for (String blackListUrl: WalletWebviewBlackList) {
			ControlUrlEntity entity = new ControlUrlEntity(ControlUrlType.BLACK_LIST.getType(), blackListUrl);
			entityList.add(entity);
		}
        // The entries are handed over together with the db argument, the database DbHelper is
        // creating or upgrading.
        new ControlUrlDao(new DbManager(mContext)).insert(entityList, db);

    }

    /**
     * テーブル削除処理を行う
     * @param db SQLiteDatabase
     */
    public void dropTable(final SQLiteDatabase db) {
        execSqlFromDirFiles(db, SQL_DIR_DROP);
    }

    /**
     * レコード用デフォルトデータINSERT処理を行う
     * @param db SQLiteDatabase
     */
    public void insertDefaultData(final SQLiteDatabase db) {
        execSqlFromDirOneFile(db, SQL_DIR_QUERY, SQL_QUERY_INS_DEFAULT_DATA);
    }

    /**
     * ヘルパーメソッド
     * 指定フォルダ内のSQLファイル全てのSQLを実行する。
     *
     * @param db SQLiteDatabase
     * @param dirName SQLファイルが収納されたフォルダ
     */
    public void execSqlFromDirFiles(final SQLiteDatabase db, final String dirName) {
        // An empty file name selects every file in the directory.
        execSqlFromDirOneFile(db, dirName, "");
    }

    /**
     * ヘルパーメソッド
     * 指定フォルダ内のSQLファイルの中で、execFileNameに指定されたファイルのSQLのみを実行する
     *
     * @param db SQLiteDatabase
     * @param dirName SQLファイルが収納されたフォルダ
     * @param execFileName 実行するファイル名
     */
    public void execSqlFromDirOneFile(final SQLiteDatabase db, final String dirName, final String execFileName) {
        final AssetManager assets = mContext.getResources().getAssets();
        InputStream is = null;
        try {
            // A failure to list or open an asset is logged and swallowed, ending the run for this
            // directory without telling the caller, whereas a failing statement throws from
            // execSQL and propagates.
            for (final String file : assets.list(dirName)) {
                // 対象ファイルとして指定されていた場合のみ実行
                // NULL又は長さ０の場合は、ディレクトリ内の全てのファイルのSQLが実行対象
                if(execFileName == null || execFileName.length() <= 0 ||
                        execFileName.equals(file)) {
                    is = assets.open(dirName + "/" + file);
                    // セミコロンで区切る
                    for (String sql : FileUtil.getFileContents(is).split(";")) {
                        // Every ";" ends a statement, so scripts cannot hold one inside a literal
                        // or trigger body. Fragments under 14 characters after trimming are
                        // dropped. That covers the empty text after a file's final ";", but also a
                        // short statement like "DROP TABLE ab" (13 characters).
                        sql = sql.trim();
                        // 14文字未満の場合は、破棄
                        if (sql.length() < 14) continue;
                        // The separator removed by split is appended again before execution.
                        sql = sql + ";";    // セミコロンを付加
                        LogUtil.d("execSQL:[" + sql + "]");
                        db.execSQL(sql);
                    }
                }
            }
        } catch (final IOException e) {
            LogUtil.e(e);
        }
    }
}
