/*
 * Process-wide event bus: send pushes any object into one PublishSubject, and subscribers from
 * toObservable get only events sent after they subscribed.
 */
package jp.bravovel.wallet.core.util

import rx.Observable
import rx.subjects.PublishSubject

class RxBus private constructor() {

    /**
     * Typed as Any, so subscribers must filter the events by type themselves.
     */
    private val bus: PublishSubject<Any> = PublishSubject.create<Any>()

    /**
     * イベントを発火する
     *
     * @param event イベント
     */
    fun send(event: Any) {
        bus.onNext(event)
    }

    /**
     * イベントを監視する
     *
     * @return バス
     */
    fun toObservable(): Observable<Any> {
        return bus
    }

    companion object {

        /** シングルトン */
        private var rxBus : RxBus? = null

        /**
         * RxBusを取得する
         *
         * @return RxBus (シングルトン)
         */
        fun getInstance(): RxBus {
            if (rxBus == null) {
                rxBus = RxBus()
            }
            // The instance is created on the first call and then reused for all later calls.
            return rxBus!!
        }
    }
}
