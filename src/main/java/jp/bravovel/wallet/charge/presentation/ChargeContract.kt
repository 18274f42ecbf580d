package jp.bravovel.wallet.charge.presentation

import android.app.Activity
import android.app.Application
import jp.bravovel.wallet.data.source.remote.api.model.PointConvertYen
import jp.bravovel.wallet.data.source.remote.api.model.SmartLoanContractStatusCode
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.BasePresenter
import jp.bravovel.wallet.presentation.BaseView

/**
 * チャージ一覧画面のContract。
 */
interface ChargeContract {

    /**
     * Implemented by the charge list screen. updateChargePoint defaults its rate to null, so
     * callers may refresh the chargeable amount without passing a PointConvertYen; the
     * implementation must accept null.
     */
    interface View : BaseView<Presenter> {
        /**
         * ウォレット情報を取得しチャージ一覧画面を表示する。
         * @param walletInfo ウォレット情報。
         */
        fun updateContentView(walletInfo: WalletInfo)

        /**
         * チャージポイントチャージ可能額を更新する。
         *
         * @param pointConvertYen チャージポイント→1円レート
         */
        fun updateChargePoint(pointConvertYen: PointConvertYen? = null)

        /**
         * 他社銀行チャージ以外の画像、テキストの設定を行う。
         */
        fun setUserCondition()

        /**
         * 他社銀行チャージ以外の画像、テキストの設定、スマートローンAPIのエラー時の処理を行う。
         */
        fun setLayoutOnReceivedError()

        /**
         * スマートローンWebViewを起動する。
         * @param redirectUrl リダイレクトURL
         */
        fun startWebViewActivity(redirectUrl: String)

        /**
         * プログレスインジケータの表示制御を行う。
         * @param active true：表示する、false：表示しない
         */
        fun setProgressIndicator(active: Boolean)

        /**
         * スマートローン（au PAY プリカ）へ遷移する。
         * @param targetUrl スマートローンのURL
         */
        fun onClickSmartLoan(targetUrl: String)

        /**
         * APIを取得し終わるまで画面遷移タップは禁止とする。
         */
        fun startLoadingUrl()

        /**
         * チャージできるクレジットカード一覧へ遷移する。
         * @param targetUrl 各キャリア共通のURL
         */
        fun onClickAuPayCard(targetUrl: String)

        /**
         * 「コンビニ・ATMチャージ」へ遷移する。
         * @param bankType セブンorローソン
         */
        fun onTransitionAtmCharge(bankType: String)

        /**
         * 「ATMチャージ」注意 リンクへ遷移する。
         * @param targetUrl 各キャリア共通のURL
         */
        fun onClickBrowserLink(targetUrl: String)

        /**
         * Amazon、iTunesのチャージ一覧へ遷移する。
         * @param targetUrl 各キャリア共通のURL
         */
        fun onClickOther(targetUrl: String)

        /**
         * POSAカードチャージへ遷移する。
         */
        fun onClickPosaCard()

    }

    /**
     * loadSmartLoanInfo returns a nullable status code, so callers must handle null as well as
     * each code value. handleUrl returns true only when the link should be followed; the View then
     * closes the WebView for a disallowed link. cancelOPOStatus needs only the Application, while
     * sendOPOStatus needs the calling Activity.
     */
    interface Presenter : BasePresenter {
        /**
         * ウォレット情報をロードする。
         */
        fun loadWalletInfo()

        /**
         * スマートローン情報をロードする。
         * @return 処理の結果を返す。
         */
        fun loadSmartLoanInfo(): SmartLoanContractStatusCode?

        /**
         * 通信をキャンセルする。
         */
        fun onCancel()

        /**
         * ローディング状態を解除する。
         */
        fun onFinish()

        /**
         * ローディング状態を開始する。
         */
        fun onLoad()

        /**
         * チャージ不可チャージ不可項目を押下した場合の処理。
         * @param targetUrl 遷移先URL
         * @param walletInfo ウォレット情報
         */
        fun openSmartLoanLink(targetUrl: String, walletInfo: WalletInfo)

        /**
         * チャージ可 AuPayを押したら クレジットカード管理画面へ飛ぶ。
         * @param targetUrl 遷移先URL
         * @param walletInfo ウォレット情報
         */
        fun openAuPayCardLink(targetUrl: String, walletInfo: WalletInfo)

        /**
         * 他社銀行チャージ、ATMチャージ、Amazonギフトコードチャージ、iTuensチャージの表示制御。
         * @param targetUrl 遷移先URL
         * @param walletInfo ウォレット情報
         */
        fun openOtherLink(targetUrl: String, walletInfo: WalletInfo)

        /**
         * WebView内のリンク遷移を行う前にリンク先URLのチェックを実施し、不正なリンク遷移の場合はWebViewを閉じる。
         * @param url ロードするURL
         * @param targetUrl 遷移可能URLパターン
         * @return true：リンク遷移を実施する
         */
        fun handleUrl(url: String?, targetUrl: String): Boolean

        /**
         * AndroidOPO未対応報告API
         * @param applicationContext アプリケーションコンテキスト
         */
        fun cancelOPOStatus(applicationContext: Application)

        /**
         * AndroidOPO対象報告API
         * @param activity 呼び出し元のActivity
         */
        fun sendOPOStatus(activity: Activity)

    }
}
