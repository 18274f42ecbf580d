/*
 * Keeps credit card information in the CreditInfo table reached through DbManager. refresh calls
 * delete then insert inside dbManager.inOneTransaction, and getCreditInfo reads through
 * getFirstRecord and getEntity. updateStatusIfExistsElseInsert reads first, then either inserts a
 * new entity or rewrites the status column of every row. Each write opens its own transaction on
 * the writable database, commits only after its statement succeeds, and logs any Exception instead
 * of throwing it.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import java.io.IOException

import jp.bravovel.wallet.core.extension.getFirstRecord
import jp.bravovel.wallet.core.extension.inOneTransaction
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.CreditInfoEntity
import jp.bravovel.wallet.enums.CreditCardStatus
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil

/**
 * クレジットカード情報テーブル用のDAOクラス
 */
class CreditInfoDao(private val dbManager: DbManager) {

    /**
     * クレジットカード情報を更新する
     * @param entity クレジットカード情報
     */
    fun refresh(entity: CreditInfoEntity) {
        // 既存データをすべて削除し、まとめて入れなおす
        // Delete and insert run inside one outer transaction, so a failed insert rolls back the delete.
        dbManager.inOneTransaction {
            // Delete must run first, because insert only adds a row. Otherwise the new row would
            // be removed together with the old ones.
            delete()
            insert(entity)
        }
    }

    /**
     * クレジットカード情報を取得する
     * @return クレジットカード情報
     */
    fun getCreditInfo(): CreditInfoEntity? {
        var cursor: Cursor? = null
        return try {
            // The query selects every row and only the columns named in COLUMNS, which getEntity
            // then looks up by name.
            cursor = dbManager.readableDatabase.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            cursor.getFirstRecord { getEntity(it) }
        } catch (e: SQLException) {
            LogUtil.e(e)

            // Read failures are logged and reported to callers as null, the same value
            // updateStatusIfExistsElseInsert treats as "no record".
            null
        } catch (e: IOException) {
            LogUtil.e(e)

            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * クレジットカード情報を登録する
     * @param entity クレジットカード情報
     */
    fun insert(entity: CreditInfoEntity) {
        var db: SQLiteDatabase? = null
        try {
            // Unlike in CouponsDao, insert here is public and is also called by
            // updateStatusIfExistsElseInsert, so it can run without a delete before it.
            db = dbManager.writableDatabase!!
            db.beginTransaction()

            val values = ContentValues().apply {
                put(COLUMN_CREDIT_CARD_STATUS, entity.creditCardStatus)
                put(COLUMN_TKI_ZEN_SDAY, entity.tkiZenSday)
                put(COLUMN_TKI_ZEN_SKG, entity.tkiZenSkg)
                put(COLUMN_TKI_SDAY, entity.tkiSday)
                put(COLUMN_TKI_SKG, entity.tkiSkg)
                put(COLUMN_TKI_YTI_SDAY, entity.tkiYtiSday)
                put(COLUMN_TKI_YTI_SKG, entity.tkiYtiSkg)
                put(COLUMN_TKI_DISP_SDAY, entity.tkiDispSday)
                put(COLUMN_TKI_DISP_SKG, entity.tkiDispSkg)
                put(COLUMN_BRD_KRK_MEM_SBT, entity.brdKrkMemSbt)
                put(COLUMN_BRD_SBT, entity.brdSbt)
                put(COLUMN_CRD_SBT, entity.crdSbt)
                put(COLUMN_HNN_KZK_HAN_KBN, entity.hnnKzkHanKbn)
                // updateDate is passed through DateUtil.getNowSecond before it is stored.
                // getEntity reads the column back with getLong and no reverse conversion, so a
                // record read back holds the converted value.
                put(COLUMN_UPDATE_DATE, DateUtil.getNowSecond(entity.updateDate))
            }
            // The test > -1 accepts any row ID and rejects only the -1 that insert returns on
            // error.
            if (db.insert(TABLE_NAME, null, values) > -1) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            // This catches every Exception, more broadly than CouponsDao. A null from
            // writableDatabase!!, or any runtime error, is therefore logged and swallowed here.
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * クレカステータスを更新、
     * または、クレカ情報情報を追加する
     *
     * @param creditCardStatus クレカステータス
     */
    fun updateStatusIfExistsElseInsert(creditCardStatus: CreditCardStatus) {
        // クレカ情報未取得の場合はデータを作成し、取得済みの場合は更新を行う
        val entity = getCreditInfo()
        // getCreditInfo returns null both when no row exists and when the row could not be read or
        // mapped. Either case takes this branch and inserts a CreditInfoEntity holding the
        // requested status, with its other fields at their default values.
        if (entity == null) {
            insert(CreditInfoEntity(creditCardStatus = creditCardStatus.status))
            // The return skips the update path, because the row just inserted already carries the
            // requested status.
            return
        }
        var db: SQLiteDatabase? = null
        try {
            // Only creditCardStatus is written, so every other column keeps its stored value.
            val values = ContentValues().apply {
                put(COLUMN_CREDIT_CARD_STATUS, creditCardStatus.status)
            }
            db = dbManager.writableDatabase
            db.beginTransaction()
            // A null whereClause applies the new status to every row in the table.
            if (db.update(TABLE_NAME, values, null, null) > -1) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            // The error is logged and not rethrown, so the caller is not told when the status
            // stayed unchanged.
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * クレカ情報をすべて削除する
     */
    fun delete() {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            // This removes every row. The count it returns is not used, so an empty table (0 rows)
            // still commits.
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * Cursorから各項目を抜き出したクレジットカード情報のEntityを作成する
     * @param cursor クレジットカード情報
     * @return クレジットカード情報Entity
     */
    private fun getEntity(cursor: Cursor): CreditInfoEntity? {
        // Any exception while reading a column turns the whole entity into null.
        // updateStatusIfExistsElseInsert then treats that as a missing record and inserts a new
        // one.
        return kotlin.runCatching {
            // The argument order follows COLUMNS and must match the CreditInfoEntity constructor.
            // Amounts and the update date are read with getLong, and statuses and kinds with
            // getInt.
            CreditInfoEntity(
                cursor.getInt(cursor.getColumnIndex(COLUMN_CREDIT_CARD_STATUS)),
                cursor.getString(cursor.getColumnIndex(COLUMN_TKI_ZEN_SDAY)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_TKI_ZEN_SKG)),
                cursor.getString(cursor.getColumnIndex(COLUMN_TKI_SDAY)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_TKI_SKG)),
                cursor.getString(cursor.getColumnIndex(COLUMN_TKI_YTI_SDAY)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_TKI_YTI_SKG)),
                cursor.getString(cursor.getColumnIndex(COLUMN_TKI_DISP_SDAY)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_TKI_DISP_SKG)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_BRD_KRK_MEM_SBT)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_BRD_SBT)),
                cursor.getString(cursor.getColumnIndex(COLUMN_CRD_SBT)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_HNN_KZK_HAN_KBN)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_DATE))
            )
        }.getOrNull()
    }

    /** カード情報テーブル */
    companion object {
        /** テーブル名 */
        const val TABLE_NAME = "CreditInfo"

        /** クレジットカードの状態 */
        private const val COLUMN_CREDIT_CARD_STATUS = "creditCardStatus"
        /**
         * insert, getEntity and COLUMNS all refer to these constants, so changing a value renames
         * the column in all three at once.
         */
        private const val COLUMN_TKI_ZEN_SDAY = "tkiZenSday"
        private const val COLUMN_TKI_ZEN_SKG = "tkiZenSkg"
        private const val COLUMN_TKI_SDAY = "tkiSday"
        private const val COLUMN_TKI_SKG = "tkiSkg"
        private const val COLUMN_TKI_YTI_SDAY = "tkiYtiSday"
        private const val COLUMN_TKI_YTI_SKG = "tkiYtiSkg"
        private const val COLUMN_TKI_DISP_SDAY = "tkiDispSday"
        private const val COLUMN_TKI_DISP_SKG = "tkiDispSkg"
        private const val COLUMN_BRD_KRK_MEM_SBT = "brdKrkMemSbt"
        private const val COLUMN_BRD_SBT = "brdSbt"
        private const val COLUMN_CRD_SBT = "crdSbt"
        private const val COLUMN_HNN_KZK_HAN_KBN = "hnnKzkHanKbn"
        /** 更新日時(秒) */
        private const val COLUMN_UPDATE_DATE = "UpdateDate"

        /** クレジットカード情報テーブルのカラム  */
        private val COLUMNS = arrayOf(
            COLUMN_CREDIT_CARD_STATUS,
            COLUMN_TKI_ZEN_SDAY,
            COLUMN_TKI_ZEN_SKG,
            COLUMN_TKI_SDAY,
            COLUMN_TKI_SKG,
            COLUMN_TKI_YTI_SDAY,
            COLUMN_TKI_YTI_SKG,
            COLUMN_TKI_DISP_SDAY,
            COLUMN_TKI_DISP_SKG,
            COLUMN_BRD_KRK_MEM_SBT,
            COLUMN_BRD_SBT,
            COLUMN_CRD_SBT,
            COLUMN_HNN_KZK_HAN_KBN,
            COLUMN_UPDATE_DATE
        )
    }
}
