/*
 * Stores text ad rows in the TextAd table through DbManager, converting each row to and from
 * TextAdEntity with the column names in COLUMNS. refresh is the main write path. It first reads
 * the ads that already carry a closed date, then replaces every row with the new list, then writes
 * those closed dates back onto rows with matching ids. Reads return null instead of throwing when
 * SQLite or I/O fails. Every write logs SQLException and ends its transaction in a finally block.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.io.IOException
import jp.bravovel.wallet.core.extension.inOneTransaction
import jp.bravovel.wallet.core.extension.toArrayList
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.TextAdEntity
import jp.bravovel.wallet.util.LogUtil

/**
 * テキスト広告テーブル ＤＡＯクラス
 */
internal class TextAdDao(private val dbManager: DbManager) {

    companion object {

        const val TABLE_NAME = "TextAd"

        private const val COLUMN_TEXT_AD_ID = "textAdId"
        private const val COLUMN_PRIORITY = "priority"
        private const val COLUMN_TEXT_AD_TEXT = "textAdText"
        private const val COLUMN_TEXT_AD_OUT_URL = "textAdOutUrl"
        private const val COLUMN_ERASABLE_FLG = "erasableFlg"
        private const val COLUMN_CLOSE_DATE = "closeDate"
        private const val COLUMN_TARGETING_FLG = "targetingFlg"
        private const val COLUMN_BRIGHTNESS_BORDER_RED = "brightnessBorderRed"
        private const val COLUMN_BRIGHTNESS_BORDER_GREEN = "brightnessBorderGreen"
        private const val COLUMN_BRIGHTNESS_BORDER_BLUE = "brightnessBorderBlue"
        private const val COLUMN_BRIGHTNESS_BG_RED = "brightnessBgRed"
        private const val COLUMN_BRIGHTNESS_BG_GREEN = "brightnessBgGreen"
        private const val COLUMN_BRIGHTNESS_BG_BLUE = "brightnessBgBlue"
        private const val COLUMN_BRIGHTNESS_FONT_RED = "brightnessFontRed"
        private const val COLUMN_BRIGHTNESS_FONT_GREEN = "brightnessFontGreen"
        private const val COLUMN_BRIGHTNESS_FONT_BLUE = "brightnessFontBlue"
        private const val COLUMN_REDISPLAY_DAYS = "redisplayDays"
        private const val COLUMN_CLOSED_DATE = "closedDate"

        /**
         * Projection used by both queries. getEntity looks each column up by name, so a column
         * left out here makes that row fail conversion and come back as null.
         */
        private val COLUMNS = arrayOf(COLUMN_TEXT_AD_ID, COLUMN_PRIORITY, COLUMN_TEXT_AD_TEXT,
                                      COLUMN_TEXT_AD_OUT_URL, COLUMN_ERASABLE_FLG, COLUMN_CLOSE_DATE,
                                      COLUMN_TARGETING_FLG, COLUMN_BRIGHTNESS_BORDER_RED, COLUMN_BRIGHTNESS_BORDER_GREEN,
                                      COLUMN_BRIGHTNESS_BORDER_BLUE, COLUMN_BRIGHTNESS_BG_RED, COLUMN_BRIGHTNESS_BG_GREEN,
                                      COLUMN_BRIGHTNESS_BG_BLUE, COLUMN_BRIGHTNESS_FONT_RED, COLUMN_BRIGHTNESS_FONT_GREEN,
                                      COLUMN_BRIGHTNESS_FONT_BLUE, COLUMN_REDISPLAY_DAYS, COLUMN_CLOSED_DATE)
    }

    /**
     * 全情報を更新
     */
    fun refresh(entities: List<TextAdEntity>) {
        // Must run before delete(), since clearing the table also clears every stored closedDate.
        // If the query fails, this is null and the restore step after the transaction is skipped.
        val closeDateTextAd = getClosedTextAds()
        // delete() and insert() run nested inside one outer transaction, so if insert fails, the
        // table keeps the old rows rather than being left empty.
        dbManager.inOneTransaction {
            delete()
            insert(entities)
        }
        // Runs after the outer transaction has ended, in its own transaction, matching rows by
        // textAdId. Example: saved ads A and B, new list A and C. A gets its old closedDate back,
        // B matches no row so its date is dropped, and C keeps whatever closedDate its entity
        // carried when inserted.
        closeDateTextAd?.let { updateClosedDate(it) }
    }

    /**
     * 全情報取得
     */
    fun getTextAds(): List<TextAdEntity>? {
        var cursor: Cursor? = null
        return try {
            // The null selection and ordering return every row, including closed ones, in the
            // order SQLite yields them.
            cursor = dbManager.readableDatabase.query(TABLE_NAME, COLUMNS, null, null, null, null, null)
            cursor.toArrayList { getEntity(it) }
        } catch (e: SQLException) {
            LogUtil.e(e)
            null
        } catch (e: IOException) {
            LogUtil.e(e)
            null
        } finally {
            // Runs on every path, including when query itself threw and cursor is still null.
            cursor?.close()
        }
    }

    /**
     * 表示終了テキスト広告情報取得
     */
    private fun getClosedTextAds(): List<TextAdEntity>? {
        var cursor: Cursor? = null
        return try {
            // Only rows whose closedDate is set are returned; these are the values refresh has to
            // carry across the delete.
            cursor = dbManager.readableDatabase.query(TABLE_NAME, COLUMNS, "$COLUMN_CLOSED_DATE IS NOT NULL",
                                                      null, null, null, null)
            cursor.toArrayList { getEntity(it) }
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
     * 全情報挿入
     */
    private fun insert(entities: List<TextAdEntity>) {
        var db: SQLiteDatabase? = null
        var isError = false
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            // Every entity is attempted even after one fails. A single -1 from insert is enough to
            // keep setTransactionSuccessful from being called, so endTransaction discards the
            // whole batch.
            for (textAd in entities) {
                val values = ContentValues()
                values.put(COLUMN_TEXT_AD_ID, textAd.textAdId)
                values.put(COLUMN_PRIORITY, textAd.priority)
                values.put(COLUMN_TEXT_AD_TEXT, textAd.textAdText)
                values.put(COLUMN_TEXT_AD_OUT_URL, textAd.textAdOutUrl)
                values.put(COLUMN_ERASABLE_FLG, textAd.erasableFlg)
                values.put(COLUMN_CLOSE_DATE, textAd.closeDate)
                values.put(COLUMN_TARGETING_FLG, textAd.targetingFlg)
                values.put(COLUMN_BRIGHTNESS_BORDER_RED, textAd.brightnessBorderRed)
                values.put(COLUMN_BRIGHTNESS_BORDER_GREEN, textAd.brightnessBorderGreen)
                values.put(COLUMN_BRIGHTNESS_BORDER_BLUE, textAd.brightnessBorderBlue)
                values.put(COLUMN_BRIGHTNESS_BG_RED, textAd.brightnessBgRed)
                values.put(COLUMN_BRIGHTNESS_BG_GREEN, textAd.brightnessBgGreen)
                values.put(COLUMN_BRIGHTNESS_BG_BLUE, textAd.brightnessBgBlue)
                values.put(COLUMN_BRIGHTNESS_FONT_RED, textAd.brightnessFontRed)
                values.put(COLUMN_BRIGHTNESS_FONT_GREEN, textAd.brightnessFontGreen)
                values.put(COLUMN_BRIGHTNESS_FONT_BLUE, textAd.brightnessFontBlue)
                values.put(COLUMN_REDISPLAY_DAYS, textAd.redisplayDays)
                values.put(COLUMN_CLOSED_DATE, textAd.closedDate)
                if (db?.insert(TABLE_NAME, null, values) == -1L) { isError = true }
            }
            if (!isError) {
                db?.setTransactionSuccessful()
            }
        } catch (se: SQLException) {
            LogUtil.e(se)
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. An SQLException
            // thrown mid-loop skips that call, so the batch is rolled back.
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
            // The null where clause removes all rows, closedDate values included, which is why
            // refresh reads them first.
            db?.delete(TABLE_NAME, null, null)
            db?.setTransactionSuccessful()
        } catch (se: SQLException) {
            LogUtil.e(se)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * 表示終了日時更新
     */
    fun updateClosedDate(textAd: TextAdEntity) {
        var db: SQLiteDatabase? = null
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            val values = ContentValues()
            // Only the closedDate column is written, for the row whose textAdId matches; all other
            // columns stay as they were, and an id with no row changes nothing.
            values.put(COLUMN_CLOSED_DATE, textAd.closedDate)
            val result = db?.update(TABLE_NAME, values, "$COLUMN_TEXT_AD_ID = ?", arrayOf(textAd.textAdId))
            if (result != -1) {
                db?.setTransactionSuccessful()
            }
        } catch (se: SQLException) {
            LogUtil.e(se)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * 表示終了日時更新
     */
    private fun updateClosedDate(textAds: List<TextAdEntity>) {
        var db: SQLiteDatabase? = null
        var isErr = false
        try {
            db = dbManager.writableDatabase
            db?.beginTransaction()
            // All updates share one transaction, so a -1 result from any of them leaves it
            // unmarked and none of the updates is kept.
            for (textAd in textAds) {
                val values = ContentValues()
                values.put(COLUMN_CLOSED_DATE, textAd.closedDate)
                val result = db?.update(TABLE_NAME, values, "$COLUMN_TEXT_AD_ID = ?", arrayOf(textAd.textAdId))
                if (result == -1) {
                    isErr = true
                }
            }
            if (!isErr) {
                db?.setTransactionSuccessful()
            }
        } catch (se: SQLException) {
            LogUtil.e(se)
        } finally {
            db?.endTransaction()
        }
    }

    /**
     * 情報変換
     */
    private fun getEntity(cursor: Cursor): TextAdEntity? {
        return try {
            // Arguments are positional, so their order must follow the TextAdEntity constructor
            // rather than COLUMNS. Any failure reading a column, such as a name missing from the
            // cursor, is caught below and yields null for that row instead of an exception.
            TextAdEntity(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT_AD_ID)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY)),
                         cursor.getString(cursor.getColumnIndex(COLUMN_TEXT_AD_TEXT)),
                         cursor.getString(cursor.getColumnIndex(COLUMN_TEXT_AD_OUT_URL)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_ERASABLE_FLG)),
                         cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_TARGETING_FLG)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BORDER_RED)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BORDER_GREEN)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BORDER_BLUE)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BG_RED)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BG_GREEN)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_BG_BLUE)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_FONT_RED)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_FONT_GREEN)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_BRIGHTNESS_FONT_BLUE)),
                         cursor.getInt(cursor.getColumnIndex(COLUMN_REDISPLAY_DAYS)),
                         cursor.getString(cursor.getColumnIndex(COLUMN_CLOSED_DATE)))
        } catch (e: Throwable) {
            null
        }
    }

}
