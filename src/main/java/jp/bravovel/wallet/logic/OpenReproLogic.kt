/*
 * Handles the opening of a Repro push notification. For a ReproDataParam it reports the open to
 * the Repro SDK, then marks the matching Opo record as reacted and sent and clears the info item's
 * new flag. Any other parameter is ignored, and a new Result is returned in every case.
 */
package jp.bravovel.wallet.logic

import android.content.Context

import io.repro.android.Repro

import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.InfoDao
import jp.bravovel.wallet.db.dao.OpoDao
import jp.bravovel.wallet.logic.param.ReproDataParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.Opo
import jp.bravovel.wallet.model.RequestParameter
import jp.bravovel.wallet.model.Result
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil

class OpenReproLogic(
        val context: Context,
        val param: RequestParameter?
) {
    fun execute(): BaseParameter {
        LogUtil.d("Repro_開封処理")

        if (param is ReproDataParam) {
            openReproNotification(param.id)
            updateNotification(context, param.id)
        }

        return Result.newInstance()
    }

    private fun openReproNotification(origId: String) {
        val id = ReproUtil.getReproAppendixRemovedId(origId)
        Repro.trackNotificationOpened(ReproUtil.getReproAppendixRemovedId(id))
        LogUtil.d("REPRO send NoticifationOpened :$origId ($id)")
    }

    /**
     * Push通知開封時のCTデータを更新する
     *
     * @param context Context
     * @param id      お知らせID
     */
    private fun updateNotification(context: Context, id: String) {
        val db = DbManager(context)
        val opo = Opo.newInstance()
        val opoDao = OpoDao(db)
        // getOpoById fills opo in place and returns whether a row with this id was found; without
        // one nothing is updated.
        if (opoDao.getOpoById(opo, arrayOf(id))) {
            // Only unsent CT data is changed, so reopening the same notification keeps the first
            // reaction and send date.
            if (opo.ctSendFlg == 0) {
                opo.ctReaction = 1
                opo.ctSendFlg = 1
                opo.ctErrorCode = ""
                opo.ctErrorMessage = ""
                opo.ctSendDate = DateUtil.getNowSecond()
                opoDao.updateOpoCt(opo)
                InfoDao(db).updateNewFlag(id, false)
            }
        }
    }
}
