/*
 * Decides from locally stored stage and point records whether the Ponta tutorial should appear
 * before that screen opens.
 */
package jp.bravovel.wallet.util

import android.content.Context

import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.PointInfoDao
import jp.bravovel.wallet.db.dao.StageInfoDao
import jp.bravovel.wallet.db.entity.PointInfoEntity
import jp.bravovel.wallet.enums.DataType
import jp.bravovel.wallet.model.CsType

object PontaTutorialHelper {

    /**
     * Pontaが未リンク状態の場合、Ponta画面遷移時チュートリアル画面を表示する
     * csTypeが未設定、または法人ユーザーの場合、Ponta画面遷移時チュートリアル画面は表示しない
     *
     * @param context [Context]
     * @return チュートリアル、表示：true 非表示：false
     */
    fun shouldShowPontaTutorial(context: Context): Boolean {
        // 法人ユーザーの判定
        val dbManager = DbManager(context)
        val stageInfo = StageInfoDao(dbManager).getStageInfo()
        // A missing stage record makes csType null, which counts as unset, so the tutorial stays
        // hidden just as it does for corporate users.
        if (stageInfo?.csType.isNullOrEmpty() || stageInfo?.csType == CsType.CORPORATE.type) {
            // csTypeが未設定、または法人ユーザーのため非表示
            return false
        }

        // Pontaリンク状態の判定
        val newPointInfo: PointInfoEntity = PointInfoDao(dbManager).getPointInfo(DataType.NEW)
        // This is reached only for non-corporate users with a csType; the NEW point record
        // decides, and an unlinked state shows the tutorial.
        if (!newPointInfo.isPontaLinkedState()) {
            return true
        }

        return false
    }
}
