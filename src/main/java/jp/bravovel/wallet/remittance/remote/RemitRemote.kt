/*
 * Runs the two one-time code API actions through Core, holding one task per action, so a new
 * request of a kind cancels the previous one of that kind. Every public method is synchronized on
 * the instance, so starting, replacing and cancelling tasks do not interleave. Each Core's
 * listener casts the returned BaseParameter to the expected response type and hands it to the
 * caller's RemitCallback.
 */
package jp.bravovel.wallet.remittance.remote

import android.content.Context

import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.logic.param.CheckRemittanceOneTimeCodeParam
import jp.bravovel.wallet.logic.param.GetRemittanceOneTimeCodeParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.remittance.remote.model.response.CheckRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.remittance.remote.model.response.GetRemittanceOneTimeCodeInfo
import jp.bravovel.wallet.util.LogUtil

/**
 * 送金関連　Remote
 */
class RemitRemote(
    /**
     * コンテキスト
     */
    val mContext: Context
) {
    /**
     * 送金ワンタイムコード 照合
     */
    private var checkRemittanceOneTimeCodeTask: Core? = null

    /**
     * 送金・リクエスト用ワンタイムコード取得
     */
    private var getRemittanceOneTimeCodeTask: Core? = null

    /**
     * Locks the same monitor as getRemittanceOneTimeCode and cancelAllTasks, so the task field is
     * read, cancelled and replaced as one step.
     */
    @Synchronized
    fun checkRemittanceOneTimeCode(
        callback: RemitCallback<in CheckRemittanceOneTimeCodeInfo?>,
        oneTimeCd: String
    ) {
        if (checkRemittanceOneTimeCodeTask != null) {
            checkRemittanceOneTimeCodeTask!!.cancel()
        }
        // The BaseParameter is cast to the response type, and a null parameter reaches the
        // callback as null.
        val core = Core(mContext, null, object : Core.FinishedListener {
            override fun finished(parameter: BaseParameter?) {
                // A non-null parameter of any other type would throw ClassCastException here.
                val result = parameter as CheckRemittanceOneTimeCodeInfo?
                LogUtil.d("checkRemittanceOneTimeCode $result")
                callback.onFinish(result)
            }
        }, Action.CHECK_REMITTANCE_ONE_TIME_CODE)
        // The new task is stored before execution starts, so a later request or cancelAllTasks can
        // cancel it while it runs.
        checkRemittanceOneTimeCodeTask = core
        core.executeWithParameter(CheckRemittanceOneTimeCodeParam(oneTimeCd))
    }

    @Synchronized
    fun getRemittanceOneTimeCode(
        callback: RemitCallback<in GetRemittanceOneTimeCodeInfo?>,
        oneTimeCodeKbn: String,
        remittanceAmount: String
    ) {
        // Only a previous task of this same action is cancelled. A running check task is left
        // alone.
        if (getRemittanceOneTimeCodeTask != null) {
            getRemittanceOneTimeCodeTask!!.cancel()
        }
        val core = Core(mContext, null, object : Core.FinishedListener {
            override fun finished(parameter: BaseParameter?) {
                val result = parameter as GetRemittanceOneTimeCodeInfo?
                LogUtil.d("getRemittanceOneTimeCode $result")
                callback.onFinish(result)
            }
        }, Action.GET_REMITTANCE_ONE_TIME_CODE)
        getRemittanceOneTimeCodeTask = core
        core.executeWithParameter(GetRemittanceOneTimeCodeParam(oneTimeCodeKbn, remittanceAmount))
    }

    /**
     * 実行中の通信タスクを全てキャンセルします
     */
    @Synchronized
    fun cancelAllTasks() {
        // The fields are not cleared, so a task that has already finished is still cancelled here.
        if (checkRemittanceOneTimeCodeTask != null) {
            checkRemittanceOneTimeCodeTask!!.cancel()
        }
        if (getRemittanceOneTimeCodeTask != null) {
            getRemittanceOneTimeCodeTask!!.cancel()
        }
    }

    /**
     * The request methods take RemitCallback<in T>, so a callback typed for a supertype of the
     * response is also accepted.
     */
    interface RemitCallback<T> {
        fun onFinish(result: T)
    }
}
