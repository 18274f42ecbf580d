/*
 * Shows a QR collection code until it expires. checkLimitTime measures the time left and either
 * reports expiry at once or posts a Runnable to the Handler that reports it later. cancelTimer
 * removes that pending Runnable. Expiry shows the default error dialog.
 */
package jp.bravovel.wallet.remittance.presenter

import android.os.Handler

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.presenter.contract.RemitQrRequestContract
import jp.bravovel.wallet.util.LogUtil

/**
 * 送金集金申請 QR表示の presenter.
 *
 * @property remitQrRequestContract QR表示 View側 コールバック
 */
class RemitQrRequestPresenter(private val remitQrRequestContract: RemitQrRequestContract) {

    private val runnable = Runnable {
        // タイムアウト処理
        overLimitTime()
    }

    /**
     * Created with the no-argument constructor, so runnable runs on the looper of the thread that
     * builds the presenter.
     */
    private val handler = Handler()

    /**
     * HTML Event Detection.
     *
     * @param url URL
     * @return Boolean
     */
    fun htmlEventDetection(url: String?): Boolean {
        LogUtil.d("htmlEventDetection: $url")
        if (url != null && url.startsWith(SchemeType.WEB_BACK.schemeUrl)) {
            remitQrRequestContract.backEvent()
        }
        return true
    }

    /**
     * 制限時間のチェック.
     *
     * ワンタイムコードの有効時間をチェック
     *
     * @param limitTime 有効期限
     */
    fun checkLimitTime(limitTime: String) {
        LogUtil.d("checkLimitTime : $limitTime")
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val now = dateFormat.format(Date())

        val limit = dateFormat.parse(limitTime).time
        // The current time is formatted and parsed again, so both values drop milliseconds and use
        // the device time zone; a limit thirty seconds past the current second gives a delay of
        // 30000 ms.
        val currentTime = dateFormat.parse(now).time

        // 有効期限と現在の時間の差分を取る
        val timerTime = limit - currentTime

        when {
            // A difference of zero or less means the limit has passed, so the dialog appears
            // without anything being posted.
            timerTime <= 0 -> {
                // タイムを超えてる場合、即時時間超過処理
                overLimitTime()
                return
            }
            else -> {
                // タイマー
                handler.postDelayed(runnable, timerTime)
            }
        }
    }

    /**
     * タイマーのキャンセル.
     */
    fun cancelTimer() {
        LogUtil.d("cancelTimer()")
        handler.removeCallbacks(runnable)
    }

    private fun overLimitTime() {
        LogUtil.d("overLimitTime()")
        remitQrRequestContract.showErrorDialog(RemitDefinitionConstants.ERROR_TYPE_DEFAULT)
    }
}
