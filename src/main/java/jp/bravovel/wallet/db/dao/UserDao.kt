/*
 * Keeps the app's user record in the User table via DbManager, mapping it to and from UserEntity.
 * Reads convert only the first row of an unfiltered query, and refresh clears the table before
 * inserting, so one row is expected. updateStatusIfExistsElseInsert changes only the status
 * column, and creates a row holding just that status when no user can be read. Failures are logged
 * and swallowed: reads return null, and writes end their transaction without marking it
 * successful, which rolls them back.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.IOException
import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.UserEntity
import jp.bravovel.wallet.enums.UserStatus
import jp.bravovel.wallet.util.LogUtil

/**
 * ユーザテーブル ＤＡＯクラス
 */
internal class UserDao(private val dbManager: DbManager) {

    companion object {

        const val TABLE_NAME = "User"

        private const val COLUMN_USER_STATUS = "userStatus"
        private const val COLUMN_ALIAS_AU_ID = "aliasAuId"
        private const val COLUMN_WM_MG_NUMBER = "wmMgNumber"
        private const val COLUMN_CREDIT_AISS_ID = "creditAissId"

        private const val COLUMN_USER_CONTRACT_AU = "userContractAu"
        private const val COLUMN_USER_CONTRACT_BBC = "userContractBBC"
        private const val COLUMN_USER_CONTRACT_ELCT = "userContractElct"
        private const val COLUMN_USER_CONTRACT_MVNO = "userContractMVNO"
        private const val COLUMN_MVNO_TYPE = "mvnoType"
        private const val COLUMN_USER_CONFIRM_STATUS = "userConfirmStatus"

        private const val COLUMN_WM_MG_PIN = "wmMgPin"
        private const val COLUMN_WM_MG_3PIN = "wmMg3Pin"

        private const val COLUMN_PREPAID_CARD_STATUS = "prepaidCardStatus"
        private const val COLUMN_CREDIT_CARD_STATUS = "creditCardStatus"
        private const val COLUMN_CREDIT_CARD_CONTRACT_STATUS = "creditCardContractStatus"

        /**
         * Projection for getUser. getEntity reads columns by name, so the order here does not
         * matter, but every column it reads must be listed.
         */
        private val COLUMNS = arrayOf(COLUMN_USER_STATUS, COLUMN_ALIAS_AU_ID, COLUMN_WM_MG_NUMBER, COLUMN_CREDIT_AISS_ID,
                                      COLUMN_USER_CONTRACT_AU, COLUMN_USER_CONTRACT_BBC, COLUMN_USER_CONTRACT_ELCT,
                                      COLUMN_USER_CONTRACT_MVNO, COLUMN_MVNO_TYPE, COLUMN_USER_CONFIRM_STATUS,
                                      COLUMN_PREPAID_CARD_STATUS, COLUMN_CREDIT_CARD_STATUS,
                                      COLUMN_CREDIT_CARD_CONTRACT_STATUS, COLUMN_WM_MG_PIN, COLUMN_WM_MG_3PIN)
    }

    /**
     * 全情報を更新
     */
    fun refresh(entity: UserEntity) {
        // delete and insert each open and commit their own transaction, so the delete is already
        // committed before insert begins.
        delete()
        insert(entity)
    }

    /**
     * 情報取得
     */
    fun getUser(): UserEntity? {
        var cursor: Cursor? = null
        return try {
            cursor = dbManager.readableDatabase.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            // Only the first row is converted; any further rows are ignored.
            cursor.getFirstRecord { getEntity(it) }
        } catch (se: SQLException) {
            LogUtil.e(se)
            null
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * 挿入
     * @param entity 挿入対象情報
     */
    fun insert(entity: UserEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            val values = ContentValues()
            values.put(COLUMN_USER_STATUS, entity.userStatus)
            values.put(COLUMN_USER_CONTRACT_AU, entity.userContractAu)
            values.put(COLUMN_USER_CONTRACT_BBC, entity.userContractBBC)
            values.put(COLUMN_USER_CONTRACT_ELCT, entity.userContractElct)
            values.put(COLUMN_USER_CONTRACT_MVNO, entity.userContractMVNO)
            values.put(COLUMN_MVNO_TYPE, entity.mvnoType)
            values.put(COLUMN_USER_CONFIRM_STATUS, entity.userConfirmStatus)
            values.put(COLUMN_ALIAS_AU_ID, entity.aliasAuId)
            values.put(COLUMN_PREPAID_CARD_STATUS, entity.prepaidCardStatus)
            values.put(COLUMN_CREDIT_CARD_STATUS, entity.creditCardStatus)
            values.put(COLUMN_CREDIT_CARD_CONTRACT_STATUS, entity.creditCardContractStatus)
            values.put(COLUMN_WM_MG_NUMBER, entity.wmMgNumber)
            values.put(COLUMN_WM_MG_PIN, entity.wmMgPin)
            values.put(COLUMN_WM_MG_3PIN, entity.wmMg3Pin)
            values.put(COLUMN_CREDIT_AISS_ID, entity.creditAissId)
            // insert returns the new row id, or -1 on failure. A null db is also mapped to -1, so
            // only a real row id reaches setTransactionSuccessful.
            val id = db?.insert(TABLE_NAME, null, values) ?: -1
            if (id > -1) {
                db?.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            // This catches any Exception, not only SQLException, so a failure while building or
            // inserting the row still reaches endTransaction and rolls back.
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * ユーザステータス更新
     * 存在しない場合 insert
     */
    fun updateStatusIfExistsElseInsert(userStatus: UserStatus) {
        // A null from getUser covers an empty table, a failed query and a row that failed
        // conversion. In each of these cases a new row is inserted holding only userStatus, with
        // every other UserEntity field at its default.
        getUser() ?: run {
            insert(UserEntity(userStatus = userStatus.status))
            return@updateStatusIfExistsElseInsert
        }
        var db: SQLiteDatabase? = null
        try {
            val values = ContentValues()
            values.put(COLUMN_USER_STATUS, userStatus.status)
            db = dbManager.writableDatabase
            db?.beginTransaction()
            // The null where clause sets the status on every row. The result is the count of rows
            // changed, and -1 appears only when db is null.
            val updateId = db?.update(TABLE_NAME, values, null, null) ?: -1
            // Zero changed rows still commits, since only the -1 null-db case is below zero.
            if (0 <= updateId) {
                db?.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * 全情報削除
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            // This removes every row, so that the insert refresh makes right after it leaves
            // exactly one.
            db?.delete(TABLE_NAME, null, null)
            db?.setTransactionSuccessful()
        } catch (se: SQLException) {
            LogUtil.e(se)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * 情報変換
     */
    private fun getEntity(cursor: Cursor): UserEntity? {
        return try {
            // Named arguments leave the order free, but a missing column or any read that throws
            // makes the whole entity null rather than partly filled.
            UserEntity(userStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_STATUS)),
                       userContractAu = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_CONTRACT_AU)),
                       userContractBBC = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_CONTRACT_BBC)),
                       userContractElct = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_CONTRACT_ELCT)),
                       userContractMVNO = cursor.getInt(cursor.getColumnIndex(COLUMN_USER_CONTRACT_MVNO)),
                       mvnoType = cursor.getInt(cursor.getColumnIndex(COLUMN_MVNO_TYPE)),
                       userConfirmStatus = cursor.getString(cursor.getColumnIndex(COLUMN_USER_CONFIRM_STATUS)),
                       aliasAuId = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS_AU_ID)),
                       prepaidCardStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_PREPAID_CARD_STATUS)),
                       creditCardStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_CREDIT_CARD_STATUS)),
                       creditCardContractStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_CREDIT_CARD_CONTRACT_STATUS)),
                       wmMgNumber = cursor.getString(cursor.getColumnIndex(COLUMN_WM_MG_NUMBER)),
                       wmMgPin = cursor.getString(cursor.getColumnIndex(COLUMN_WM_MG_PIN)),
                       wmMg3Pin = cursor.getString(cursor.getColumnIndex(COLUMN_WM_MG_3PIN)),
                       creditAissId = cursor.getString(cursor.getColumnIndex(COLUMN_CREDIT_AISS_ID)))
        } catch (e: Throwable) {
            null
        }
    }

}
