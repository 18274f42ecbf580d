/*
 * Gives access to a separate klopPoi.db file whose schema it never creates: onCreate and onUpgrade
 * only log, and the tables come from a prebuilt file that importDbFromResouce copies over the
 * database path. A single lazily created helper is shared, and open() gets a readable or writable
 * handle from it on each call. The query, delete and raw-query calls each run inside a lock on the
 * DatabasePoi class, so they are serialized across threads. Only the call itself is locked, not
 * the later reading of any returned cursor. isExsistTable lets callers check that the imported
 * file contains a table before they query it.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DatabasePoi extends SQLiteOpenHelper {
	static String FILE = Log.DIR + "klopPoi.db";
	private static final String TAG = "DatabasePoi";
	private static final String DATABASE_NAME = "klopPoi.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * A single helper is shared by every static method; getInstance creates it under the class
	 * lock.
	 */
	private static DatabasePoi sInstance;
	private DatabasePoi(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if (Log.on(Log.DEBUG)) Log.v(TAG, "DatabasePoi()");
	}
	static synchronized DatabasePoi getInstance(final Context context) {
		if (sInstance == null) {
			sInstance = new DatabasePoi(context);
		}
		return sInstance;
	}
	/**
	 * Handles are not cached here; each call asks the helper, which manages its own open database.
	 */
	SQLiteDatabase open(boolean isWritable) {
		if (isWritable) {
			return getWritableDatabase();
		} else {
			return getReadableDatabase();
		}
	}
	@Override
	public void onCreate(final SQLiteDatabase db) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "onCreate()");
	}
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "onUpgrade()");
	}
	/**
	 * Checks only that the file is present at the app's database path, not that it holds any
	 * tables.
	 */
	static boolean existsDb(final Context context) {
		File file = context.getDatabasePath(DATABASE_NAME);
		boolean result = file.exists();
		if (Log.on(Log.DEBUG)) Log.v(TAG, "exixtsDb() return=" + result);
		return result;
	}
	static void exportDb(final Context context) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "exportDb()");
	}
	static void importDb(final Context context) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "importDb()");
	}
	/**
	 * Returns false for a null stream, and true only when the copy finishes without an
	 * IOException.
	 */
	static boolean importDbFromResouce(final Context context, final InputStream in) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "importDbFromResouce()");
		if (in == null) {
			if (Log.on(Log.DEBUG)) Log.d(TAG, "in == null");
			return false;
		}

		final File databasePath = context.getDatabasePath(DATABASE_NAME);
		// The old file is removed before copying, so a failed copy leaves no usable database
		// behind, or only a partial one.
		databasePath.delete();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(databasePath);
			Util.copyFile(context, in, out);
			if (Log.on(Log.DEBUG)) Log.v(TAG, "PoiDBのインポートが完了");
			return true;
		} catch (final FileNotFoundException e) {
			if (Log.on(Log.INFO)) Log.d(TAG, e);
		} catch (final IOException e) {
			if (Log.on(Log.INFO)) Log.d(TAG, e);
		} finally {
			if (out != null) {
				try { out.close(); } catch (final Exception e) {}
			}
		}
		if (Log.on(Log.INFO)) Log.v(TAG, "PoiDBのインポートが失敗");
		return false;
	}
	static void deleteDb(final Context context) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "deleteDb()");
	}
	static Cursor select(final Context context, final String table, final String selection, final String[] args, final String order, final String limit, final boolean isRepeat) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "select() table=" + table + " selection=" + selection);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getInstance(context).open(false);
			// Holds the same class lock used by delete and rowQuery, so POI database calls do not
			// overlap.
			synchronized (DatabasePoi.class) {
				if (Log.on(Log.PERFORMANCE)) Log.d(TAG, "select 開始 POIデータ");
				cursor = db.query(table, null, selection, args, null, null, order, limit);
				if (Log.on(Log.PERFORMANCE)) Log.d(TAG, "select 終了 POIデータ");
			}
			return cursor;
		} catch (final SQLException e) {
			if (Log.on(Log.INFO)) Log.d(TAG, e);
			return null;
		} catch (final RuntimeException e) {
			if (Log.on(Log.INFO)) Log.d(TAG, e);

			if (isRepeat) {
				if (Log.on(Log.DEBUG)) Log.d(TAG, "queryでランタイムエラーが発生したのでもう1度だけ実行する");
				return select(context, table, selection, args, order, limit, false);
			} else {
				return null;
			}
		}
	}
	/**
	 * Returns the number of rows deleted, as reported by SQLiteDatabase.delete. Unlike select, it
	 * does not catch exceptions.
	 */
	static int delete(final Context context, final String table, String selection, final String[] selectionArgs) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "delete() table=" + table + " selection" + selection);
		SQLiteDatabase db = getInstance(context).open(true);
		synchronized (DatabasePoi.class) {
			return db.delete(table, selection, selectionArgs);
		}
	}
    static Cursor rowQuery(final Context context, final String sql) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "rowQuery() sql=" + sql);
		SQLiteDatabase db = getInstance(context).open(false);
		synchronized (DatabasePoi.class) {
			return db.rawQuery(sql, null);
		}
    }
	/**
	 * Returns false both when the table is absent and when the lookup throws.
	 */
	static boolean isExsistTable(Context context, String table) {
		boolean isExsist = false;
		// 名前内の ' をエスケープして SQL 文字列リテラルに埋め込む
		String sql = "select count(*) from sqlite_master where type='table' and name='" + String.valueOf(table).replace("'", "''") + "';";
		if (Log.on(Log.DEBUG)) Log.v(TAG, "isExsistTable() sql=" + sql);
		Cursor cursor = null;
		try {
			cursor = rowQuery(context, sql);
			cursor.moveToFirst();
			// Compares the text form of the count, so only a count of exactly 1 counts as present.
			isExsist = "1".equals(cursor.getString(0));

		} catch (final RuntimeException e) {
			if (Log.on(Log.INFO)) Log.d(TAG, e);
		} finally {
			if (cursor != null) {
				try { cursor.close(); } catch (final Exception e) {}
			}
		}
		if (Log.on(Log.DEBUG)) Log.v(TAG, "isExsistTable() return=" + isExsist);
		return isExsist;
	}
}
