/*
 * Opens the wallet SQLite database at a computed file path and brings its schema to version 35 by
 * running asset SQL scripts through DbManager. When the platform reports a fresh database,
 * onCreate inspects the tables already in the file. Depending on what it finds, it either rebuilds
 * everything or replays the upgrade steps from DbManager.CORE_MANAGED_MAX_DB_VERSION. onUpgrade
 * applies each numbered script directory above the old version in ascending order. Two of those
 * steps also seed control URLs or copy push settings into preferences. The helper keeps its
 * context so these callbacks can build DbManager instances and write preferences.
 */
package jp.bravovel.wallet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.bravovel.wallet.common.WalletConstants;
import jp.bravovel.wallet.db.dao.SystemInfoDao;
import jp.bravovel.wallet.util.FileUtil;
import jp.bravovel.wallet.util.LogUtil;
import jp.bravovel.wallet.util.PrefUtil;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Bare file name; if it ever contains a "/", getDbFilePath uses it as a complete path instead
     * of joining it to the document directory.
     */
    private static String DB_NAME = "wallet.sqlite3";
    //データベースバージョン
    private static final int DB_VERSION = 35;
    /**
     * Asset directories holding the SQL files for one schema step each; the three-digit suffix is
     * the version the step reaches, e.g. update012 runs when the old version is below 12.
     */
    private static final String SQL_UPDATE_DIR_007 = "sql/update007";
    private static final String SQL_UPDATE_DIR_008 = "sql/update008";
    private static final String SQL_UPDATE_DIR_009 = "sql/update009";
    private static final String SQL_UPDATE_DIR_010 = "sql/update010";
    private static final String SQL_UPDATE_DIR_011 = "sql/update011";
    private static final String SQL_UPDATE_DIR_012 = "sql/update012";
    private static final String SQL_UPDATE_DIR_013 = "sql/update013";
    private static final String SQL_UPDATE_DIR_014 = "sql/update014";
    private static final String SQL_UPDATE_DIR_015 = "sql/update015";
    private static final String SQL_UPDATE_DIR_016 = "sql/update016";
    private static final String SQL_UPDATE_DIR_017 = "sql/update017";
    private static final String SQL_UPDATE_DIR_018 = "sql/update018";
    private static final String SQL_UPDATE_DIR_019 = "sql/update019";
    private static final String SQL_UPDATE_DIR_020 = "sql/update020";
    private static final String SQL_UPDATE_DIR_021 = "sql/update021";
    private static final String SQL_UPDATE_DIR_022 = "sql/update022";
    private static final String SQL_UPDATE_DIR_023 = "sql/update023";
	private static final String SQL_UPDATE_DIR_024 = "sql/update024";
	private static final String SQL_UPDATE_DIR_025 = "sql/update025";
    private static final String SQL_UPDATE_DIR_026 = "sql/update026";
    private static final String SQL_UPDATE_DIR_027 = "sql/update027";
    private static final String SQL_UPDATE_DIR_028 = "sql/update028";
    private static final String SQL_UPDATE_DIR_029 = "sql/update029";
    private static final String SQL_UPDATE_DIR_030 = "sql/update030";
    private static final String SQL_UPDATE_DIR_031 = "sql/update031";
    private static final String SQL_UPDATE_DIR_032 = "sql/update032";
    private static final String SQL_UPDATE_DIR_033 = "sql/update033";
    private static final String SQL_UPDATE_DIR_034 = "sql/update034";
    private static final String SQL_UPDATE_DIR_035 = "sql/update035";

    /**
     * Context supplied at construction, reused by onCreate and onUpgrade to build DbManager
     * instances and by the version-12 step to write preferences.
     */
    Context mContext;
    private DbHelper(Context context) {
        // getDbFilePath is static because it must run inside the super call, before the instance
        // exists; the null factory means the default cursor factory is used.
        super(context, getDbFilePath(context), null,  DB_VERSION);
        mContext = context;
    }

    /**
     * インスタンス取得
     * @param context コンテキスト
     * @return DbHelper
     */
    public static DbHelper getInstance(Context context) {
        // Builds a new helper on every call, so no helper is shared between callers; DbManager
        // caches the opened databases instead.
        return new DbHelper(context);
    }

    /**
     * スキーマ作成を行う
     * @param db SQLite3
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this when the file's stored version is 0, which can also be a
		// file that already holds tables, so the checks below decide between rebuilding and
		// keeping them.
		LogUtil.d();
		DbManager dbm = new DbManager(mContext);
    	// A full rebuild happens if the system info table or its push setting record is missing,
    	// or the file is recognised as an old core database; init runs the drop, create and
    	// default-data scripts, so rows in dropped tables are lost.
    	if (!(new SystemInfoDao(dbm).isExistsSystemInfoTable(db)) ||
    		 !(SystemInfoDao.isExistsPushSettingRecord(db))   ||
    		  (SystemInfoDao.isCoreOldDb(db))) {
    		// テーブルを作成し、初期データを登録
			dbm.init(db);
			// コントロールURLテーブルへの初期値登録
			dbm.insertControlUrlList(db);
    	} else {
    		// A file matching the last core schema keeps its data and goes through the steps from
    		// version 6 up to 35; if none of the checks here match, nothing runs and the platform
    		// just records the new version.
    		if  (new SystemInfoDao(dbm).isCoreLastDb(db)) {
	    		// コアの最終DBテーブルが存在する場合は、不足分テーブルのみ追加
	    		onUpgrade(db, DbManager.CORE_MANAGED_MAX_DB_VERSION, DbHelper.DB_VERSION);
    		}
    	}
    }

    /**
     * アップグレードする場合に呼び出される
     * DBのバージョン番号が増加された場合は、不足しているテーブルを追加する。（対応したバージョン番号のSQLを実行する。）
     * @param db SQLiteDatabase
     * @param oldVersion 古いDBのバージョン
     * @param newVersion 現DBのバージョン
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// newVersion is only logged; the steps are chosen from oldVersion alone, so every call
    	// ends at version 35 whatever value is passed in.
    	LogUtil.d("CMLAB_oldDBVer：" + oldVersion + ", newDBVer：" + newVersion);
		DbManager dbm = new DbManager(mContext);
		
        // The checks are separate ifs, not else-ifs, so an old version runs every later step in
        // ascending order; oldVersion 30 runs update031 to update035, and oldVersion 6 (the
        // onCreate path) runs all 29 steps from update007.
        if(oldVersion < 7) {
    		LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->7");    		
    		dbm.updateTable(db, SQL_UPDATE_DIR_007);
        }
    	if(oldVersion < 8) {
    		LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->8");    		
    		dbm.updateTable(db, SQL_UPDATE_DIR_008);
    	}
        if(oldVersion < 9) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->9");
            dbm.updateTable(db, SQL_UPDATE_DIR_009);
        }
        if(oldVersion < 10) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->10");
            dbm.updateTable(db, SQL_UPDATE_DIR_010);
        }
        if(oldVersion < 11) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->11");
            dbm.updateTable(db, SQL_UPDATE_DIR_011);
        }
        if(oldVersion < 12) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->12");
            dbm.updateTable(db, SQL_UPDATE_DIR_012);
			// Push settings are read from the database and copied into shared preferences right
			// after the version-12 script, so only databases starting below 12 go through this
			// copy.
			savePushSettingsToPreference(mContext, dbm, db);
        }
        if(oldVersion < 13) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->13");
            dbm.updateTable(db, SQL_UPDATE_DIR_013);
        }
        if(oldVersion < 14) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->14");
            dbm.updateTable(db, SQL_UPDATE_DIR_014);
        }
        if(oldVersion < 15) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->15");
            dbm.updateTable(db, SQL_UPDATE_DIR_015);
        }
        if(oldVersion < 16) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->16");
            dbm.updateTable(db, SQL_UPDATE_DIR_016);
        }
		// After the version-17 script the control URL list gets its initial entries, the same data
		// onCreate inserts on a full rebuild, so both paths end with the list filled.
		if(oldVersion < 17) {
			LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->17");
			dbm.updateTable(db, SQL_UPDATE_DIR_017);
			// コントロールURL一覧テーブルへの初期データ登録
			dbm.insertControlUrlList(db);
		}
        if(oldVersion < 18) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->18");
            dbm.updateTable(db, SQL_UPDATE_DIR_018);
        }
        if(oldVersion < 19) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->19");
            dbm.updateTable(db, SQL_UPDATE_DIR_019);
        }
		if(oldVersion < 20) {
			LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->20");
			dbm.updateTable(db, SQL_UPDATE_DIR_020);
		}
        if(oldVersion < 21) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->21");
            dbm.updateTable(db, SQL_UPDATE_DIR_021);
        }
        if(oldVersion < 22) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->22");
            dbm.updateTable(db, SQL_UPDATE_DIR_022);
        }
        if(oldVersion < 23) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->23");
            dbm.updateTable(db, SQL_UPDATE_DIR_023);
        }
		if(oldVersion < 24) {
			LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->24");
			dbm.updateTable(db, SQL_UPDATE_DIR_024);
		}
		if(oldVersion < 25) {
			LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->25");
			dbm.updateTable(db, SQL_UPDATE_DIR_025);
		}
        if(oldVersion < 26) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->26");
            dbm.updateTable(db, SQL_UPDATE_DIR_026);
        }
        if(oldVersion < 27) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->27");
            dbm.updateTable(db, SQL_UPDATE_DIR_027);
        }
        if(oldVersion < 28) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->28");
            dbm.updateTable(db, SQL_UPDATE_DIR_028);
        }
        if(oldVersion < 29) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->29");
            dbm.updateTable(db, SQL_UPDATE_DIR_029);
        }
        if(oldVersion < 30) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->30");
            dbm.updateTable(db, SQL_UPDATE_DIR_030);
        }
        if(oldVersion < 31) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->31");
            dbm.updateTable(db, SQL_UPDATE_DIR_031);
        }
        if(oldVersion < 32) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->32");
            dbm.updateTable(db, SQL_UPDATE_DIR_032);
        }
        if(oldVersion < 33) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->33");
            dbm.updateTable(db, SQL_UPDATE_DIR_033);
        }
        if(oldVersion < 34) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->34");
            dbm.updateTable(db, SQL_UPDATE_DIR_034);
        }
        // SQLiteOpenHelper stores the new version once this method returns, so raising DB_VERSION
        // needs a matching step here, or the file would be marked upgraded without its script
        // having run.
        if(oldVersion < 35) {
            LogUtil.d("CMLAB_DB_UPDATE!!：" + oldVersion + "-->35");
            dbm.updateTable(db, SQL_UPDATE_DIR_035);
        }
    }
    
    /**
     * DBのファイルパスを取得する。
     *
     * @param context コンテキスト
     * @return DBのファイルパス
     */
    private static String getDbFilePath(Context context) {
    	if (DB_NAME.contains("/")) {
    		// 既にパスが設定されていた場合はそのまま返す
			LogUtil.d("DBファイルの格納先D：[%s]", DB_NAME);
    		return DB_NAME;
    	} else {
			// When no document directory is available the bare name is returned, which
			// SQLiteOpenHelper resolves inside the app's default database directory.
			String directoryPath = FileUtil.getDocumentDirectoryPath(context);
			if (directoryPath == null) {
				LogUtil.d("DBファイルの格納先E：[%s]", DB_NAME);
				return DB_NAME;
			} else {
				// No separator is inserted, so the directory path must end with "/"; "dir/" plus
				// "wallet.sqlite3" gives "dir/wallet.sqlite3".
				String filePath = directoryPath + DB_NAME;
				LogUtil.d("DBファイルの格納先：[%s]", filePath);
				return filePath;
			}
    	}
    }

	/**
	 * プッシュ通知設定値を、UpgradeVersionが12未満の時、preferenceに保存する
	 *
	 * @param mContext コンテキスト
	 * @param dba DBマネージャ
	 * @param db SQLiteDatabase
	 */
	private static void savePushSettingsToPreference(Context mContext, DbManager dba, SQLiteDatabase db) {

		/* プッシュ受信 */
		if ("on".contentEquals(new SystemInfoDao(dba).getPushSettingsData(db, "settingPushReceive"))) {
			//プッシュ通知受信値が「on」の場合
			//preferenceにプッシュ受信：オンとして保存
			PrefUtil.putSpValBoolean(mContext, "pushReceive", true);
		} else {
			//プッシュ通知受信値が「on」以外の場合
			//preferenceにプッシュ受信：オフとして保存
			PrefUtil.putSpValBoolean(mContext, "pushReceive", false);
		}
		/* プッシュ通知方法 */
		if ("statusBar" .contentEquals( new SystemInfoDao(dba).getPushSettingsData(db, "settingPushStyle"))) {
			//プッシュ通知方法が「statusBar」の場合
			//preferenceに通知エリアとして保存
			PrefUtil.putSpValInt(mContext, "pushStyle", WalletConstants.PUSH_STYLE_STATUS_BAR);
		} else {
			//プッシュ通知方法が「statusBar」以外の場合
			//preferenceにAlertDialogとして保存
			PrefUtil.putSpValInt(mContext, "pushStyle", WalletConstants.PUSH_STYLE_DIALOG);
		}
		/* プッシュサウンド */
		if ("on".contentEquals( new SystemInfoDao(dba).getPushSettingsData(db, "settingPushSound"))) {
			//プッシュサウンド設定値が「on」の場合
			//preferenceに着信音：オンとして保存
			PrefUtil.putSpValBoolean(mContext, "pushSound", true);
		} else {
			//プッシュサウンド設定値が「on」以外の場合
			//preferenceに着信音：オフとして保存
			PrefUtil.putSpValBoolean(mContext, "pushSound", false);
		}
		/* プッシュバイブ */
		if ("on".contentEquals(new SystemInfoDao(dba).getPushSettingsData(db, "settingPushVibration"))) {
			//プッシュバイブ設定値が「on」の場合
			//preferenceにバイブ：オンとして保存
			PrefUtil.putSpValBoolean(mContext, "pushVibrate", true);
		} else {
			//プッシュバイブ設定値が「on」以外の場合
			//preferenceにバイブ：オフとして保存
			PrefUtil.putSpValBoolean(mContext, "pushVibrate", false);
		}
		/* 設定フラグ */
		String flg = new SystemInfoDao(dba).getPushSettingsData(db, "NEED_DISPLAY_PUSH_SETTING_DIALOG");
		// Only a value that is neither "true" nor empty marks the dialog as already shown: "false"
		// stores true, while "true" or "" stores false. The earlier settings likewise send an
		// exact, case-sensitive "on" or "statusBar" to their first branch and every other value to
		// the second.
		if (!"true".contentEquals(flg) && ! "".contentEquals(flg)) {
			//表示要否フラグが「true」でも空でもない場合
			//preferenceにダイアログ表示済みとして保存
			PrefUtil.putSpValBoolean(mContext, "displayedPushSettingDialog", true);
		} else {
			//表示要否フラグが「true」又は空の場合
			//preferenceにダイアログ未表示として保存
			PrefUtil.putSpValBoolean(mContext, "displayedPushSettingDialog", false);
		}
	}

}
