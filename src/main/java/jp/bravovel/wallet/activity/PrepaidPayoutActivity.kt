/*
 * Shows the user's prepaid cash balance and prepaid balance, and lets them choose how to start a
 * remittance: from a contact, by direct input, from the previous remittance, or by QR code.
 * Loading is a chain of two Core requests. refresh sends the top-screen request. Its listener
 * starts the wallet-info request only when checkVTKTStatusLogic accepts the result, and the
 * wallet-info listener fills the balances and hides the progress overlay. The contact path runs
 * from checkContactsPermission through the system permission prompt or the settings screen, then
 * to the contact picker, and finally to a web view URL carrying the chosen number. permissionFlag
 * and the two stored Core references tie these steps to the activity lifecycle.
 */
package jp.bravovel.wallet.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.view.View
import android.view.Window

import androidx.core.content.ContextCompat

import java.text.NumberFormat
import java.util.ArrayList

import jp.bravovel.wallet.R
import jp.bravovel.wallet.common.Action
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.constants.WebRequestConst
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.OPOHelper
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.enums.PrepaidCardStatus
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.logic.param.GetTopScreenDataParam
import jp.bravovel.wallet.model.BaseParameter
import jp.bravovel.wallet.model.Core
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.remittance.ui.activity.RemitQrReaderActivity
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletToolBarPresetComposable
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.dialog.PayoutMissingErrorDialog
import jp.co.evvefen.smartplatform.bridge.CoreSupport
import kotlinx.android.synthetic.main.activity_prepaid_payout.*

class PrepaidPayoutActivity : BaseActivity() {

    // Assigned only by mGetWalletInfoListener; the next and charge buttons read it, so it must be
    // set before they are tapped, otherwise Kotlin throws UninitializedPropertyAccessException.
    private lateinit var mWalletInfo: WalletInfo
    // Set to true just before the contacts permission prompt; onResume consumes it once and
    // returns early, so coming back from the prompt neither re-logs the screen nor reloads
    // balances.
    private var permissionFlag = false

    // Request code for the app details settings screen; the contact picker uses 0, which lets
    // onActivityResult tell the two results apart.
    private val ACTION_SETTINGS = 1
    // Index of the number currently checked in the phone number dialog; reset to 0 each time that
    // dialog opens, matching its initially checked item.
    private var itemListId: Int = 0
    // Holds the most recently created alert dialog; each show replaces it, and the button handlers
    // dismiss through this reference.
    private var dialog: AlertDialog? = null

    // Second link of the load chain: only when checkVTKTStatusLogic returns true does it start the
    // wallet-info request; otherwise nothing further is sent from here.
    private val mGetTopScreenFinListener = { out: BaseParameter ->
        if (checkVTKTStatusLogic(out)) {
            // Stored in mGetWalletInfoCore so that cancelCore can stop it on pause or stop.
            mGetWalletInfoCore = Core(this@PrepaidPayoutActivity,
                    null, Core.FinishedListener { mGetWalletInfoListener(it) }, Action.GET_WALLET_INFO)
            mGetWalletInfoCore?.execute()
        }
    }

    // In this class, the progress overlay is hidden only here, at the end of a wallet-info load.
    private val mGetWalletInfoListener = { out: BaseParameter ->
        mWalletInfo = out as WalletInfo
        cashBalance.typeface(FontType.AVENIR_LIGHT)
        prepaidBalance.typeface(FontType.AVENIR_LIGHT)
        if (mWalletInfo.prepaid.prepaidCardStatus === PrepaidCardStatus.RESPONSE_LIMIT ||
                mWalletInfo.prepaid.prepaidCardStatus === PrepaidCardStatus.ERROR) {
            cashBalance.text = getString(R.string.prepaid_payout_default_value)
            prepaidBalance.text = getString(R.string.prepaid_payout_default_value)
        } else {
            // Formatted with the default locale's grouping, so 12345 becomes "12,345" in a
            // Japanese or English locale.
            cashBalance.text = NumberFormat.getInstance().format(mWalletInfo.prepaid.cashBalance).toString()
            prepaidBalance.text = NumberFormat.getInstance().format(mWalletInfo.prepaid.prepaidBalance).toString()
        }
        stopLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WalletCommon.setActivityHistoryList(this)
        // The layout must be set before refresh, because refresh shows progress_layout through the
        // synthetic view references.
        setContentView(R.layout.activity_prepaid_payout)
        refresh()
        WalletToolBarPresetComposable.setActionBarCloseAndTitle(toolbar,
                getString(R.string.money_transfer_main_title), object : WalletToolBar.OnCloseIconClickListener {
            override fun onClick() {
                CoreDataManager.setIntentFlg(true)
                finish()
            }
        })

        // Only the spinner colour is set here; the actual loading indicator is progress_layout.
        prepaid_payout_refresh.setColorSchemeColors(WalletUtil.getColor(prepaid_payout_refresh.context, R.color.au_brand))
        prepaid_payout_refresh.setOnRefreshListener {
            // The pull spinner is stopped at once because refresh shows the full-screen progress
            // overlay instead.
            prepaid_payout_refresh.isRefreshing = false
            refresh()
            WalletLogger.sendGaCxaDispLog("Prepaid_AccountBreakdown_Update")
        }

        remitSelectAddressRadio.text = WalletUtil.fromHtml(getString(R.string.money_transfer_select_address))
        prepaidPayoutDescription.setOnClickListener { prepaidPayoutDetailsListener(it) }
        payoutPrepaidChargeButton.setOnClickListener { remitChargeListener(it) }

        setRemitSelectionListener()

        CoreDataManager.setIntentFlg(true)

        // Logs a push-open event only when the stored push URL maps to PREPAID_ZANDAKA; onPause
        // blanks both keys, so the same push is logged once.
        PrefUtil.getSpValStr(this, "pushUrl").also { pushUrl ->
            if (SchemeType.getLoginScheme(pushUrl) == SchemeType.PREPAID_ZANDAKA) {
                PrefUtil.getSpValStr(this, "pushTitle").also { pushTitle ->
                    WalletLogger.sendGaCxaDispLog("Zandaka_Push_$pushTitle")
                }
            }
        }
    }

    // When getmIntentTransFlg is false, it runs the full two-step chain plus OPOHelper.post.
    // Otherwise it re-fetches only wallet info and skips the top-screen request and its
    // checkVTKTStatusLogic gate.
    override fun onResume() {
        super.onResume()
        if (permissionFlag) { // パーミッション要求から戻ってきた後の処理
            permissionFlag = false
            return
        }

        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.PREPAID_PAYOUT.screenName)
        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.PREPAID_PAYOUT.screenName)
        if (!CoreDataManager.getmIntentTransFlg()) {
            OPOHelper.post(this)
            // With the flag false on first launch, this follows the refresh in onCreate;
            // mTopScreenCore then points only at the newer request.
            refresh()
        } else {
            startLoading()
            mGetWalletInfoCore = Core(this, null,
                    Core.FinishedListener { mGetWalletInfoListener(it) }, Action.GET_WALLET_INFO)
            mGetWalletInfoCore?.execute()
        }
    }

    // Cancels in-flight requests so their listeners do not update the views of a paused screen.
    override fun onPause() {
        super.onPause()
        cancelCore()
        PrefUtil.putSpValStr(this, "pushUrl", "")
        PrefUtil.putSpValStr(this, "pushTitle", "")
    }

    override fun onStop() {
        super.onStop()
        cancelCore()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CoreDataManager.setIntentFlg(true)
    }

    // Request code 0 matches the request in checkContactsPermission. An empty grantResults array,
    // as when the request is interrupted, is ignored.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0 && grantResults.isNotEmpty()) {
            // Only the first result is examined because exactly one permission is requested.
            when (grantResults[0]) {
                PackageManager.PERMISSION_DENIED ->
                    // パーミッションが拒否された時の処理
                    showContactsSettingDialog()

                PackageManager.PERMISSION_GRANTED ->
                    // パーミッションが許可された時の処理
                    transContacts()
            }
        }
    }

    private fun refresh() {
        startLoading()
        // The Core is kept in mTopScreenCore before it executes, so a pause can cancel it at any
        // point.
        val core = Core(this@PrepaidPayoutActivity, null,
                Core.FinishedListener { mGetTopScreenFinListener(it) }, Action.GET_TOP_SCREEN_INFO)
        mTopScreenCore = core
        core.executeWithParameter(getTopScreenDataParam())
    }

    // All three flags are set, so the top-screen response includes user, prepaid and static data.
    private fun getTopScreenDataParam(): GetTopScreenDataParam? {
        val builder = GetTopScreenDataParam.Builder()
        builder.setUserFlg(true) // ユーザIDを含めるか
        builder.setPrepaidFlg(true) // プリペイド情報を含めるか
        builder.setStaticFlg(true) // 静的情報を含めるか
        return builder.build()
    }

    // Each branch logs its own analytics action before navigating. If no radio button is checked,
    // the when matches nothing and only the Repro event is sent.
    private fun setRemitSelectionListener() {
        remitNextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Repeated fast taps are dropped before any balance check or navigation.
                if (CoreSupport.isFastDoubleClick()) {
                    return
                }
                val amount = mWalletInfo.prepaid.cashBalance
                // The threshold is strict: a cash balance of 99 shows PayoutMissingErrorDialog,
                // while 100 continues.
                if (amount < 100) { // 送金可能金額不足
                    PayoutMissingErrorDialog(this@PrepaidPayoutActivity).show()
                    return
                }

                // 送金機能
                ReproUtil.sendEventTracking(ReproEventName.TAP_REMITTANCE)
                when (remitSelectRadioGroup.checkedRadioButtonId) {
                    R.id.remitSelectAddressRadio -> { // 送金先から選択
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                            GaFbConstants.Action.PREPAID_PAYOUT_NEXT_ADDRESS.actionName,
                            null
                        )
                        // The contact path continues asynchronously through the permission result
                        // or the picker result.
                        checkContactsPermission()
                    }
                    R.id.remitSelectManualInputRadio -> { // 直接入力
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                            GaFbConstants.Action.PREPAID_PAYOUT_NEXT_DIRECT_INPUT.actionName,
                            null
                        )
                        // Uses the same base URL as phoneNumGenerateUrl, but without the tel
                        // query.
                        showWebView(getString(R.string.transfer_set_url))
                    }
                    R.id.remitSelectHistoryRadio -> { // 前回送金
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                            GaFbConstants.Action.PREPAID_PAYOUT_NEXT_HISTORY.actionName,
                            null
                        )
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.PREPAID_PAYOUT_HISTORY.screenName)
                        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.PREPAID_PAYOUT_HISTORY.screenName)
                        showWebView(getString(R.string.payout_prepaid_history_url))
                    }
                    R.id.remitSelectQrCodeRadio -> { // QRコード
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                            GaFbConstants.Action.PREPAID_PAYOUT_NEXT_QR.actionName,
                            null
                        )
                        // QR scanning is a separate activity started with no extras.
                        val intent = Intent(this@PrepaidPayoutActivity, RemitQrReaderActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })
    }

    // NEW_TASK is added because the intent is built from applicationContext. The REQUEST_TYPE
    // extra tells the web view screen which request type to use.
    private fun showWebView(url: String) {
        val intent = WalletUtil.getIntentForWebView(applicationContext, url).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // ActivityからTopStackできるように
            putExtra("REQUEST_TYPE", WebRequestConst.WEBVIEW_FLG_NEED_VTKT)
        }
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 0 is the contact picker started by transContacts; ACTION_SETTINGS is the
        // settings screen started by showContactsSettingDialog.
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled pick or a missing URI ends here silently.
                    val uri = data?.data ?: return
                    // The cursor is closed by use, even when a branch throws.
                    contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // Only the first row of the picked contact is read; its _ID keys the
                            // phone number lookup.
                            val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                            val phoneNumber = getPhoneNumber(id)
                            // An empty list shows a message; one number builds the URL at once;
                            // two or more open a selection dialog.
                            when {
                                phoneNumber.isEmpty() -> { // 番号を取得できない場合
                                    // OK is passed as the negative label and the positive label is
                                    // empty, so only BUTTON_NEGATIVE is handled.
                                    showNoTitleAlertDialog(getString(R.string.money_transfer_dialog_message_non_phonenumber), getString(R.string.money_transfer_dialog_button_ok), "") { _, which ->
                                        when (which) {
                                            DialogInterface.BUTTON_NEGATIVE -> dialog?.dismiss()
                                        }
                                    }
                                }
                                phoneNumber.count() == 1 -> { // 番号が一個の場合URLを呼ぶ
                                    phoneNumGenerateUrl(phoneNumber[0])
                                }
                                phoneNumber.count() > 1 -> { // 番号が複数ある場合ダイアログを表示する
                                    showPhoneNumberSelectDialog(phoneNumber)
                                }
                            }
                        }
                    }
                }
            }

            // Runs when the user returns from app settings; if the permission is now granted,
            // checkContactsPermission goes straight on to the picker. If it is still denied,
            // nothing happens.
            ACTION_SETTINGS -> {
                // permissionが許可された場合
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    // パーミッションが許可された時の処理
                    checkContactsPermission()
                }
            }
        }
    }

    private fun phoneNumGenerateUrl(phoneNumber: String) {
        // Only hyphens are removed, so "090-1234-5678" becomes "09012345678" and the URL ends in
        // "?tel=09012345678". Spaces or brackets stay, percent-encoded for the query.
        val number = phoneNumber.replace("-", "")
        val param = "?tel=${Uri.encode(number)}"
        // The tel query is appended directly to the transfer URL resource.
        val url = getString(R.string.transfer_set_url) + param
        showWebView(url)
    }

    private fun startLoading() {
        progress_layout.visible()
    }

    private fun stopLoading() {
        progress_layout.gone()
    }

    // Either Core may still be null, so both calls are null-safe; OPOHelper is cancelled with the
    // application context.
    private fun cancelCore() {
        mTopScreenCore?.cancel()
        mGetWalletInfoCore?.cancel()
        OPOHelper.cancel(application)
    }

    /*************************************************
     * チャージ画面へ遷移
     *************************************************/
    private val remitChargeListener = { view: View ->
        if (!CoreSupport.isFastDoubleClick()) {
            WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                    GaFbConstants.Action.PREPAID_PAYOUT_CHARGE.actionName,
                    null
            )
            // The J bank status from the loaded wallet info decides the charge route; isFromPayout
            // marks the source as this screen.
            ChargeTransHelper.moveCharge(this, mWalletInfo.jbankInfo.jbankStatus, isSchema = false, isFromPayout = true)
        }
    }

    /**********************************************
     * プリペイド送金の説明へ遷移
     **********************************************/
    private val prepaidPayoutDetailsListener = { view: View ->
        if (!CoreSupport.isFastDoubleClick()) {
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.PREPAID_PAYOUT_CLICK.categoryName,
                GaFbConstants.Action.PREPAID_PAYOUT_SEE_DETAILS.actionName,
                null
            )
            val prepaidPayoutDetailsUrl = getString(R.string.prepaid_payout_detail_description_url)
            // The details page opens through callWebView with a redirect callback for the same
            // URL.
            WalletUtil.callWebView(
                    this,
                    prepaidPayoutDetailsUrl,
                    GetAstTokenCallbackWithRedirect(this, prepaidPayoutDetailsUrl)
            )
        }
    }

    // Each holds only the latest request of its kind, because refresh and onResume overwrite them,
    // so cancelCore reaches only the newest ones.
    private var mTopScreenCore: Core? = null
    private var mGetWalletInfoCore: Core? = null

    private fun checkContactsPermission() {
        // permissionが許可されたかチェック
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
        ) {
            // パーミッションが許可されている場合の処理
            transContacts()
        } else {

            // The flag is set before requesting because the system prompt pauses this activity,
            // and onResume runs when the prompt closes.
            permissionFlag = true
            // The result comes back in onRequestPermissionsResult with request code 0.
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 0)
        }
    }

    // Shown after a denial. The positive button opens this app's details settings for a result
    // under ACTION_SETTINGS, and the negative button dismisses.
    private fun showContactsSettingDialog() {
        showNoTitleAlertDialog(getString(R.string.money_transfer_dialog_message_contacts_setting), getString(R.string.money_transfer_dialog_button_cancel),
                getString(R.string.money_transfer_dialog_button_setting)) { _, which ->
            when (which) {
                BUTTON_POSITIVE -> {
                    // 設定画面をだす
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, ACTION_SETTINGS)
                }
                BUTTON_NEGATIVE ->
                    dialog?.dismiss()
            }
        }
    }

    // Both buttons share one listener, which tells them apart by which. The dialog is not
    // cancelable, so it closes only through a button.
    private fun showNoTitleAlertDialog(message: String, negativeText: String = "", positiveText: String, dialogClickListener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(this)
        val noTitleAlertDialog = builder.setMessage(message)
                .setNegativeButton(negativeText, dialogClickListener)
                .setPositiveButton(positiveText, dialogClickListener)
                .setCancelable(false)
        dialog = noTitleAlertDialog.create()
        dialog?.apply {
            // requestWindowFeature must come before show, because the window feature has to be set
            // before the content is installed.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            show()
        }
    }

    // Returns every number in cursor order, including duplicates; the result is empty when the
    // contact has no numbers or the query returns null. The contact id is passed as a bound
    // selection argument.
    private fun getPhoneNumber(id: String): Array<String> {
        val phoneNumbers: ArrayList<String> = ArrayList()
        val phones = contentResolver.query(Phone.CONTENT_URI,
                null,
                Phone.CONTACT_ID + "=?", arrayOf(id), null)
        phones?.use {
            if (it.moveToFirst()) {
                do {
                    // 電話番号を取得
                    phoneNumbers.add(it.getString(it.getColumnIndex(Phone.NUMBER)))
                } while (it.moveToNext())
            }
        }
        return phoneNumbers.toTypedArray()
    }

    // which is BUTTON_NEGATIVE, BUTTON_POSITIVE, or an item index of 0 or more. For example, with
    // three numbers, tapping the second sets itemListId to 1, and OK then sends dialogMenu[1].
    // Pressing OK without tapping sends dialogMenu[0].
    private fun showPhoneNumberSelectDialog(dialogMenu: Array<String>) {
        // 初期選択は先頭の番号
        itemListId = 0
        showRadioSelectAlertDialog(getString(R.string.money_transfer_dialog_button_cancel),
                getString(R.string.money_transfer_dialog_button_ok), dialogMenu) { _, which ->
            when (which) {
                BUTTON_NEGATIVE -> dialog?.dismiss()
                BUTTON_POSITIVE -> phoneNumGenerateUrl(dialogMenu[itemListId])
                else -> itemListId = which
            }
        }
    }

    private fun showRadioSelectAlertDialog(
            negativeText: String = "",
            positiveText: String,
            dialogItem: Array<String>,
            dialogClickListener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(this)
        // The single-choice list starts with item 0 checked, to match the reset of itemListId.
        val radioSelectAlertDialog = builder
                .setNegativeButton(negativeText, dialogClickListener)
                .setPositiveButton(positiveText, dialogClickListener)
                .setSingleChoiceItems(dialogItem, 0, dialogClickListener)
                .setCancelable(false)
        dialog = radioSelectAlertDialog.create()
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            show()
        }
    }

    // Opens the system contact picker for request code 0. If no app can handle ACTION_PICK, the
    // ActivityNotFoundException is caught and a message dialog is shown instead.
    private fun transContacts() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        try {
            startActivityForResult(intent, 0)
        } catch (e: ActivityNotFoundException) {
            showNoTitleAlertDialog(getString(R.string.money_transfer_dialog_message_non_contacts), getString(R.string.money_transfer_dialog_button_ok), "") { _, which ->
                when (which) {
                    BUTTON_NEGATIVE -> dialog?.dismiss()
                }
            }
        }
    }
}
