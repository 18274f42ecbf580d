/*
 * Manages the klop.db SQLite file, whose three tables are built from enum types that implement
 * DbTable, and wraps query, insert, update, delete and raw SQL in static helpers. Each helper goes
 * through getInstance, which opens the database once per mode (readable or writable) and caches
 * that handle in a static field that is shared by every caller. Reads use the readable handle and
 * writes use the writable one, so both handles can be open on the same file at once. close(mode)
 * releases one cached handle, and the next call in that mode reopens it. Query failures are logged
 * and turned into null or 0 rather than rethrown, except in insert, update, delete and exec.
 */
package com.lanretix.android.klop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class Database extends SQLiteOpenHelper {
	static String FILE = Log.DIR + "klop.db";
	private static final String TAG = "Database";
	private static final String DATABASE_NAME = "klop.db";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Each handle stays null until the first getInstance call for its mode and goes back to null
	 * in close, which is what makes lazy reopening work.
	 */
	private static SQLiteDatabase sInstanceW; // Writable
	private static SQLiteDatabase sInstanceR; // Readable
	private Database(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if (Log.on(Log.DEBUG)) Log.v(TAG, "Database()");
	}
	/**
	 * Each first open builds its own helper object, so the readable and writable handles come from
	 * separate Database instances on the same file. This method is not synchronized.
	 */
	static SQLiteDatabase getInstance(final Context context, boolean isWritable) {
		if (isWritable) {
			if (sInstanceW == null) {
				final Database database = new Database(context);
				sInstanceW = database.getWritableDatabase();
			}
			return sInstanceW;
		} else {
			if (sInstanceR == null) {
				final Database database = new Database(context);
				sInstanceR = database.getReadableDatabase();
			}
			return sInstanceR;
		}
	}
	/**
	 * Closes only the handle for the given mode, and does nothing if that handle was never opened.
	 * Nulling the field is what lets getInstance open a fresh handle later.
	 */
	static void close(boolean isWritable) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "close() isWritable=" + isWritable);
		if (isWritable) {
			if (sInstanceW != null) {
				sInstanceW.close();
				sInstanceW = null;
			}
		} else {
			if (sInstanceR != null) {
				sInstanceR.close();
				sInstanceR = null;
			}
		}
	}
	@Override
	public void onCreate(final SQLiteDatabase db) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "onCreate()");
		db.execSQL(createTableSql(KlopLocation.LOCATION_TABLE.class, "LOCATION_TABLE"));
		db.execSQL(createTableSql(Client.CLIENT_TABLE.class, "CLIENT_TABLE"));
		db.execSQL(createTableSql(Geofence.GEOFENCE_TABLE.class, "GEOFENCE_TABLE"));
	}
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		if (Log.on(Log.INFO)) Log.v(TAG, "onUpgrade() version: " + oldVersion + " → " + newVersion);
		// Only the step from version 1 to 2 is handled, by adding the geofence table. Any other
		// pair of versions leaves the schema untouched.
		if (oldVersion == 1 && newVersion == 2) {
			if (Log.on(Log.DEBUG)) Log.d(TAG, "ver 1 → 2 なのでGeofenceテーブルを追加する");
			db.execSQL(createTableSql(Geofence.GEOFENCE_TABLE.class, "GEOFENCE_TABLE"));
		}
	}
	static void exportDb(final Context context) {
		if (Log.on(Log.INFO)) Log.v(TAG, "exportDb()");
	}
	static void importDb(final Context context) {
		if (Log.on(Log.INFO)) Log.v(TAG, "importDb()");
	}
	static void deleteDb(final Context context) {
		if (Log.on(Log.INFO)) Log.v(TAG, "deleteDb()");
	}
	/**
	 * Turns each enum constant into a column named after the constant, with the type text taken
	 * from getOption(), in declaration order. For example, constants A with "integer primary key"
	 * and B with "text" give "create table T (A integer primary key, B text);".
	 */
	static <T extends Enum<T> & DbTable> String createTableSql(final Class<T> klass, final String tableName) {
		if (Log.on(Log.DEBUG)) Log.v(TAG, "createTableSql()");
		final StringBuffer columns = new StringBuffer();
		for (final Enum<T> value : klass.getEnumConstants()) {
			columns.append(", " + value.name() + " " + ((T)value).getOption());
		}
		final StringBuffer sql = new StringBuffer();
		sql.append("create table " + tableName + " (");
		// An enum with no constants leaves columns empty, and substring(2) then throws
		// StringIndexOutOfBoundsException.
		sql.append(columns.substring(2) + ");"); // 先頭の", "を除き、")"を追加
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, sql.toString());
		return sql.toString();
	}
	static Cursor select(final Context context, final String table, final String selection, final String[] args, final String order, final String limit) {
		return select(context, table, selection, args, order, limit, true);
	}
	static Cursor select(final Context context, final String table, final String selection, final String[] args, final String order, final String limit, final boolean isRepeat) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "select() table=" + table + " selection=" + selection);
		try {
			// A null limit is replaced with "10000", so an unbounded select returns at most 10000
			// rows.
			return getInstance(context, false).query(table, null, selection, args, null, null, order, limit != null ? limit : "10000");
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
	static long insert(final Context context, final String table, final ContentValues values) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "insert() table=" + table);
		return getInstance(context, true).insertOrThrow(table, null, values);
	}
	static int update(final Context context, final String table, final String selection, final String[] args, final ContentValues values) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "update() table=" + table + " selection=" + selection);
		return getInstance(context, true).update(table, values, selection, args);
	}
	static int delete(final Context context, final String table, final String selection, final String[] selectionArgs) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "delete() table=" + table + " selection=" + selection);
		return getInstance(context, true).delete(table, selection, selectionArgs);
	}
    /**
     * Returns 0 for any runtime failure, including a missing table, so a 0 result does not prove
     * the table is empty.
     */
    static long count(final Context context, final String table) {
    	final String sql = "select count(_id) from " + table;
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "count() sql=" + sql);
		Cursor cursor = null;
		try {
			cursor = rowQuery(context, sql);
			// count() yields exactly one row, so moving to the last row lands on that row.
			cursor.moveToLast();
			return cursor.getLong(0);
		} catch (final RuntimeException e) {
			if (Log.on(Log.INFO)) Log.d(TAG, e);
			return 0;
		} finally {
			if (cursor != null) {
				try { cursor.close(); } catch (final Exception e) {}
			}
		}
    }

    static Cursor rowQuery(final Context context, final String sql) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "rowQuery() sql=" + sql);
		return getInstance(context, false).rawQuery(sql, null);
    }
	static void exec(final Context context, final String sql, boolean isMack) {
		if (Log.on(Log.PERFORMANCE)) Log.v(TAG, "exec() sql=" + sql);
		getInstance(context, true).execSQL(sql);
	}

}
