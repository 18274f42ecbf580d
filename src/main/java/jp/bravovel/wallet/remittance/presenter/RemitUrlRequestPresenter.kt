/*
 * Handles taps in the WebView screen that shares a remittance request URL. htmlEventDetection
 * matches the tapped scheme URL by prefix. Depending on the match, it closes the screen, copies
 * the URL to the clipboard, or starts LINE, a mail app or the system share sheet with a prepared
 * text. That text is built on every call from a format string, the decoded message and the
 * remittance URL. If no app can handle a share Intent, the ActivityNotFoundException is caught and
 * the view shows an error dialog chosen by the same URL prefixes.
 */
package jp.bravovel.wallet.remittance.presenter

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import java.net.URLDecoder
import java.net.URLEncoder

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.remittance.common.RemitDefinitionConstants
import jp.bravovel.wallet.remittance.presenter.contract.RemitUrlRequestContract
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.WalletLogger

class RemitUrlRequestPresenter(
        private val remitUrlRequestContract: RemitUrlRequestContract,
        private val appContext: Context,
        private val message: String,
        private val remitUrl: String
) {
    /**
     * This class only ever sets the flag to false, once at the start of each htmlEventDetection
     * call; nothing here sets it to true.
     */
    var protectionFastDoubleClick = false

    /**
     * WebViewからのスキームURLを処理する
     */
    fun htmlEventDetection(url: String?) {
        LogUtil.d("htmlEventDetection: $url")
        // The message arrives percent-encoded and is decoded as UTF-8, so "a%20b" becomes "a b"
        // and a plus sign becomes a space. This runs outside the try block, so a malformed percent
        // sequence throws before any scheme is checked.
        val decodeMessage = URLDecoder.decode(message, "utf-8")
        // The displayMessage is built even for back and copy taps, which never use it. Its three
        // arguments fill the format string in order: the request text, the decoded message, then
        // remitUrl.
        val displayMessage = String.format(
                appContext.getString(R.string.transfer_request_url_param),
                appContext.getString(R.string.transfer_request_url_remit_text),
                decodeMessage,
                remitUrl)
        // One Intent is shared by the branches, and at most one branch fills it, since when stops
        // at the first matching prefix.
        val intent = Intent()
        protectionFastDoubleClick = false

        if (url != null) {
            try {
                when {
                    // 戻るボタン押下処理
                    url.startsWith(SchemeType.WEB_BACK.schemeUrl) -> {
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.REMIT_REQUEST_URL_CLICK.categoryName,
                                GaFbConstants.Action.REMIT_REQUEST_URL_BACK.actionName,
                                null)
                        remitUrlRequestContract.finishRemitUrlRequest()
                    }
                    // URLコピーボタン押下処理
                    url.startsWith(SchemeType.REMIT_REQUEST_URL_COPY.schemeUrl) -> {
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.REMIT_REQUEST_URL_CLICK.categoryName,
                                GaFbConstants.Action.REMIT_REQUEST_URL_COPY.actionName,
                                null)
                        LogUtil.d("Copy $remitUrl")
                        // The remitUrl is non-null here, so the null check inside copyUrl never
                        // skips the copy for this call.
                        copyUrl(appContext, remitUrl)
                    }
                    // LINEボタン押下処理
                    url.startsWith(SchemeType.REMIT_REQUEST_URL_LINE.schemeUrl) -> {
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.REMIT_REQUEST_URL_CLICK.categoryName,
                                GaFbConstants.Action.REMIT_REQUEST_URL_LINE.actionName,
                                null)
                        intent.action = Intent.ACTION_VIEW
                        // The text is URL-encoded again and appended to the LINE scheme, so a
                        // space becomes a plus sign, for example "a b" becomes "a+b".
                        intent.data = Uri.parse(SchemeType.REMIT_REQUEST_URL_LINE_SCHEME.schemeUrl +
                                URLEncoder.encode(displayMessage, "UTF-8"))
                        // The flag is required because startActivity is called on a non-Activity
                        // Context.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        appContext.startActivity(intent)
                    }
                    // メール送信ボタン押下処理
                    url.startsWith(SchemeType.REMIT_REQUEST_URL_MAIL.schemeUrl) -> {
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.REMIT_REQUEST_URL_CLICK.categoryName,
                                GaFbConstants.Action.REMIT_REQUEST_URL_MAIL.actionName,
                                null)
                        intent.action = Intent.ACTION_SENDTO
                        // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps,
                        // and the text goes in as the body with no recipient set.
                        intent.data = Uri.parse("mailto:")
                        intent.putExtra(Intent.EXTRA_TEXT, displayMessage)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        appContext.startActivity(intent)
                    }
                    // その他ボタン押下処理
                    url.startsWith(SchemeType.REMIT_REQUEST_URL_OTHERS.schemeUrl) -> {
                        WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.REMIT_REQUEST_URL_CLICK.categoryName,
                                GaFbConstants.Action.REMIT_REQUEST_URL_OTHER.actionName,
                                null)
                        // ACTION_SEND with text/plain lets any app that accepts plain text take
                        // the message.
                        intent.action = Intent.ACTION_SEND
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, displayMessage)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        appContext.startActivity(intent)
                    }
                }
            } catch (e: ActivityNotFoundException) {
                LogUtil.d("ActivityNotFoundException")
                // エラーダイアログ表示処理（LINE: 1, メール: 2, その他: 0）
                remitUrlRequestContract.showErrorDialog(
                        when {
                            // The error type is picked from the same prefixes as the branches
                            // above. LINE and mail get their own types, and every other failing
                            // URL, including the other-share branch, gets ERROR_TYPE_DEFAULT.
                            url.startsWith(SchemeType.REMIT_REQUEST_URL_LINE.schemeUrl) -> RemitDefinitionConstants.ERROR_TYPE_LINE
                            url.startsWith(SchemeType.REMIT_REQUEST_URL_MAIL.schemeUrl) -> RemitDefinitionConstants.ERROR_TYPE_MAIL
                            else -> RemitDefinitionConstants.ERROR_TYPE_DEFAULT
                        })
            }
        }
    }

    /**
     * URLをクリップボードにコピーする
     */
    private fun copyUrl(context: Context, url: String?) {
        // The clipboard service is fetched before the null check, so a null URL still performs the
        // lookup but copies nothing and shows no toast.
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (url != null) {
            // The clip's label is an empty string, and its plain-text content is the URL itself.
            manager.setPrimaryClip(ClipData.newPlainText("", url))
            Toast.makeText(
                    context,
                    R.string.transfer_request_url_copy,
                    Toast.LENGTH_SHORT).show()
        }
    }
}
