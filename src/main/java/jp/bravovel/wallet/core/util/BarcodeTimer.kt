/*
 * Runs one countdown over the remaining payment time from PaymentInfoCacheHelper. It ticks each
 * second and posts either mm:ss text or a timeout to the shared callback on the main looper. start
 * cancels any running timer first, so only one CountDownTimer is held in timer, and stop cancels
 * it and clears the field. callback is read when each posted runnable runs, so clearing it
 * beforehand suppresses delivery.
 */
package jp.bravovel.wallet.core.util

import android.os.CountDownTimer
import android.os.Handler
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.util.LogUtil

object BarcodeTimer {

    /** バーコードタイマー処理時間 */
    var elapsedTime: Long = 0L
    /** ミリ秒→秒変換単位 */
    const val TIME_BOX: Long = 1000L
    var timer: CountDownTimer? = null
    var callback: Callback? = null

    interface Callback {
        fun timeout()
        fun updateTime(timeStr: String?)
    }

    /**
     * Only a remaining time of exactly zero counts as over.
     */
    fun isTimeOver(): Boolean {
        return PaymentInfoCacheHelper.getRemainingTime() == 0
    }

    /**
     * 支払い時間タイマー開始.
     */
    fun start() {
        stop()
        LogUtil.d("timer start")
        // The remaining time is taken as seconds and multiplying by 1L first makes the arithmetic
        // Long, e.g. 90 becomes 90000 ms.
        elapsedTime = (PaymentInfoCacheHelper.getRemainingTime() * 1L * TIME_BOX)
        LogUtil.d("expiredTimerVal:" + timeToText(elapsedTime / 1000L))

        // Any exception while building or starting the timer is swallowed, so callers get no
        // signal that no countdown is running.
        runCatching {
            timer = object : CountDownTimer(elapsedTime, TIME_BOX) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division truncates, e.g. 59400 ms gives 59 and the text "00:59".
                    val currentTime = if (millisUntilFinished <= 0L) 0L else millisUntilFinished / 1000L
                    if (millisUntilFinished <= 0L) {
                        LogUtil.d("call onTick:timeout " + millisUntilFinished)
                        stop()
                        // Posting to the main looper makes callbacks run on the UI thread
                        // whichever looper drives the timer.
                        Handler(WalletApplication.getInstance().mainLooper).post {
                            if (callback != null) {
                                callback!!.timeout()
                            }
                        }
                    } else {
                        Handler(WalletApplication.getInstance().mainLooper).post {
                            if (callback != null) {
                                callback!!.updateTime(timeToText(currentTime))
                            }
                        }
                    }
                }

                override fun onFinish() {
                    LogUtil.d("call onFinish:timeout")
                    // Clearing the field after finishing lets a later start or stop see no live
                    // timer.
                    stop()
                    Handler(WalletApplication.getInstance().mainLooper).post {
                        if (callback != null) {
                            callback!!.timeout()
                        }
                    }
                }
            }
            timer?.start()
        }

    }

    /**
     * 支払い時間タイマー終了.
     */
    fun stop() {
        LogUtil.d("timer cancel")
        runCatching {
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
        }

    }

    /**
     * タイマー表示用テキスト取得(分:秒).
     */
    fun timeToText(time: Long = 0): String? {
        if (time < 0) return null
        // Hours are dropped, e.g. 3725 s gives 125 % 3600 / 60 = 2 minutes and 5 seconds, so
        // "02:05".
        val m = time % 3600 / 60
        return String.format("%1\$02d:%2\$02d", m, time % 60)
    }
}
