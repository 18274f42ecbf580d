/*
 * Keeps one socket.io push connection to the userPUSH service per payment, keyed by a one-time
 * code and serial number, and passes parsed settlement results back through a callback. connect()
 * either reuses the current inner WafersSocket, replaces it, or creates one, taking the retry
 * count and interval from the control-URL whitelist. On every connect, the inner socket
 * authenticates and sends a settlement id. After a status message has arrived, it tears itself
 * down on the next disconnect. The outer object's three fields are shared state: the outer methods
 * clear them, and so does the inner socket's disconnect handler. Status updates reach the callback
 * only when WalletCommon.isK1() is true.
 */
package jp.bravovel.wallet.core.util

import android.util.Base64
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.MalformedURLException
import java.net.URISyntaxException
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.core.extension.isNumeric
import jp.bravovel.wallet.qr.domain.QrSettlementInfoParser
import jp.bravovel.wallet.qr.enums.QrWebSocketStatus
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.util.ControlUrlInfoHelper
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil

object WafersWebSocketHelper {

    /**
     * The active socket, or null when nothing has been requested or the session has ended.
     */
    private var wafers: WafersSocket? = null
    /**
     * This value and connectedPaySerNo form the pair that connect() compares to spot a repeated
     * request. They are always cleared together with wafers.
     */
    private var connectedOneTimeCode: String? = null
    private var connectedPaySerNo: String? = null

    fun connect(oneTimeCode: String, serNo: String?, callback: WebSocketCallback, requestedScreen: RequestedScreen = RequestedScreen.HOME) {
        LogUtil.d("[WafersManager] connect() requestedScreen_$requestedScreen oneTimeCode_$oneTimeCode serNo_$serNo ")

        // The same pair is already active, so this returns without touching the socket. The
        // callback passed in is not used, and the existing listener keeps receiving messages. A
        // null serNo matches a stored null.
        if (wafers != null && connectedOneTimeCode == oneTimeCode && connectedPaySerNo == serNo) {
            LogUtil.d("requested oneTimeCode and paySerNo was already connected")
            return
        }

        // A different pair reaches this point while a socket exists. The old socket is torn down
        // first so its listeners do not fire alongside the new one.
        if (wafers != null && (connectedOneTimeCode != oneTimeCode || connectedPaySerNo != serNo)) {
            LogUtil.d("change oneTimeCode or paySerNo connectedOneTimeCode_$connectedOneTimeCode requestedOneTimeCode_$oneTimeCode connectedPaySerNo_$connectedPaySerNo requestedPaySerNo_$serNo")
            disconnect(requestedScreen)
        }

        wafers = WafersSocket(callback)
        // If the whitelist entry is missing or not numeric, the defaults are 3 attempts and 1
        // second. For example, an interval entry of 2 gives 2 * 1000 = 2000 ms.
        val retryCount = getWafersWhitelistValue(WHITELIST_RECONNECT_COUNT) ?: 3
        val retryInterval = (getWafersWhitelistValue(WHITELIST_RECONNECT_INTERVAL_SECOND) ?: 1) * MILLISECOND
        LogUtil.d("[WafersManager] connect() retryCount_$retryCount retryInterval_$retryInterval")

        connectedOneTimeCode = oneTimeCode
        connectedPaySerNo = serNo
        wafers?.startWafersWebSocket(oneTimeCode, serNo, retryCount, retryInterval)
    }

    fun isConnected(): Boolean {
        // Returns false when there is no socket, or when the inner socket failed to create its
        // client.
        return wafers?.isConnected() ?: false
    }

    fun disconnect(requestedScreen: RequestedScreen = RequestedScreen.HOME) {
        LogUtil.d("[WafersManager] disconnect requestedScreen_$requestedScreen")

        // The key is cleared so that a later connect() with the same pair builds a new socket
        // instead of returning early.
        connectedOneTimeCode = null
        connectedPaySerNo = null
        wafers?.disconnectWafersWebSocket()
        wafers = null
    }

    private const val MILLISECOND = 1000L
    private const val WHITELIST_RECONNECT_COUNT = "wafers_reconnect_count"
    private const val WHITELIST_RECONNECT_INTERVAL_SECOND = "wafers_reconnect_interval_second"

    /**
     * Takes the last whitelist entry for the key, removes every "key=" occurrence, and parses what
     * is left. For example, "wafers_reconnect_count=5" gives 5, while "wafers_reconnect_count=abc"
     * or an empty list gives null.
     */
    private fun getWafersWhitelistValue(key: String): Int? {
        LogUtil.d("[WafersManager] getWafersWhitelistValue key_$key")
        var value: Int? = null
        val controlUrlInfo = ControlUrlInfoHelper.getControlUrlInfo(WalletApplication.getInstance())
        val whitelistValueList = controlUrlInfo?.getWhitelistValue(key)
        if (whitelistValueList == null || whitelistValueList.isEmpty()) {
            return value
        }
        // The last entry is of the form "key=value"
        whitelistValueList.last().url.replace("$key=", "").let {
            if (it.isNumeric()) {
                value = it.toInt()
            }
        }
        return value
    }


    /**
     * recvQuicheMessage receives each parsed settlement. showWebSocketStatus receives
     * QrWebSocketStatus state strings and an option text, which holds the reconnect argument for
     * retries.
     */
    interface WebSocketCallback {
        fun recvQuicheMessage(qrSettlementInfo: QrSettlementInfo)
        fun showWebSocketStatus(status: String, option: String)
    }

    /**
     * Created once per connect() call. The handlers are stored as vals so end() can pass the exact
     * same instances to off().
     */
    private class WafersSocket(val listener: WebSocketCallback) {
        private val EVENT_KEY_AUTH = "auth"
        private val EVENT_KEY_PAY_ID = "payid"
        private val EVENT_KEY_STATUS = "status"
        private val AUTH_KEY = "WAFERS_AUTH_KEY_PLACEHOLDER"

        private var mSocket: Socket? = null
        /**
         * Becomes true once a status message arrives, and decides whether a later disconnect ends
         * the session. start, onConnect and end reset it to false.
         */
        private var recvFlg: Boolean = false
        private var retryCount: Int = 0
        private var retryInterval: Long = 0

        private var payOneTimeCode = ""
        private var paySerNo = ""

        /**
         * The retry values are stored before start() because start() copies them into IO.Options.
         * A null serNo is kept as an empty string.
         */
        fun startWafersWebSocket(oneTimeCode: String, serNo: String?, count: Int, interval: Long) {
            LogUtil.d("startWafersWebSocket oneTimeCode_$oneTimeCode serNo_$serNo count_$count interval_$interval")
            recvFlg = false

            retryCount = count
            retryInterval = interval

            payOneTimeCode = oneTimeCode
            paySerNo = serNo ?: ""
            start()
        }

        /**
         * Returns null when socket creation failed in start().
         */
        fun isConnected(): Boolean? {
            return mSocket?.connected()
        }

        fun disconnectWafersWebSocket() {
            LogUtil.d("disconnectWafersWebSocket()")
            end()
        }

        /**
         * Uses a websocket-only transport. The minimum and maximum reconnect delay are equal, so
         * the delay between attempts stays fixed. If creation throws, the method returns without
         * registering listeners, and mSocket stays null on a first start.
         */
        private fun start() {
            LogUtil.d("start()")
            val wafersUrl = GlobalConfig.getWebServiceUrl("userPUSH")
            try {
                val opts = IO.Options()
                opts.path = "/socket.io/v1/userPUSH"
                opts.reconnectionAttempts = retryCount
                opts.reconnectionDelay = retryInterval
                opts.reconnectionDelayMax = retryInterval
                opts.transports = arrayOf("websocket")
                mSocket = IO.socket(wafersUrl, opts)
            } catch (e: URISyntaxException) {
                LogUtil.d("URISyntaxException ${e.printStackTrace()}")
                return
            } catch (e: MalformedURLException) {
                LogUtil.d("MalformedURLException ${e.printStackTrace()}")
                return
            } catch (e: RuntimeException) {
                LogUtil.d("RuntimeException ${e.printStackTrace()}")
                return
            }
            LogUtil.d("mSocket $mSocket")
            // Listeners are attached before connect() so the early connect events are not missed.
            mSocket?.also {
                it.on(Socket.EVENT_CONNECT, onConnect)
                it.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
                it.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
                it.on(Socket.EVENT_CONNECTING, onConnecting)
                it.on(Socket.EVENT_DISCONNECT, onDisconnect)
                it.on(Socket.EVENT_ERROR, onError)
                it.on(Socket.EVENT_RECONNECT, onReconnect)
                it.on(Socket.EVENT_RECONNECT_ERROR, onReconnectError)
                it.on(Socket.EVENT_RECONNECTING, onReconnecting)
                it.on(EVENT_KEY_STATUS, onStatusMessage)
                it.connect()
            }
        }
        /**
         * Detaches the same listener instances that start() registered, disconnects the client,
         * then reports the NONE state.
         */
        private fun end() {
            LogUtil.d("end()")
            recvFlg = false
            payOneTimeCode = ""

            mSocket?.also {
                it.off(Socket.EVENT_CONNECT, onConnect)
                it.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
                it.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
                it.off(Socket.EVENT_CONNECTING, onConnecting)
                it.off(Socket.EVENT_DISCONNECT, onDisconnect)
                it.off(Socket.EVENT_ERROR, onError)
                it.off(Socket.EVENT_RECONNECT, onReconnect)
                it.off(Socket.EVENT_RECONNECT_ERROR, onReconnectError)
                it.off(Socket.EVENT_RECONNECTING, onReconnecting)
                it.off(EVENT_KEY_STATUS, onStatusMessage)
                it.disconnect()
            }

            debugStatus(QrWebSocketStatus.NONE.state, "")
        }

        /**
         * Formats the current time to the minute as yyyyMMddHHmm, appends AUTH_KEY, and
         * Base64-encodes the result without line wrapping. The resulting code changes every
         * minute.
         */
        private fun createAuthCode(): String {
            LogUtil.d("createAuthCode()")
            val nowDateStr = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)
            return Base64.encodeToString((nowDateStr+AUTH_KEY).toByteArray(), Base64.NO_WRAP)
        }

        /**
         * Runs on the first connect and on every reconnect. It emits auth first and then payid, in
         * that order. The settlement id is characters 8 through 14 of the one-time code followed
         * by the serial number. For example, a code "ABCDEFGH1234567" with serial "01" gives
         * "123456701". A code shorter than 15 characters sends an empty id.
         */
        private val onConnect = Emitter.Listener {
            LogUtil.d("onConnect")
            for (i in it.indices) LogUtil.d("onConnect ${it[i]}")
            debugStatus(QrWebSocketStatus.CONNECTED.state, "")
            recvFlg = false
            val authCode = createAuthCode()
            LogUtil.d("authCode：***")
            mSocket?.emit(EVENT_KEY_AUTH, authCode)
            val settlementId = if (payOneTimeCode.length >= 15) { payOneTimeCode.substring(8, 15)+paySerNo } else ""
            LogUtil.d("settlementId:$settlementId")
            mSocket?.emit(EVENT_KEY_PAY_ID, settlementId)
        }

        private val onConnecting = Emitter.Listener {
            LogUtil.d("onConnecting")
            for (i in it.indices) LogUtil.d("onConnecting ${it[i]}")
        }

        /**
         * The last event argument, converted to a string, becomes the option text shown with the
         * retry status.
         */
        private val onReconnect = Emitter.Listener {
            LogUtil.d("onReconnect")
            var attempt: String = ""
            for (i in it.indices) {
                LogUtil.d("onReconnect ${it[i]}")
                attempt = it[i].toString()
            }
            debugStatus(QrWebSocketStatus.CONNECTING_RETRY.state, attempt)
        }

        private val onReconnecting = Emitter.Listener {
            LogUtil.d("onReconnecting")
            for (i in it.indices) LogUtil.d("onReconnecting ${it[i]}")
        }

        private val onReconnectError = Emitter.Listener {
            LogUtil.d("onReconnectError")
            for (i in it.indices) LogUtil.d("onReconnectError ${it[i]}")
        }

        /**
         * A disconnect that follows a status message ends the session. The outer fields are
         * cleared only if this instance is still the current one, so a stale socket cannot wipe
         * out a newer connection. Before any message has arrived, nothing happens here and the
         * library's own reconnection continues.
         */
        private val onDisconnect = Emitter.Listener {
            LogUtil.d("onDisconnect")
            for (i in it.indices) LogUtil.d("onDisconnect ${it[i]}")
            if (recvFlg) {
                end()
                if (wafers === this@WafersSocket) {
                    wafers = null
                    connectedOneTimeCode = null
                    connectedPaySerNo = null
                }
            }
        }

        private val onConnectError = Emitter.Listener {
            LogUtil.d("onConnectError")
            for (i in it.indices) LogUtil.d("onConnectError ${it[i]}")
        }

        private val onConnectTimeout = Emitter.Listener {
            LogUtil.d("onConnectTimeout")
            for (i in it.indices) LogUtil.d("onConnectTimeout ${it[i]}")
        }

        private val onError = Emitter.Listener {
            LogUtil.d("onError")
            for (i in it.indices) LogUtil.d("onError ${it[i]}")
            debugStatus(QrWebSocketStatus.ERROR.state, "")
        }

        /**
         * Treats the first argument as XML. recvFlg is set before parsing, so even a message that
         * fails to parse ends the session at the next disconnect. The RECEIVED_PAY_COMP status is
         * reported before the message is parsed.
         */
        private val onStatusMessage = Emitter.Listener {
            LogUtil.d("onStatusMessage $it")
            debugStatus(QrWebSocketStatus.RECEIVED_PAY_COMP.state, "")
            val xml = it[0].toString()
            LogUtil.d("xml $xml")
            recvFlg = true
            val qrSettlementInfo = QrSettlementInfoParser().parse(xml)
            if (qrSettlementInfo == null) {
                LogUtil.d("Wafers get Nothing")
                return@Listener
            }
            listener.recvQuicheMessage(qrSettlementInfo)
        }

        /**
         * Reports status only when WalletCommon.isK1() is true; otherwise the update is dropped.
         */
        private fun debugStatus(status: String, option: String) {
            if (WalletCommon.isK1()) listener.showWebSocketStatus(status, option)
        }
    }

    /**
     * In this code the requested screen is only written to the log.
     */
    enum class RequestedScreen { HOME, QR, MAIN }
}
