// Stands in for the location SDK's OpoDataProvider (com.lanretix.android.klop), absent from the tree: the store of
// the location-triggered messages behind OpoDataManager (an SQLite table, ContentProvider-style calls on
// OpoDataSet.Opo.CONTENT_URI).
package com.lanretix.android.klop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

class OpoDataProvider extends SQLiteOpenHelper {

    OpoDataProvider(Context context) {
        super(context, "klop_opo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(OpoDataSet.Opo.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    Uri insert(Uri uri, ContentValues values) {
        long id = getWritableDatabase().insert(OpoDataSet.Opo.TABLE, null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    int update(Uri uri, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(OpoDataSet.Opo.TABLE, values, where, args);
    }

    int delete(Uri uri, String where, String[] args) {
        return getWritableDatabase().delete(OpoDataSet.Opo.TABLE, where, args);
    }

    Cursor query(Uri uri, String[] projection, String where, String[] args, String sortOrder) {
        return getReadableDatabase().query(OpoDataSet.Opo.TABLE, projection, where, args, null, null, sortOrder);
    }
}
