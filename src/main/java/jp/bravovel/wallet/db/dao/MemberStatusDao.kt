package jp.bravovel.wallet.db.dao

import android.content.ContentValues
import android.database.SQLException

import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.util.LogUtil

/**
 * 会員ステータス表示の既読状態を持つ MemberStatus テーブルの DAO.
 */
class MemberStatusDao(private val dbManager: DbManager) {

    companion object {
        const val TABLE_NAME = "MemberStatus"
        private const val COLUMN_IS_READED = "isReaded"  // 既読フラグ (1: 既読)
    }

    /**
     * 全レコードを既読にします (未読OFF).
     *
     * @return 更新件数 (失敗時は -1)
     */
    fun updateTableIsReaded(): Int {
        return try {
            val values = ContentValues().apply { put(COLUMN_IS_READED, 1) }
            dbManager.writableDatabase.update(TABLE_NAME, values, null, null)
        } catch (e: SQLException) {
            LogUtil.e(e)
            -1
        }
    }
}
