/*
 * Stores footer badge rows in the SQLite FooterBadge table and reads back the rows that are
 * currently active or already opened. refresh is the write path: it snapshots the opened rows,
 * clears the table, and inserts the new rows with badge numbers mapped to navigation tab indexes.
 * It then copies the saved opened flags back by footerBadgeId. Each write runs in its own
 * transaction, and a failed row is not committed.
 */
package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import java.io.IOException

import jp.bravovel.wallet.core.extension.toArrayList
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.entity.FooterBadgeEntity
import jp.bravovel.wallet.db.entity.FooterBadgeOpenedFlg
import jp.bravovel.wallet.ui.main.NavigationMenuIndex
import jp.bravovel.wallet.util.LogUtil

class FooterBadgeDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "FooterBadge"
        private const val COLUMN_FOOTERBADGE_ID = "footerbadgeId"
        private const val COLUMN_BADGE_ID = "badgeId"
        private const val COLUMN_OPEN_DATE = "openDate"
        private const val COLUMN_CLOSE_DATE = "closeDate"
        private const val COLUMN_OPENED_FLG = "openedFlg"
    }

    /**
     * FooterBadgeを更新します
     */
    fun refresh(entities: List<FooterBadgeEntity>?) {
        // 開封済みのバッジを取得
        val openedEntities = getOpenedFooterBadge()

        // 古いバッジ情報を削除
        delete()

        // 新しいバッジ情報を登録し、開封済みフラグを引き継ぐ.
        entities?.let { body ->
            insert(body)
            // If entities is null, the table stays empty after delete. Otherwise, saved flags are
            // matched by footerBadgeId, so a badge the server sends again keeps its opened state.
            openedEntities?.let {
                updateOpenedFlg(it)
            }
        }
    }

    /**
     * FooterBadge取得
     *
     * @return FooterBadge リスト
     */
    fun getFooterBadges(): List<FooterBadgeEntity>? {
        // The current local time, as 12 digits, is compared as text with openDate and closeDate
        // inclusively, which orders correctly only when stored dates use the same yyyyMMddHHmm
        // form.
        val rawQuery =
            "select * from $TABLE_NAME where strftime('%Y%m%d%H%M', datetime(current_timestamp, 'localtime')) between $COLUMN_OPEN_DATE and $COLUMN_CLOSE_DATE"
        return execSelectRawQuery(rawQuery)
    }

    /**
     * 開いたFooterバッジを取得
     *
     * @return 開いたFooterBadge リスト
     */
    private fun getOpenedFooterBadge(): List<FooterBadgeEntity>? {
        // Any non-zero openedFlg counts as opened.
        val rawQuery = "select * from $TABLE_NAME where $COLUMN_OPENED_FLG != 0"
        return execSelectRawQuery(rawQuery)
    }

    private fun execSelectRawQuery(rawQuery: String): List<FooterBadgeEntity>? {
        var cursor: Cursor? = null
        try {
            // DBオープン
            cursor = dbManager.readableDatabase.rawQuery(rawQuery, null)
            // On SQLException or IOException, control falls through to null, and the cursor is
            // closed in every case.
            return cursor.toArrayList { getEntity(it) }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun getEntity(cursor: Cursor): FooterBadgeEntity {
        return FooterBadgeEntity(
            footerBadgeId = cursor.getString(cursor.getColumnIndex(COLUMN_FOOTERBADGE_ID)),
            badgeId = cursor.getInt(cursor.getColumnIndex(COLUMN_BADGE_ID)),
            openDate = cursor.getString(cursor.getColumnIndex(COLUMN_OPEN_DATE)),
            closeDate = cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE)),
            openedFlg = cursor.getInt(cursor.getColumnIndex(COLUMN_OPENED_FLG))
        )
    }

    /**
     * FooterBadge登録
     *
     * @param footerbadgeEntityList FooterBadge リスト
     */
    private fun insert(footerbadgeEntityList: List<FooterBadgeEntity>) {

        var db: SQLiteDatabase? = null
        var result = false
        try {
            // DBオープン
            db = dbManager.writableDatabase
            // トランザクション開始
            db?.beginTransaction()

            for (footerbadgeEntity in footerbadgeEntityList) {

                val value = ContentValues().apply {
                    put(COLUMN_FOOTERBADGE_ID, footerbadgeEntity.footerBadgeId)
                    // The column stores the tab index. An unknown value throws
                    // IllegalArgumentException, which the SQLException catch does not handle, so
                    // endTransaction rolls back the inserts made so far and the exception
                    // propagates.
                    put(COLUMN_BADGE_ID, convertFooterTabIndex(footerbadgeEntity.badgeId))
                    put(COLUMN_OPEN_DATE, footerbadgeEntity.openDate)
                    put(COLUMN_CLOSE_DATE, footerbadgeEntity.closeDate)
                    put(COLUMN_OPENED_FLG, footerbadgeEntity.openedFlg)
                }
                // 登録
                val ret = db?.insert(TABLE_NAME, null, value)
                // A -1 result lets the loop continue, but the flag prevents the commit, so
                // endTransaction discards the whole batch.
                if (ret == -1L) {
                    result = true
                }
            }

            // 結果判定
            if (!result) {
                db?.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // トランサクション終了
            db?.endTransaction()
        }
    }

    /**
     * 開いたバッジ情報に更新
     */
    fun updateOpenedFlg(badgeId: Int) {

        var db: SQLiteDatabase? = null
        try {
            // DBオープン
            db = dbManager.writableDatabase
            // トランザクション開始
            db?.beginTransaction()

            // Marks every row whose badgeId column equals the argument, and that column holds
            // converted tab indexes.
            val value = ContentValues().apply {
                put(COLUMN_OPENED_FLG, FooterBadgeOpenedFlg.OPENED.flg)
            }

            // 更新実行
            val ret = db?.update(TABLE_NAME, value, "$COLUMN_BADGE_ID = ?",
                    arrayOf(badgeId.toString()))

            if (ret != -1) {
                db?.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // トランザクション終了
            db?.endTransaction()
        }
    }

    /**
     * 開いたバッジ情報に更新
     */
    private fun updateOpenedFlg(footerbadgeEntityList: List<FooterBadgeEntity>) {

        var db: SQLiteDatabase? = null
        var result = false
        try {
            // DBオープン
            db = dbManager.writableDatabase
            // トランザクション開始
            db?.beginTransaction()
            // Rows whose ids are absent from the new data match nothing and change nothing.
            for (footerbadgeEntity in footerbadgeEntityList) {

                val value = ContentValues().apply {
                    put(COLUMN_OPENED_FLG, footerbadgeEntity.openedFlg)
                }

                // 更新実行
                val ret = db?.update(TABLE_NAME, value, "$COLUMN_FOOTERBADGE_ID = ?",
                        arrayOf(footerbadgeEntity.footerBadgeId))

                // As in insert, a -1 result withholds the commit for the whole batch.
                if (ret == -1) {
                    result = true
                }
            }
            if (!result) {
                db?.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // トランザクション終了
            db?.endTransaction()
        }
    }

    private fun delete() {

        var db: SQLiteDatabase? = null
        try {
            // DBオープン
            db = dbManager.writableDatabase
            // Removes every row; if writableDatabase is null, nothing happens.
            if (db != null) {
                // トランザクション開始
                db.beginTransaction()

                // 削除実行
                db.delete(TABLE_NAME, null, null)
                db.setTransactionSuccessful()
            }
        } catch (e: SQLException) {
            LogUtil.e(e)
        } finally {
            // トランザクション終了
            db?.endTransaction()
        }
    }

    /**
     * Maps server badge numbers 1 to 5 onto tabs; for example, 3 becomes QR.index, while 0 or 6
     * throws.
     */
    private fun convertFooterTabIndex(footerBadgeIndex: Int): Int {
        return when (footerBadgeIndex) {
            1 -> NavigationMenuIndex.HOME.index
            2 -> NavigationMenuIndex.POINT.index
            3 -> NavigationMenuIndex.QR.index
            4 -> NavigationMenuIndex.PFM.index
            5 -> NavigationMenuIndex.AVAILABLE_SHOPS.index
            else -> throw IllegalArgumentException("footerBadgeIndex:$footerBadgeIndex")
        }
    }
}
