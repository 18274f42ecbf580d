/*
 * Reads and writes the PaymentMethod table of code and name pairs through the DbManager given to
 * the constructor. getPaymentMethodList maps every row to a PaymentMethod,
 * savePaymentMethodListFromWeb inserts a list inside one transaction, and delete removes all rows.
 * Each method catches and logs exceptions instead of throwing them, so a caller learns of a
 * failure only from an empty list or a -1 return.
 */
package jp.bravovel.wallet.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.bravovel.wallet.db.DbManager;
import jp.bravovel.wallet.model.PaymentMethod;
import jp.bravovel.wallet.util.LogUtil;

/**
 *
 * 支払い方法名データ
 */
public class PaymentMethodDao {
    /* データベースのテーブル名 */
    public static final String TABLE_NAME = "PaymentMethod";
    /** カラム：支払い方法コード */
    private static final String COLUMN_PAYMENT_METhOD_CD = "paymentMethodCd";
    /** カラム：支払い方法名 */
    private static final String COLUMN_PAYMENT_METHOD_NAME = "paymentMethodName";
    /** データベースカラムの事前定義 */
    private static final String[] COLUMNS = {
            COLUMN_PAYMENT_METhOD_CD,
            COLUMN_PAYMENT_METHOD_NAME
    };
    /**
     * Supplies the database handles; each method asks it for a readable or writable database on
     * every call instead of keeping one.
     */
    private DbManager mDbManager;
    public PaymentMethodDao(DbManager dbManager) {
        mDbManager = dbManager;
    }
    /**
     * 支払い方法名一覧取得
     *
     * @return 支払い方法名リスト
     */
    public List<PaymentMethod> getPaymentMethodList() {
        List<PaymentMethod> paymentMethodList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            // No selection, grouping or ordering is given, so every row is returned; the indexes 0
            // and 1 read below follow the order of COLUMNS.
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PaymentMethod paymentInfo = PaymentMethod.newInstance();
                    paymentInfo.setPaymentMethodCd(cursor.getString(0));
                    paymentInfo.setPaymentMethodName(cursor.getString(1));
                    paymentMethodList.add(paymentInfo);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws; the list
            // then holds only the rows mapped before the failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return paymentMethodList;
    }

    /**
     * 支払い方法名リストをDBへ保存する
     *
     * @param entityList DBに保存する支払い方法名リスト
     * @return 最後に挿入した行のID。失敗時は-1
     */
    public long savePaymentMethodListFromWeb(List<PaymentMethod> entityList) {
        long errorCode = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            // All inserts share this transaction, and unless setTransactionSuccessful is reached,
            // endTransaction in finally rolls back every row inserted so far.
            db.beginTransaction();
            if (entityList != null) {
                boolean isfail = false;
                long insertResult = -1;
                for (PaymentMethod entity : entityList) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PAYMENT_METhOD_CD, entity.getPaymentMethodCd());
                    values.put(COLUMN_PAYMENT_METHOD_NAME, entity.getPaymentMethodName());
                    insertResult =  db.insert(TABLE_NAME, null, values);
                    // SQLiteDatabase.insert returns -1 when a row cannot be inserted, so the loop
                    // stops and the transaction is left unmarked.
                    if (insertResult == -1) {
                        isfail = true;
                        break;
                    }
                }
                if (!isfail) {
                    db.setTransactionSuccessful();
                }
                // On success this is the row ID of the last insert. For an empty list the loop
                // never runs, an empty transaction commits and -1 is returned. A null list commits
                // nothing and also returns -1.
                errorCode = insertResult;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return errorCode;
    }

    /**
     * 支払い方法名データを全件削除する。
     *
     * @return 削除した件数
     */
    public int delete() {
        int deleteRowCount = -1;
        SQLiteDatabase db = null;
        try {
            db = mDbManager.getWritableDatabase();
            db.beginTransaction();
            String whereClause = null;
            String whereArgs[] = null;
            // A null where clause and null args delete every row, and the call returns how many
            // were removed; -1 remains only when an exception was caught.
            deleteRowCount = db.delete(TABLE_NAME, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return deleteRowCount;
    }

}
