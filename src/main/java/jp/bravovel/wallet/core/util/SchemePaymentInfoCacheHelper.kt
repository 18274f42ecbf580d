/*
 * Holds the state of one externally started payment in a single object shared by every caller in
 * the process. That state is the read payment text, how it was read, a callback URL, whether an
 * API call is running and a mini-app error flag. Callers store data with set and setCallBack, then
 * query it. Afterwards they build the return URL with createCallBackUrl or
 * createMiniAppCallBackUrl and choose how to open it with getCallBackMoveType. clear returns every
 * field to its initial value, and nothing else resets callBack or the flags.
 */
package jp.bravovel.wallet.core.util

import android.net.Uri
import jp.bravovel.wallet.qr.remote.model.wafers.QrSettlementInfo
import jp.bravovel.wallet.util.LogUtil

object SchemePaymentInfoCacheHelper {

    // 読取種別
    enum class ReadPaymentRoot {
        WEB,
        SCHEME,
        MINI_APP
    }

    /**
     * Unlike isReadPaymentRootScheme, this does not check that payment info exists; after clear
     * readRoot is null, so it returns false.
     */
    fun isReadRootMiniApp(): Boolean = readRoot == ReadPaymentRoot.MINI_APP

    // コールバックステータス
    enum class CallBackStatus(valueEnum: String) {
        CAPTURED("captured"),
        FAILURE("failure"),
        CANCELLED("cancelled")
        ;

        /**
         * Lowercase text appended by createCallBackUrl as the value of the status query parameter.
         */
        val stats: String = valueEnum
    }
    // コールバックステータス
    enum class MiniAppCallBackStatus(reCode: String, msg: String) {
        SUCCESS("001", "決済が完了しました。"),
        SUCCESS_COUPON_FAILED("002", "決済が完了しました。(クーポンはご利用いただけませんでした。)"),
        PAYMENT_CANCELED("101", "決済が中断されました。"),
        PAYMENT_FAILED("202", "決済が失敗しました。")
        ;

        /**
         * Sent by createMiniAppCallBackUrl as the resultCode and message query parameters.
         */
        val resultCode: String = reCode
        val message: String = msg
    }
    // コールバックの遷移先種別
    enum class CallBackMoveType {
        BROWSER,
        WEBVIEW,
        NA
    }
    // API通信状態
    enum class ApiCommunicationStatus{
        NO_COMMUNICATING,
        READ_QR_RUNNING,
        QR_PAY_RUNNING
    }

    // 読取情報
    var paymentInfo: String = ""
        private set

    // 読取種別
    var readRoot : ReadPaymentRoot? = null
        private set

    // コールバックURL
    var callBack : String? = null
        private set

    // API通信状態
    private var apiCommunicationStatus : ApiCommunicationStatus = ApiCommunicationStatus.NO_COMMUNICATING

    // ミニアプリ決済エラーか
    var isMiniAppPaymentError = false
        private set

    /**
     * キャッシュに読取情報をセット
     */
    fun set(paymentInfo: String, readPaymentRoot: ReadPaymentRoot) {
        // Sets both fields together; callBack, the API status and the error flag keep whatever
        // values they already had.
        this.paymentInfo = paymentInfo
        this.readRoot = readPaymentRoot
    }

    /**
     * コールバックURLをセット
     */
    fun setCallBack(callBack: String) {
        this.callBack = callBack
    }

    /**
     * API通信状態をセット
     */
    fun setApiCommunicationStatus(apiCommunicationStatus: ApiCommunicationStatus) {
        LogUtil.d("setApiCommunicationStatus($apiCommunicationStatus)")
        this.apiCommunicationStatus = apiCommunicationStatus
    }


    /**
     * ミニアプリ決済エラーフラグをセット
     */
    fun setMiniAppPaymentError(isSet: Boolean) {
        isMiniAppPaymentError = isSet
    }

    /**
     * キャッシュ初期化
     */
    fun clear() {
        LogUtil.d("clear()")
        paymentInfo = ""
        readRoot = null
        callBack = null
        apiCommunicationStatus = ApiCommunicationStatus.NO_COMMUNICATING
        isMiniAppPaymentError = false
    }

    /**
     * 読取情報有無確認
     */
    fun existsPaymentInfo(): Boolean {
        return paymentInfo.isNotEmpty()
    }

    /**
     * 読取種別 SCHEMEフラグ確認
     */
    fun isReadPaymentRootScheme(): Boolean {
        // Both conditions are required, so a SCHEME root whose payment info was set to an empty
        // string still returns false.
        return existsPaymentInfo() && readRoot == ReadPaymentRoot.SCHEME
    }

    /**
     * コールバックパラメータ付きURL生成
     */
    fun createCallBackUrl(callBackStatus: CallBackStatus): String? {
        // コールバック無しは無し
        val currentCallBack = callBack ?: return null
        // An empty callback is treated the same as a null one, and no URL is built.
        if (currentCallBack.isEmpty()) {
            return null
        }
        // 既にstatusついてるなら付与しない
        if (currentCallBack.endsWith("status=${callBackStatus.stats}")) {
            return currentCallBack
        }
        // 既に?がついているなら「&」 ついていないなら「?」
        val splitChar = if (currentCallBack.indexOf("?") != -1) {
            "&"
        } else {
            "?"
        }

        // For example, "cb" with CAPTURED gives "cb?status=captured", and "cb?x=1" with FAILURE
        // gives "cb?x=1&status=failure".
        return "$currentCallBack${splitChar}status=${callBackStatus.stats}"
    }

    /**
     *  ミニアプリ用コールバックパラメータ付きURL生成
     */
    fun createMiniAppCallBackUrl(callBackStatus: MiniAppCallBackStatus ,qrSettlementInfo: QrSettlementInfo? = null): String? {
        // コールバック無しは無し
        val currentCallBack = callBack ?: return null
        if (currentCallBack.isEmpty()) {
            return null
        }
        // パラメータがある場合はそのまま返す
        val rcParam = Uri.parse(currentCallBack).getQueryParameter("resultCode")
        // If a non-empty resultCode is already present, the URL is returned as it is, without
        // message or settlement parameters.
        if (!rcParam.isNullOrEmpty()) {
            return currentCallBack
        }

        // Uri.Builder.appendQueryParameter percent-encodes keys and values, so the Japanese
        // message text is encoded in the result.
        val miniAppCallBack = Uri.parse(currentCallBack).buildUpon()
        miniAppCallBack.appendQueryParameter("resultCode", callBackStatus.resultCode)
        miniAppCallBack.appendQueryParameter("message", callBackStatus.message)
        // Settlement fields are added only when info is passed, and the default is null.
        if (qrSettlementInfo != null) {
            setMiniAppCallbackParam(miniAppCallBack, qrSettlementInfo)
        }

        // apply logs the built string and returns that same string.
        return miniAppCallBack.toString().apply {
            LogUtil.d("mini callBack $this")
        }
    }

    /**
     * ミニアプリ用コールバックパラメータセット
     */
    private fun setMiniAppCallbackParam(url: Uri.Builder, qrSettlementInfo: QrSettlementInfo) {
        // Each field is appended only when it is non-null and non-empty, in this fixed order;
        // procDtime is sent under the name payDtime, and the others keep their own names.
        qrSettlementInfo.voucherNo.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("voucherNo", it) }
        qrSettlementInfo.procDtime.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("payDtime", it) }
        qrSettlementInfo.merchantId.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("merchantId", it) }
        qrSettlementInfo.merchantName.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("merchantName", it) }
        qrSettlementInfo.storeId.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("storeId", it) }
        qrSettlementInfo.storeName.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("storeName", it) }
        qrSettlementInfo.payAmt.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter(
            "payAmt", it) }
        qrSettlementInfo.dscntAmt.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter(
            "dscntAmt", it) }
        qrSettlementInfo.cpnId.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("cpnId", it) }
        qrSettlementInfo.paymntAmt.takeIf { !it.isNullOrEmpty() }?.let { url.appendQueryParameter("paymntAmt", it) }
    }

    /**
     * コールバックの遷移先種別の取得
     */
    fun getCallBackMoveType(): CallBackMoveType {
        // A null or empty callback gives NA whatever the read root is.
        if (callBack.isNullOrEmpty()) {
            return CallBackMoveType.NA
        }

        return when(readRoot) {
            ReadPaymentRoot.SCHEME -> CallBackMoveType.BROWSER
            ReadPaymentRoot.WEB -> {
                if (callBack!!.startsWith("https")) {
                    // httpsの場合はwebview
                    CallBackMoveType.WEBVIEW
                } else {
                    // httpの場合はブラウザ
                    CallBackMoveType.BROWSER
                }

            }
            else -> CallBackMoveType.NA
        }
    }

    /**
     * API通信中かの判断
     */
    fun isCommunicatingApi(): Boolean {
        // Both READ_QR_RUNNING and QR_PAY_RUNNING count as communicating.
        return apiCommunicationStatus != ApiCommunicationStatus.NO_COMMUNICATING
    }
}
