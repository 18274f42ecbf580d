/*
 * Wraps the Repro SDK so the app sends events and user profile attributes through one place.
 * Profile senders derive their values from device or session state, such as notification
 * permission or login status. The control group flag is drawn once, stored in preferences and sent
 * only on the first call.
 */
package jp.bravovel.wallet.util

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import io.repro.android.Repro

import java.util.Date

import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.ReproUserProfileName
import jp.co.evvefen.smartplatform.bridge.CoreSupport

import kotlinx.coroutines.delay
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Repro連携のヘルパークラス
 */
object ReproUtil {

    private const val REPRO_PUSH_REGEX = "^REPRO_"
    private const val KEY_REPRO_CONTROL_GROUP_FLAG = "key_repro_control_group_flag"

    // 使用しているPush通知はRepro配信であるか判断する
    @JvmStatic
    fun isReproPush(id: String?): Boolean {
        // A null id counts as not coming from Repro.
        return id?.startsWith("REPRO_") ?: false
    }

    /**
     * ReproPushIdから'REPRO_'という文字列を削除
     * @param target ReproPushId
     * @return ReproPushIdから'REPRO_'という文字列を削除した文字列
     */
    fun getReproAppendixRemovedId(target: String): String {
        // The pattern is anchored to the start, so only a leading prefix is removed: REPRO_42
        // becomes 42, while an id with REPRO_ elsewhere is returned unchanged.
        val removeRegex = REPRO_PUSH_REGEX.toRegex()
        return target.replace(removeRegex, "")
    }

    /**
     * イベント情報をRepro社に送る共通メソッド
     * @param eventName ReproEventName
     */
    @JvmStatic
    fun sendEventTracking(eventName: ReproEventName) {
        Repro.track(eventName.eventName)
    }

    /**
     * イベント情報をRepro社に送る共通メソッド
     * @param eventName イベント名
     */
    @JvmStatic
    fun sendEventTracking(eventName: String) {
        Repro.track(eventName)
    }

    /**
     * ユーザープロファイルをRepro社に送る共通メソッド
     * @param name ReproUserProfileName
     * @param value データ値
     */
    @JvmStatic
    fun sendUserProfile(name: ReproUserProfileName, value: String) {
        Repro.setStringUserProfile(name.profileName, value)
    }

    @JvmStatic
    fun sendUserProfile(name: ReproUserProfileName, value: Int) {
        Repro.setIntUserProfile(name.profileName, value)
    }

    @JvmStatic
    fun sendUserProfile(name: ReproUserProfileName, value: Double) {
        Repro.setDoubleUserProfile(name.profileName, value)
    }

    @JvmStatic
    fun sendUserProfile(name: ReproUserProfileName, value: Date) {
        Repro.setDateUserProfile(name.profileName, value)
    }

    /**
     * Push通知の受信設定をRepro社に送るメソッド
     */
    @JvmStatic
    fun sendPushSettingProfile(context: Context) {
        val notificationEnabled: Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()
        // The profile is sent as the text ON or OFF rather than as a boolean.
        val settingVal = if (notificationEnabled) "ON" else "OFF"
        sendUserProfile(ReproUserProfileName.CAN_RECEIVE_PUSH_NOTIFICATION, settingVal)
    }

    @JvmStatic
    fun sendControlGroupFlagProfile(context: Context) {
        if (PrefUtil.hasSpKey(context, KEY_REPRO_CONTROL_GROUP_FLAG)) {
            // すでに、当ユーザーはControlGroupに入った場合、Repro社に送信しない。
            return
        }
        // The flag is stored before sending, so later calls find the key and skip both drawing and
        // sending, keeping the user in the same group.
        val controlGroupFlag = generateControlGroupFlag()
        PrefUtil.putSpValInt(context, KEY_REPRO_CONTROL_GROUP_FLAG, controlGroupFlag)
        sendUserProfile(ReproUserProfileName.CONTROL_GROUP_FLAG, controlGroupFlag)
    }

    /**
     * ログインステータス情報をRepro社に送るメソッド
     */
    @JvmStatic
    fun sendLoginStatusProfile() {
        val status = if (CoreSupport.isLoggedStatus()) "ログイン" else "未ログイン"
        sendUserProfile(ReproUserProfileName.LOGIN_STATUS, status)
    }

    /**
     * 任意のタイミングで遅延して特定の処理を行う
     * [delayTimeMillis]ミリ秒後に処理が行われる。
     *
     * @param delayTimeMillis 遅延時間(ミリ秒)
     * @param sendProcess 特定の処理
     */
    suspend fun delayedSend(delayTimeMillis: Long = 0, sendProcess: () -> Unit) {
        // coroutineScope waits for its child, so the caller stays suspended through both the delay
        // and the process, and cancelling the caller cancels a pending send.
        coroutineScope {
            launch {
                delay(delayTimeMillis)
                sendProcess()
            }
        }
    }

    /**
     * Math.random returns a value in [0, 1), so doubling and truncating yields 0 or 1 with equal
     * chance.
     */
    private fun generateControlGroupFlag() = (Math.random() * 2).toInt()
}
