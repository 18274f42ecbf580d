/*
 * Opens a Socket.IO connection to the push endpoint, authenticates with a code derived from the
 * current minute, sends a settlement ID built from the one-time code and serial number, and waits
 * for a "status" message whose XML is parsed and handed to the Callback. startWafersWebSocket
 * resets all state and calls start, which attaches the handlers and connects. end detaches them
 * and disconnects. Connect errors and timeouts go through connectRetry, which falls back to
 * closeRetry once its budget is spent. Disconnects also go through closeRetry, which reconnects
 * only if onError marked the error as retryable and no status message has arrived.
 */
package jp.bravovel.wallet.qr.remote

import android.text.TextUtils
import android.util.Base64
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.MalformedURLException
import java.net.URISyntaxException
import jp.bravovel.wallet.common.GlobalConfig
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.qr.domain.QrSettlementInfoParser
import jp.bravovel.wallet.qr.enums.QrWebSocketStatus
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.util.DateUtil
import jp.bravovel.wallet.util.LogUtil

/**
 * The listener receives parsed settlement info; status strings reach it through debugStatus only
 * when WalletCommon.isK1() is true.
 */
class WafersWebSocket(val listener: Callback) {
    companion object {
        // リトライ 回数
        const val RETRY_COUNT = 3
    }

    /**
     * コールバック
     */
    interface Callback {
        /**
         * [qrSettlementInfo] 決済情報
         */
        fun recvQuicheMessage(qrSettlementInfo: QrSettlementInfo)

        /**
         * [status] 状態
         * [option] オプション(リトライ回数)
         */
        fun showWebSocketStatus(status: String, option: String)
    }

    // イベントキーの定義
    private val EVENT_KEY_AUTH = "auth"
    /**
     * The auth code and the pay ID are emitted in that order on every connect; "status" is the
     * only custom event listened for.
     */
    private val EVENT_KEY_PAY_ID = "payid"
    private val EVENT_KEY_STATUS = "status"

    /**
     * Appended after the timestamp in createAuthCode before Base64 encoding.
     */
    private val AUTH_KEY = "YOUR_AUTH_KEY"

    // Socket オブジェクト
    private var mSocket: Socket? = null

    // ステータスメッセージ受信したかどうか
    private var recvFlg = false

    // CloseRetry リトライすべきかどうか
    private var closeRetry = false

    // ConnectRetry リトライ回数
    private var connectRetryCount = 0

    // CloseRetry リトライ回数
    private var closeRetryCount = 0

    // ワンタイムコード
    private var payOneTimeCode = ""

    // 決済番号
    private var paySerNo = ""

    // WebSocket プロセスリトライ回数
    private var processRetryCount = RETRY_COUNT

    /**
     * 開始
     * [oneTimeCode] ワンタイムコード
     * [serNo] 決済番号
     * [retryCount] WebSocket リトライ回数
     */
    fun startWafersWebSocket(oneTimeCode: String, serNo: String?, retryCount: Int) {

        LogUtil.d("startWafersWebSocket $oneTimeCode $retryCount")

        // パラメータ設定
        this.recvFlg = false
        // Every flag and counter is reset here, so a new session inherits nothing from a previous
        // one; end() does not reset the counters.
        this.closeRetry = false
        this.connectRetryCount = 0
        this.closeRetryCount = 0
        // One budget caps both retry kinds: with 3, a session may make three connect retries per
        // connection attempt and three close retries in total.
        this.processRetryCount = retryCount
        this.payOneTimeCode = oneTimeCode
        // A null serNo becomes empty, so the settlement ID is then just the seven characters taken
        // from the one-time code.
        this.paySerNo = serNo ?: ""

        this.start()
    }

    /**
     * False before start, after end's disconnect, or when building the socket failed on the first
     * start.
     */
    fun isConnected(): Boolean = mSocket?.connected() == true

    /**
     * WebSocket 切断
     */
    fun disconnectWafersWebSocket() {

        LogUtil.d("disconnectWafersWebSocket()")
        this.closeRetry = false
        this.end()
    }

    /**
     * ステータス表示
     */
    private fun debugStatus(state: String, number: String) {

        // Outside this condition status changes are only logged, never reported.
        if (WalletCommon.isK1()) {
            this.listener.showWebSocketStatus(state, number)
        }
    }

    /**
     * 接続
     */
    private fun start() {

        LogUtil.d("start()")

        // Only the websocket transport is allowed, so there is no polling fallback if websocket
        // upgrade fails.
        val webServiceUrl = GlobalConfig.getWebServiceUrl("userPUSH")
        try {
            mSocket = IO.socket(webServiceUrl, IO.Options().apply {
                path = "/socket.io/v1/userPUSH"
                transports = arrayOf("websocket")
            })
        } catch (e: URISyntaxException) {
            // Any failure while building the socket returns without connecting or notifying the
            // listener, and mSocket keeps whatever it held before.
            LogUtil.d("URISyntaxException ${e.printStackTrace()}")
            return
        } catch (e: MalformedURLException) {
            LogUtil.d("MalformedURLException ${e.printStackTrace()}")
            return
        } catch (e: RuntimeException) {
            LogUtil.d("RuntimeException ${e.printStackTrace()}")
            return
        }

        // Handlers are attached before connect() so no early event is missed; end() removes these
        // same listener instances with off().
        LogUtil.d("mSocket $mSocket")

        // イベントリスナーを設定
        mSocket?.on(Socket.EVENT_CONNECT, onConnect)
        mSocket?.on(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket?.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
        mSocket?.on(Socket.EVENT_ERROR, onError)
        mSocket?.on(EVENT_KEY_STATUS, onStatusMessage)

        // ウェブソケットにコネクト
        mSocket?.connect()
    }

    /**
     * 切断
     */
    private fun end() {

        LogUtil.d("end() recvFlg $recvFlg")
        LogUtil.d("end() connectRetryCount $connectRetryCount")
        LogUtil.d("end() closeRetryCount $closeRetryCount")

        // パラメータ設定
        this.recvFlg = false
        // Only the flags and the one-time code are cleared; the retry counters keep their values
        // until the next startWafersWebSocket.
        this.closeRetry = false

        // ワンタイムコードクリア
        this.payOneTimeCode = ""

        // イベントリスナを解除する
        mSocket?.off(Socket.EVENT_CONNECT, onConnect)
        // Handlers are removed before disconnect(), so onDisconnect does not run for this
        // disconnect and end() is not re-entered through closeRetry.
        mSocket?.off(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket?.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout)
        mSocket?.off(Socket.EVENT_ERROR, onError)
        mSocket?.off(EVENT_KEY_STATUS, onStatusMessage)

        // 切断
        mSocket?.disconnect()

        // ステータス表示
        debugStatus(QrWebSocketStatus.NONE.state, "")
    }

    /**
     * 認証コード生成
     * [return] 認証コード
     */
    private fun createAuthCode(): String {

        LogUtil.d("createAuthCode()")

        // 現在日時(yyyymmddHHMM)を取得する
        val nowDateStr = DateUtil.convertLongToString(System.currentTimeMillis(), "yyyyMMddHHmm", false)

        // The input is the 12-character yyyyMMddHHmm timestamp followed by AUTH_KEY, Base64
        // encoded without line breaks, so the code changes every minute.
        return Base64.encodeToString("$nowDateStr${AUTH_KEY}".toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Connectリトライ
     */
    private fun connectRetry() {

        LogUtil.d("connectRetry connectRetryCount $connectRetryCount")

        // With a budget of 3, failures at counts 0, 1 and 2 retry and raise the count to 3; the
        // fourth failure goes to closeRetry and ends the session if that declines.
        if (connectRetryCount >= processRetryCount) {
            // リトライ回数超えたら、エラー終了する
            if (!closeRetry()) {
                end()
            }
            return
        }
        connectRetryCount++
        LogUtil.d("connectRetryCount $connectRetryCount")

        // ステータス表示
        debugStatus(QrWebSocketStatus.CONNECTING_RETRY.state, connectRetryCount.toString())

        // リトライする
        mSocket?.connect()
    }

    /**
     * Closeリトライ
     * @return true True:リトライする False:リトライしない
     */
    private fun closeRetry(): Boolean {

        LogUtil.d("closeRetry recvFlg $recvFlg")
        LogUtil.d("closeRetry closeRetryCount $closeRetryCount")
        LogUtil.d("closeRetry closeRetry $closeRetry")

        // メッセージを受信していない かつ CloseRetry 許可フラグ 存在するかどうか
        if (recvFlg || !closeRetry) {
            return false
        }

        // リトライ回数超えたら、エラー終了する
        if (closeRetryCount >= processRetryCount) {
            return false
        }
        // Each close retry gets a fresh set of connect retries.
        connectRetryCount = 0

        closeRetryCount++
        mSocket?.connect()

        // ステータス表示
        debugStatus(QrWebSocketStatus.CLOSING_RETRY.state, closeRetryCount.toString())

        return true
    }

    /**
     * 接続イベントリスナ
     */
    private val onConnect = Emitter.Listener { args ->

        LogUtil.d("onConnect")
        for (arg in args) {
            LogUtil.d("onConnect $arg")
        }

        // ステータス表示
        debugStatus(QrWebSocketStatus.CONNECTED.state, "")

        // 受信フラグ 初期化
        recvFlg = false

        // 接続リトライ回数 初期化
        connectRetryCount = 0

        // 認証コード作成
        val authCode = createAuthCode()

        // 認証コード送信
        LogUtil.d("authCode created")
        mSocket?.emit(EVENT_KEY_AUTH, authCode)

        // 決済ID生成
        var settlementId = ""
        // substring(8, 15) takes the characters at indexes 8 to 14, e.g. "ABCDEFGHIJKLMNOP" gives
        // "IJKLMNO" followed by paySerNo; a code shorter than 15 sends an empty ID.
        if (payOneTimeCode.length >= 15) {
            // チェック用の決済ID = OTCの8-14桁目 + 決済通番
            settlementId = payOneTimeCode.substring(8, 15) + paySerNo
        }
        LogUtil.d("settlementId:$settlementId")

        // 決済ID送信
        mSocket?.emit(EVENT_KEY_PAY_ID, settlementId)
    }

    /**
     * 切断イベントリスナ
     */
    private val onDisconnect = Emitter.Listener { args ->

        LogUtil.d("disconnected")
        for (arg in args) {
            LogUtil.d("disconnected $arg")
        }

        // Closeリトライしない場合は切断処理
        if (!closeRetry()) {
            end()
        }
    }

    /**
     * 接続エラーイベントリスナ
     */
    private val onConnectError = Emitter.Listener { args ->

        LogUtil.d("onConnectError")
        var errCode = ""
        for (arg in args) {
            LogUtil.d("onConnectError $arg")
            // Only the last argument's text is kept and tested.
            errCode = arg.toString()
        }

        // エラーコードが数字のみでない場合はリトライ
        if (!TextUtils.isDigitsOnly(errCode)) {
            connectRetry()
        }

    }

    /**
     * タイムアウトイベントリスナ
     */
    private val onConnectTimeout = Emitter.Listener { args ->

        LogUtil.d("onConnectTimeout")
        for (arg in args) {
            LogUtil.d("onConnectTimeout $arg")
        }

        // リトライ
        connectRetry()
    }

    /**
     * エラーイベントリスナ
     */
    private val onError = Emitter.Listener { args ->

        LogUtil.d("onError")

        // ステータス表示
        debugStatus(QrWebSocketStatus.ERROR.state, "")

        var errCode = ""
        if (args.isNotEmpty()) {
            LogUtil.d("onError ${args[0]}")
            errCode = args[0].toString()
        }
        LogUtil.d("errCcode $errCode")
        // No reconnect happens here; the flag only decides what closeRetry does on the next
        // disconnect or when the connect retries are used up.
        closeRetry = !TextUtils.isDigitsOnly(errCode)
        LogUtil.d("onError $closeRetry")
    }

    /**
     * ステータスメッセージイベントリスナ
     */
    private val onStatusMessage = Emitter.Listener { args ->

        LogUtil.d("onStatusMessage")
        for (arg in args) {
            LogUtil.d("onStatusMessage $arg")
        }

        // ステータス表示
        debugStatus(QrWebSocketStatus.RECEIVED_PAY_COMP.state, "")

        val xml = args[0].toString()
        LogUtil.d("xml $xml")

        // メッセージを受信した場合は、受信済みフラグを立てる
        recvFlg = true
        // 受信後はCloseリトライしない
        closeRetry = false

        // リトライ回数リセット
        connectRetryCount = 0
        closeRetryCount = 0

        // オブジェクトに変換
        val qrSettlementInfo = QrSettlementInfoParser().parse(xml)
        // Nothing reaches the callback and the connection stays open, waiting for another status
        // message.
        if (qrSettlementInfo == null) {
            LogUtil.d("Wafers get Nothing")
            return@Listener
        }

        listener.recvQuicheMessage(qrSettlementInfo)
    }
}
