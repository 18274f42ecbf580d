/*
 * Keeps stage information in the StageInfo table as a row holding csType, stageInfo and
 * stageInfoGetDate. refresh wraps delete and insert in dbManager.inOneTransaction, and each of
 * those also opens its own transaction on the writable database. getStageInfo reads the stored row
 * and maps it through getEntity. SQL and IO errors are logged and reported as null, not thrown.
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
import jp.bravovel.wallet.db.entity.StageInfoEntity
import jp.bravovel.wallet.util.LogUtil

class StageInfoDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "StageInfo"
        private const val COLUMN_CS_TYPE = "csType"
        private const val COLUMN_STAGE_INFO = "stageInfo"
        private const val COLUMN_STAGE_INFO_GET_DATE = "stageInfoGetDate"
        private val COLUMNS =
            arrayOf(COLUMN_CS_TYPE, COLUMN_STAGE_INFO, COLUMN_STAGE_INFO_GET_DATE)
    }

    /**
     * ステージ情報を更新
     *
     * @param entity [StageInfoEntity] ステージ情報
     */
    fun refresh(entity: StageInfoEntity) {
        // Clearing the table first means refresh leaves at most one row. Delete and insert run
        // inside one outer transaction, so a failed insert rolls back the delete.
        dbManager.inOneTransaction {
            delete()
            insert(entity)
        }
    }

    /**
     * ステージ情報を取得
     *
     * @return [StageInfoEntity] データ取得できない場合はnullを返す
     */
    fun getStageInfo(): StageInfoEntity? {
        var cursor: Cursor? = null
        return try {
            val db = dbManager.readableDatabase
            // The query has no selection or ordering; refresh keeps the table to one row, so the
            // first row is the current one.
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            cursor.getFirstRecord { cursor -> getEntity(cursor) }
        } catch (e: SQLException) {
            LogUtil.e(e)
            null
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * ステージ情報をインサートする
     *
     * @param entity [StageInfoEntity] ステージ情報Entity
     */
    private fun insert(entity: StageInfoEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            val values = ContentValues()
            values.put(COLUMN_CS_TYPE, entity.csType)
            values.put(COLUMN_STAGE_INFO, entity.stageInfo)
            values.put(COLUMN_STAGE_INFO_GET_DATE, entity.stageInfoGetDate)
            val result = db.insert(TABLE_NAME, null, values)
            // insert returns -1 on failure without throwing; skipping setTransactionSuccessful
            // then makes endTransaction roll the row back.
            if (result != -1L) {
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // Runs even after a logged SQLException and ends the transaction without success, so
            // the insert is undone; db is null only if writableDatabase threw.
            db?.endTransaction()
        }
    }

    /**
     * ステージ情報を削除する
     *
     */
    fun delete() {
        // delete is public, so callers can clear the table outside refresh; with no where clause,
        // every row is removed.
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db.beginTransaction()
            db.delete(TABLE_NAME, null, null)
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * All three columns are read as strings; any exception while reading them yields null instead
     * of propagating to getStageInfo.
     */
    private fun getEntity(cursor: Cursor): StageInfoEntity? {
        return runCatching {
            StageInfoEntity(
                csType = cursor.getString(cursor.getColumnIndex(COLUMN_CS_TYPE)),
                stageInfo = cursor.getString(cursor.getColumnIndex(COLUMN_STAGE_INFO)),
                stageInfoGetDate = cursor.getString(cursor.getColumnIndex(COLUMN_STAGE_INFO_GET_DATE))
            )
        }.getOrNull()
    }
}
