/*
 * Keeps running Firebase Performance custom traces in a concurrent map keyed by
 * FirebaseCustomTrace, so a trace started in one place can be stopped or cancelled elsewhere by
 * the same enum. startTrace must run first. stopTrace ends and removes a trace, while cancelTrace
 * only removes it. Either call on a name with no entry does nothing.
 */
package jp.bravovel.wallet.util

import com.google.firebase.perf.metrics.Trace

import java.util.concurrent.ConcurrentHashMap

import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.enums.FirebaseCustomTrace

/**
 * Firebase Performance Monitoring 操作ユーティリティ
 */
object FirebasePerformanceHelper {
    /**
     * Holds at most one trace per name; starting a name again replaces the stored trace.
     */
    private val traceMap = ConcurrentHashMap<FirebaseCustomTrace, Trace>()

    /**
     * カスタムトレースをセット
     *
     * @param traceName セットするカスタムトレース名
     */
    fun startTrace(traceName: FirebaseCustomTrace) {
        val firebasePerformance = WalletApplication.getInstance().firebasePerformance
        // No trace is stored when there is no performance instance, so later calls for that name
        // do nothing.
        val trace = firebasePerformance?.newTrace(traceName.traceInstanceName) ?: return
        trace.start()
        traceMap[traceName] = trace

        LogUtil.d("FirebasePerformanceカスタムトレース計測開始　${traceName.traceInstanceName}")
    }

    /**
     * カスタムトレースを終了
     *
     * @param traceName 終了するカスタムトレース名
     */
    fun stopTrace(traceName: FirebaseCustomTrace) {
        val wallet: WalletApplication = WalletApplication.getInstance()
        // While the QR security lock is alive, the trace is cancelled first, so the check below
        // returns without calling stop.
        if (wallet.isQrSecurityLockAlive()) {
            cancelTrace(traceName)
        }
        if (!traceMap.containsKey(traceName)) {
            return
        }

        traceMap[traceName]?.stop()
        traceMap.remove(traceName)

        LogUtil.d("FirebasePerformanceカスタムトレース計測終了　${traceName.traceInstanceName}")
    }

    /**
     * カスタムトレースをキャンセル
     *
     * @param traceName キャンセルするカスタムトレース名
     */
    fun cancelTrace(traceName: FirebaseCustomTrace) {
        // The trace is removed from the map without stop being called on it.
        traceMap[traceName] ?: return

        traceMap.remove(traceName)

        LogUtil.d("FirebasePerformanceカスタムトレース計測キャンセル　${traceName.traceInstanceName}")
    }

    /**
     * App Start時に開始されるカスタムトレースをすべてキャンセル
     */
    fun cancelAppStartTraces() {
        cancelTrace(FirebaseCustomTrace.APP_START_HOME)
        cancelTrace(FirebaseCustomTrace.SHORTCUT_APP_START_QR)
    }

    /**
     * Home生存時のフォアグランドイベントを示すカスタムトレースをすべてキャンセル
     */
    fun cancelHomeTraces() {
        cancelTrace(FirebaseCustomTrace.LOAD_TOP_SCREEN_INFO)
        cancelTrace(FirebaseCustomTrace.APP_START_HOME)
        cancelTrace(FirebaseCustomTrace.RETURN_BG_HOME)
    }

    /**
     * QR生存時のフォアグランドイベントを示すカスタムトレースをすべてキャンセル
     */
    fun cancelQrTraces() {
        cancelTrace(FirebaseCustomTrace.MOVE_FOOTER_TO_QR_CODE)
        cancelTrace(FirebaseCustomTrace.SHORTCUT_APP_START_QR)
        cancelTrace(FirebaseCustomTrace.RETURN_BG_QR)
        cancelTrace(FirebaseCustomTrace.LOAD_QR_INFO)
    }

    /**
     * すべてのカスタムトレースをキャンセル
     */
    fun cancelAll() {
        // ConcurrentHashMap iteration tolerates the removals that cancelTrace makes during the
        // loop.
        for (entry in traceMap) {
            cancelTrace(entry.key)
        }
    }
}
