/*
 * Runs the main wallet screen. It has a bottom navigation bar that switches among five fragments,
 * a side-menu drawer filled through SideMenuHelper, and the app-version update dialogs. onCreate
 * builds both update dialogs and the presenter, adds all five fragments to one container with only
 * the home one visible, and then selects the starting tab, which runs the navigation listener.
 * Each onResume returns at once while an update dialog is showing. Otherwise it may ask for a
 * version check, restores a tab saved around the charge flow, starts the presenter and sends a
 * stored launch scheme to a tab or another activity through startScheme. The presenter calls back
 * through the WalletMainContract.View methods, and currentFooterTabId is shared by the listener,
 * the presenter's queries and the saved instance state.
 */
package jp.bravovel.wallet.ui.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.InternetErrorActivity
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.common.WalletCommon
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.ACSTHelper
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.core.util.AppVersionHelper
import jp.bravovel.wallet.core.util.PaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.SchemePaymentInfoCacheHelper
import jp.bravovel.wallet.core.util.VersionInfoHelper
import jp.bravovel.wallet.core.util.WafersWebSocketHelper
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.enums.FirebaseCustomTrace
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.enums.SideMenuAdgShowType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.VersionUpdateInfo
import jp.bravovel.wallet.model.WalletInfo
import jp.bravovel.wallet.presentation.main.WalletMainContract
import jp.bravovel.wallet.presentation.main.WalletMainPresenter
import jp.bravovel.wallet.qr.cache.QrPreferences
import jp.bravovel.wallet.qr.ui.adapter.QrViewPagerAdapter
import jp.bravovel.wallet.qr.ui.fragment.QrFragment
import jp.bravovel.wallet.remittance.ui.activity.RemitRequestActivity
import jp.bravovel.wallet.ui.availableshops.AvailableShopsFragment
import jp.bravovel.wallet.ui.home.HomeFragment
import jp.bravovel.wallet.ui.mynapoint.MynaPointRegistrationActivity
import jp.bravovel.wallet.ui.pfm.PfmFragment
import jp.bravovel.wallet.ui.point.history.PointHistoryActivity
import jp.bravovel.wallet.ui.point.management.PointManagementFragment
import jp.bravovel.wallet.ui.sidemenu.SideMenuAdapter
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.FirebasePerformanceHelper
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.PrefUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.SchemeUtil
import jp.bravovel.wallet.util.SideMenuHelper
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.trans.ChargeTransHelper
import jp.bravovel.wallet.util.trans.MiniAppTransHelper
import jp.bravovel.wallet.util.trans.PointTransHelper
import jp.bravovel.wallet.util.trans.UsageHistoryTransHelper
import jp.bravovel.wallet.util.trans.UserAgreementTransHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.zoyiklop.enums.ZoyiAgreementType
import jp.bravovel.wallet.zoyiklop.util.KlopUtil
import jp.bravovel.wallet.zoyiklop.util.ZoyiUtil

class WalletMainActivity : AppCompatActivity(), WalletMainContract.View {
    /**
     * Built in onCreate before any other lifecycle callback, so onResume, onPause and
     * isShownVersionDialog can always read isShowing on it.
     */
    private lateinit var forceUpdateDialog: AlertDialog
    /**
     * Cannot be cancelled by back or outside touch. Its dismiss listener sets the recommend flag,
     * and showRecommendUpdateDialog checks that flag before showing the dialog again.
     */
    private lateinit var recommendUpdateDialog: Dialog
    /**
     * True from the moment the promotion review dialog is shown until its onClose callback runs.
     * isShownReviewDialog exposes it to callers.
     */
    private var isPromotionReviewDialogShown = false
    override lateinit var presenter: WalletMainContract.Presenter
    /**
     * Holds the menu id of the tab the listener last switched to. It starts at -1, which matches
     * no tab, so the first selection never takes a re-select branch.
     */
    private var currentFooterTabId = -1
    /**
     * All five tab fragments are created once with the activity and reused for its whole life. Tab
     * changes only hide and show them.
     */
    private val homeFragment = HomeFragment().newInstance()
    private val pointFragment = PointManagementFragment.newInstance()
    private var qrFragment = QrFragment.newInstance()
    private val pfmFragment = PfmFragment.newInstance()
    private val availableShopsFragment = AvailableShopsFragment.newInstance()

    // Activity開始時のシーケンス用。通常時はactiveFragment == getCurrentFragment()となる。
    private var activeFragment: Fragment = homeFragment
    /**
     * Every transaction in this class goes through this manager, including the fragment adds,
     * showFragment and dismissAllDialogs.
     */
    private val fragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the superclass restores no earlier
        // fragments. The five fragments added below are therefore the only ones in the container.
        // Only the tab id is read back from savedInstanceState, at the end of this method.
        super.onCreate(null)
        setContentView(R.layout.activity_wallet_main)
        // The shortcut-to-QR start trace is kept only when the launch scheme URL is the QR pay
        // one. Any other launch, including one with no scheme, cancels it.
        if (SchemeUtil.getUrl(this) != SchemeType.QR_PAY.schemeUrl) {
            FirebasePerformanceHelper.cancelTrace(FirebaseCustomTrace.SHORTCUT_APP_START_QR)
        }
        // Any scheme launch cancels the home start trace, because the scheme may lead away from
        // the home tab.
        if (SchemeUtil.getUrl(this).isNotEmpty()) {
            FirebasePerformanceHelper.cancelTrace(FirebaseCustomTrace.APP_START_HOME)
        }
        // logoutReasonとlogoutStatus値を削除する
        PrefUtil.removeSpKey(WalletApplication.getInstance(), "logoutReason")
        // Both logout keys are removed on every creation, so values left from an earlier session
        // do not carry over.
        PrefUtil.removeSpKey(WalletApplication.getInstance(), "logoutStatus")
        // 強制更新ダイアログを生成
        forceUpdateDialog = WalletCommon.getAppVersionDialog(this).create()
        // The force-update dialog cannot be dismissed by back or outside touch. The positive
        // button listener is attached in the show listener, so the dialog stays open after a tap
        // and the user can only leave it for the store page.
        forceUpdateDialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setOnShowListener {
                // 確認ボタンクリック時の動作を設定
                forceUpdateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    // Opens the app download page in an external viewer.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://id.example/id/assign/wallet/apps.html")
                    )

                    // If no activity can handle the view intent, the exception is only logged and
                    // the dialog stays up.
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
            }
        }
        // 推奨更新ダイアログを生成
        recommendUpdateDialog = WalletCommon.getAppVersionDialogReco(this)
            .setNegativeButton(resources.getText(R.string.app_cancel_button)) { dialog, _ ->
                dialog.dismiss()
                // onResume returns early while this dialog is showing, so the skipped resume work
                // is run again here by hand once the dialog has been dismissed. The current tab's
                // fragment is resumed the same way.
                onResume()
                getCurrentFragment().onResume()
            }
            .create()
        recommendUpdateDialog.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // The flag is set on any dismiss, including the cancel button. Later calls to
            // showRecommendUpdateDialog then skip showing it.
            setOnDismissListener { WalletCommon.setRecommendAppVersionUpFlg() }
        }

        // The presenter gets its repositories from Injection and receives this activity as its
        // view, so the presenter's callbacks land on the override methods below.
        presenter = WalletMainPresenter(
            Injection.provideSharedPreferencesRepository(application),
            Injection.provideVersionInfoRepository(application),
            Injection.provideIdSyncInfoRepository(application),
            Injection.provideSideMenuInfoRepository(application),
            Injection.provideJbankInfoRepository(application),
            this
        )
        // API呼び出し間隔の管理を初期化
        ApiRequestIntervalManager.initialize()

        // Loads the side menu for the first time. hasItem is still false here, so the callback
        // builds the drawer with createDrawer.
        updateSideMenuInfo()

        // Every tab change, whether it comes from a tap or from setting selectedItemId in code,
        // runs this listener.
        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(
            onNavigationItemSelectedListener
        )
        // Four fragments are added and hidden right away. Home is added last and left visible,
        // matching the initial activeFragment. Commits run in order, so the first showFragment
        // call acts on fragments that are already added.
        fragmentManager.beginTransaction().add(
            R.id.fragmentContainer, availableShopsFragment, "navigation_available_shops"
        ).hide(availableShopsFragment).commit()
        fragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, pfmFragment, "navigation_pfm").hide(pfmFragment).commit()
        fragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, qrFragment, "navigation_qr").hide(qrFragment).commit()
        fragmentManager.beginTransaction().add(
            R.id.fragmentContainer, pointFragment, "navigation_point"
        ).hide(pointFragment).commit()
        fragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, homeFragment, "navigation_home").commit()

        // Must run after setContentView, because it reaches into the bottom navigation's child
        // views.
        setPaddingToLargeLabel()
        // Marks that startup is in progress. The flag is stored in preferences for other code to
        // read.
        PrefUtil.putSpValInt(this, "DuringStartup", 1)

        // フッターのタブ選択状態を復元
        if (savedInstanceState == null) {
            // Setting the id runs the listener, which marks the tab current, shows its fragment
            // and sets up its toolbar.
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                R.id.navigation_home
        } else {
            // Restores the tab saved in onSaveInstanceState, which goes through the same listener
            // path as a tap.
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                savedInstanceState.getInt(SAVED_STATE_CURRENT_TAB_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the listener's current tab, not the view's selected item. The two differ only
        // before the first selection, when the value is still -1.
        outState.putInt(SAVED_STATE_CURRENT_TAB_KEY, currentFooterTabId)
        super.onSaveInstanceState(outState)
    }

    /**
     * 現在表示するフラグメントを切り替える。
     * 既にフラグメントが生成されている場合は表示を切り替えるのみとし、Activityのライフサイクルに影響が出ない
     * ようにする。
     */
    private fun showFragment(fragment: Fragment) {
        // commitAllowingStateLoss lets a tab switch go through even when it happens after the
        // state is saved, for example one caused by a scheme handled in onResume. activeFragment
        // is updated afterwards so the next call hides this fragment.
        fragmentManager.beginTransaction().hide(activeFragment).show(fragment).commitAllowingStateLoss()
        activeFragment = fragment
    }

    /**
     * フラグメントが表示されているユーザーに対して見える状態になっているかを設定する。
     * onViewCreatedよりも先にこのメソッドが呼ばれる可能性があるため
     * 各フラグメントでnullチェックを行わなければNPEになることに注意。
     */
    private fun setUserVisibleHint(navigationMenuIndex: NavigationMenuIndex) {
        // Exactly one fragment gets true and the other four get false, based on the index passed
        // in.
        homeFragment.setUserVisibleHint(navigationMenuIndex == NavigationMenuIndex.HOME)
        pointFragment.setUserVisibleHint(navigationMenuIndex == NavigationMenuIndex.POINT)
        qrFragment.setUserVisibleHint(navigationMenuIndex == NavigationMenuIndex.QR)
        pfmFragment.setUserVisibleHint(navigationMenuIndex == NavigationMenuIndex.PFM)
        availableShopsFragment.setUserVisibleHint(navigationMenuIndex == NavigationMenuIndex.AVAILABLE_SHOPS)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so that code run later in onResume reads the newest
        // launch data, not the one that first created the activity.
        this.intent = intent
    }

    override fun onResume() {
        super.onResume()
        val activity = this
        // While either version dialog is showing, nothing else here runs: no presenter start, no
        // scheme routing and no tab restore. The recommend dialog's cancel button calls onResume
        // again once it closes.
        if (forceUpdateDialog.isShowing || recommendUpdateDialog.isShowing) {
            return
        }
        // The interval manager is reset before the version check, so API calls made after a resume
        // start counting afresh.
        if (lifecycle.shouldUpdate()) {
            // API呼び出し間隔の管理を初期化
            ApiRequestIntervalManager.initialize()
            presenter.checkVersionUpdate()
        }
        // 選択されていTabを切り替える前に、選択されていTab情報を保存する
        if (PrefUtil.getSpValBoolean(activity, "shouldCurrentTabUpdate")) {
            // When another screen has asked for it, the selected tab is recorded now. The next
            // block reads it back in this same call.
            val id = findViewById<BottomNavigationView>(R.id.navigation).selectedItemId
            PrefUtil.putSpValInt(activity, "tabIdWhenCompleteChargePage", id)
            PrefUtil.putSpValBoolean(activity, "shouldCurrentTabUpdate", false)
        }
        // 戻るボタンでチャージ画面から帰ってきた場合は、以前のTabに切り替える
        val tabIdWhenCompleteChargePage =
            PrefUtil.getSpValInt(activity, "tabIdWhenCompleteChargePage")
        // A value of 0 means no tab is stored, since menu resource ids are positive. For example,
        // if the QR tab id was stored, the cached pay code is cleared, the QR tab is selected
        // through the listener, and the value is set back to 0 so this happens only once.
        if (tabIdWhenCompleteChargePage > 0) {
            if (tabIdWhenCompleteChargePage == R.id.navigation_qr) {
                PaymentInfoCacheHelper.clearPayCode()
            }
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                tabIdWhenCompleteChargePage
            PrefUtil.putSpValInt(activity, "tabIdWhenCompleteChargePage", 0)
        }
        // Starts the presenter on every resume that gets past the dialog check. onPause stops it
        // again unless the force-update dialog is showing.
        presenter.start()
        // Runs after the tab restore above, so a stored scheme gets the final say on which tab is
        // shown.
        startScheme()
        // 連携アプリから起動_解除をしない時はQR読取を起動するために、保存しておく
        if ((application as? WalletApplication)?.fromCollaborationApp == true) {
            (application as? WalletApplication)?.fromCollaborationApp = false
            // The collaboration flag is cleared before anything else, so this branch runs once per
            // set. It stores QR setting status "1" and then switches to the QR tab.
            QrPreferences.putQrSettingStatus(activity, "1")
            moveToQrTab()
        }
        // 現在表示しているタブがホームタブであれば、GoogleAnalyticsのページ計測を行う
        // バックグラウンドからフォアグラウンドへの切り替え時にもここを通る
        if (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId == R.id.navigation_home) {
            // Sends the home screen view log on each resume that ends on the home tab, including a
            // return from the background.
            WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.HOME.screenName)
        }
        // プロモーションレビューダイアログを表示する
        showPromotionReviewDialog()
        // Depending on the restart check, the Zoyi and Klop helpers are either started and given a
        // permission check, or stopped and their permission removed.
        if (ZoyiUtil.zoyiRestartCheck(applicationContext)) {
            ZoyiUtil.zoyiStart()
            KlopUtil.klopCheckPermissionState(activity)
        } else {
            ZoyiUtil.zoyiStop()
            KlopUtil.klopDeletePermission()
        }
    }

    override fun onPause() {
        super.onPause()
        // The socket for the main screen is disconnected before the force-update check, so it is
        // closed on every pause.
        wafersDisconnect(WafersWebSocketHelper.RequestedScreen.MAIN)
        // 強制更新ダイアログが表示されている場合には以降の処理は行わない
        if (forceUpdateDialog.isShowing) {
            // While the force-update dialog is showing, the presenter is not stopped and the
            // drawer is left as it is.
            return
        }
        presenter.stop()
        // The drawer is closed on pause, so it is shut when the user comes back.
        val drawerLayout = findViewById<SwipeLockableDrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does it fall through to
        // the default back handling.
        val drawerLayout = findViewById<SwipeLockableDrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells the presenter the screen is finishing, then stops the Zoyi and Klop helpers,
        // clears both payment caches and resets the link-finish flag.
        presenter.onFinish()
        ZoyiUtil.zoyiStop()
        KlopUtil.klopDeletePermission()
        PaymentInfoCacheHelper.clear()
        SchemePaymentInfoCacheHelper.clear()
        PrefUtil.putSpValBoolean(this, "key_ponta_link_finish_flag", false)
    }

    override fun getVersionUpdateInfo(): VersionUpdateInfo.VersionInfo? {
        // Reads the stored version info for the presenter. It may be null.
        return VersionInfoHelper.getUpdateVersionInfo(application)
    }

    override fun showForceUpdateDialog() {
        // 既に表示中なら何もしない
        if (forceUpdateDialog.isShowing) {
            // Repeated calls while the dialog is up do nothing.
            return
        }

        // 表示中のダイアログがあれば閉じて、自身をトップに持ってくる。
        dismissAllDialogs(fragmentManager)

        // Dialogs are not shown on a finishing activity. The recommend dialog is closed first so
        // the force-update dialog is the only one left.
        if (!isFinishing) {
            // 推奨更新ダイアログが表示されていたら閉じる
            if (recommendUpdateDialog.isShowing) {
                recommendUpdateDialog.dismiss()
            }
            forceUpdateDialog.show()
            WalletLogger.sendGaCxaDispLog("Popup_Force_Verup")
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.POPUP_FORCE_VERUP.screenName)
        }
    }

    override fun showRecommendUpdateDialog() {
        // 既に表示中なら何もしない
        if (recommendUpdateDialog.isShowing) {
            return
        }

        // 表示中のダイアログがあれば閉じて、自身をトップに持ってくる。
        dismissAllDialogs(fragmentManager)

        // Both the finishing check and the stored flag have to pass before the dialog is shown and
        // its view logs are sent.
        if (!isFinishing && !WalletCommon.getRecommendAppVersionUpFlg()) {
            recommendUpdateDialog.show()
            WalletLogger.sendGaCxaDispLog("Popup_Recommend_Verup")
            FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.POPUP_RECOMMEND_VERUP.screenName)
        }
    }

    /**
     * True while either update dialog is up, the same condition onResume uses to return early.
     */
    override fun isShownVersionDialog(): Boolean {
        return (forceUpdateDialog.isShowing || recommendUpdateDialog.isShowing)
    }

    override fun readACST(): String {
        // Returns an empty string when decryption yields null, so callers never receive null.
        return ACSTHelper.decrypt(application) ?: ""
    }

    override fun updateSideMenuInfo(walletInfo: WalletInfo?, adgShow: Int) {
        // A null result means the drawer views or adapter could not be found, and then the menu is
        // not reloaded at all.
        val adgItem = createSideMenuAdgItems(adgShow)
        if (adgItem != null) {
            // サイドメニュー情報を読み込み、ドロワーを生成または更新する
            SideMenuHelper.loadMenuItems(this, walletInfo, adgItem) { newItemList ->
                if (hasItem()) {
                    // When the drawer already has rows, the existing adapter is updated with a
                    // diff. Only the first load builds a new adapter. The badge is refreshed after
                    // either path.
                    updateDrawer(newItemList)
                } else {
                    createDrawer(findViewById<SwipeLockableDrawerLayout>(R.id.drawerLayout), newItemList)
                }
                // アイコンバッジに新着通知を反映
                updateBadgeToHamburger()
            }
        }
    }

    /**
     * The intent flag is set before leaving, as the existing comment describes for moves that
     * start from this activity.
     */
    override fun startUserAgreementActivity(agreementType: Int) {
        // intentTrouFlagをtrueに設定する（本Activityで画面遷移する場合）
        CoreDataManager.setIntentFlg(true)
        UserAgreementTransHelper.moveUserAgreement(this, agreementType, false)
    }

    override fun startInterNetErrorActivity(agreementType: Int) {
        // CLEAR_TOP together with NEW_TASK, followed by finish, leaves the error screen without
        // this activity under it. The agreement type is passed along as AGREE_TYPE.
        val intent = Intent(this, InternetErrorActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("AGREE_TYPE", agreementType)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when the current tab is neither home nor QR and the intent transition flag
     * is false. For example, on the point tab with the flag false, it returns true.
     */
    override fun shouldUpdateSideMenuInfo(): Boolean {
        // ホーム、スマートコード画面及びフラグメント遷移時のサイドメニュー更新をなし
        return currentFooterTabId !=
                R.id.navigation_home && currentFooterTabId != R.id.navigation_qr && CoreDataManager.getmIntentTransFlgOnly().not()
    }

    /**
     * Gives the presenter the listener's current tab id, which is -1 before the first selection.
     */
    override fun getCurrentFooterTabId(): Int {
        return currentFooterTabId
    }

    fun isShownReviewDialog(): Boolean {
        return isPromotionReviewDialogShown
    }

    /**
     * Every moveTo method sets selectedItemId, so it goes through the same listener logic as a
     * tap.
     */
    fun moveToHomeTab() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navigation)
        bottomNavigationView?.selectedItemId = R.id.navigation_home
    }

    fun moveToQrTab() {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
            R.id.navigation_qr
    }

    fun moveToAvailableShops() {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
            R.id.navigation_available_shops
    }

    /**
     * runCatching swallows every failure here, including a cast to SideMenuAdapter that does not
     * hold. The ADG is stopped only while the drawer is closed and the adapter holds ADG items.
     */
    fun sideMenuAdgStop() {
        runCatching {
            val navigationView = findViewById<NavigationView>(R.id.navigationView)
            val drawerList = navigationView?.findViewById<RecyclerView>(R.id.drawerList)
            if (drawerList != null) {
                val adapter = drawerList.adapter
                if (adapter != null) {
                    val adgItems = (adapter as SideMenuAdapter).getAdgItems()
                    // サイドメニューが閉じられている時
                    if (!findViewById<SwipeLockableDrawerLayout>(R.id.drawerLayout).isDrawerOpen(
                            GravityCompat.START
                        )
                        && adgItems != null
                    ) {
                        val adg = adgItems.adg
                        adg?.stop()
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter's current items, or null when the drawer list or its adapter does not
     * exist yet. The adapter is assumed to be a SideMenuAdapter.
     */
    fun getSideMenuItems(): ArrayList<SideMenuItem>? {
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        val drawerList = navigationView?.findViewById<RecyclerView>(R.id.drawerList)
        if (drawerList != null) {
            val adapter = drawerList.adapter
            if (adapter != null) {
                return (adapter as SideMenuAdapter).items
            }
        }
        return null
    }

    /**
     * Passes through to WafersWebSocketHelper. The requesting screen defaults to HOME.
     */
    fun wafersConnect(
        oneTimeCode: String,
        serNo: String?,
        callback: WafersWebSocketHelper.WebSocketCallback,
        requestedScreen: WafersWebSocketHelper.RequestedScreen = WafersWebSocketHelper.RequestedScreen.HOME
    ) {
        WafersWebSocketHelper.connect(
            oneTimeCode,
            serNo,
            callback,
            requestedScreen
        )
    }

    /**
     * Every non-home tab change and every onPause calls this with MAIN.
     */
    fun wafersDisconnect(requestedScreen: WafersWebSocketHelper.RequestedScreen) {
        WafersWebSocketHelper.disconnect(requestedScreen)
    }

    /**
     * Forwards both wallet snapshots to the home fragment, which redraws its point area from them.
     */
    fun updateHomePointView(preWalletInfo: WalletInfo, walletInfo: WalletInfo) {
        homeFragment.updatePointFragment(preWalletInfo, walletInfo)
    }

    /**
     * Rebuilds the point tab's toolbar and the home fragment's left toolbar item.
     */
    fun updatePointToolBar() {
        pointFragment.initToolBar()
        homeFragment.initLeftItemToolBar()
    }

    private fun createSideMenuAdgItems(adgShow: Int): SideMenuHelper.AdgItem? {
        // The first branch applies only when the drawer already has rows and DEFAULT was asked
        // for. The else branch covers the first load and any other show type, and passes adgShow
        // through unchanged.
        return if (hasItem() && adgShow == SideMenuAdgShowType.DEFAULT.type) {
            // ADGが既に読み込まれているか確認
            val navigationView =
                findViewById<NavigationView>(R.id.navigationView) ?: return null
            // These early returns give null, which makes updateSideMenuInfo skip the reload.
            val drawerList = navigationView.findViewById<RecyclerView>(R.id.drawerList) ?: return null
            val adapter = drawerList.adapter ?: return null
            val adgItems =
                (adapter as SideMenuAdapter).getAdgItems()
            // If the adapter already holds ADG items, NO_UPDATE is sent in place of DEFAULT, so
            // the ad that is already loaded is kept.
            if (adgItems != null) {
                // 更新しない
                LogUtil.d("sidemenu NO_UPDATE")
                SideMenuHelper.AdgItem(
                    SideMenuAdgShowType.NO_UPDATE.type,
                    getSideMenuItems()
                )
            } else {
                // ADGの更新あり
                SideMenuHelper.AdgItem(
                    adgShow,
                    getSideMenuItems()
                )
            }
        } else {
            // サイドメニューの初期読み込みもしくは更新する場合
            SideMenuHelper.AdgItem(
                adgShow,
                getSideMenuItems()
            )
        }
    }

    private fun getBottomNavigationMenuItem(navigationMenuIndex: NavigationMenuIndex): BottomNavigationItemView {
        return (((findViewById<BottomNavigationView>(R.id.navigation)).getChildAt(
            0
        ) as BottomNavigationMenuView)
            .getChildAt(navigationMenuIndex.index)) as BottomNavigationItemView
    }

    /** スキーム起動処理 */
    private fun startScheme() {
        // Both the scheme type and the URL come from stored state. An empty URL means the activity
        // was not opened by a scheme, which is what fromScheme reflects.
        val schemeType = SchemeUtil.getSchemePref(this)
        val schemeUrl: String = SchemeUtil.getUrl(this)
        val fromScheme = schemeUrl.isNotEmpty()

        // Any scheme clears the QR read retry state and the scheme payment cache before routing.
        if (schemeType != SchemeType.NOT_SCHEME) {
            // スキームの出しわけで使う変数をリセットする
            qrFragment.qrReadRetryClear()
            SchemePaymentInfoCacheHelper.clear()
        }
        // Each of these three URL checks ends the method, so neither the type switch nor
        // resetScheme runs for them.
        if (SchemeUtil.isSchemeContainsPFMUrl(schemeUrl)) {
            dismissAllDialogs(fragmentManager)
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_pfm
            pfmFragment.setSchemeUrl(schemeUrl)
            return
        }
        if (SchemeUtil.isMynaPointScheme(schemeUrl)) {
            startActivity(MynaPointRegistrationActivity.createIntent(this))
            return
        }
        if (SchemeUtil.isPointHistoryScheme(schemeUrl)) {
            dismissAllDialogs(fragmentManager)
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_point
            // The flag is set before another activity starts from here, as in
            // startUserAgreementActivity.
            CoreDataManager.setIntentFlg(true)
            startActivity(PointHistoryActivity.createIntent(this))
            return
        }
        // Most cases close any DialogFragments and then select a tab, which runs the navigation
        // listener. The rest start another activity through a helper.
        when (schemeType) {
            // A DEFAULT type with no URL is treated as a push launch and logs the stored push
            // title.
            SchemeType.DEFAULT -> {
                // スキーム起動でない場合はプッシュ経由の表示ログを送信する
                if (!fromScheme) {
                    WalletLogger.sendGaCxaDispLog(
                        "Top_Push_" + PrefUtil.getSpValStr(this, "pushTitle")
                    )
                }
            }
            // Charging needs the bank status from the presenter and whether the launch came from a
            // scheme.
            SchemeType.CHARGE -> ChargeTransHelper.moveCharge(
                this,
                presenter.getJbankStatus(),
                fromScheme
            )
            SchemeType.TOP, SchemeType.TOP2 -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
            }
            SchemeType.PREPAID, SchemeType.PREPAID_ZANDAKA -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
            }
            SchemeType.AUWALLETTOP -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
            }
            SchemeType.REMIT_REQUEST -> {
                // Forwards the full scheme URL under the REMIT_REQUEST scheme key.
                Intent(this, RemitRequestActivity::class.java).apply {
                    putExtra(SchemeType.REMIT_REQUEST.schemeUrl, schemeUrl)
                    startActivity(this)
                }
            }
            // Selects the QR tab and stores the QR code page as the last viewed page for the QR
            // pager.
            SchemeType.QR_PAY -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_qr
                QrPreferences.putQrLastViewIndex(
                    this,
                    QrViewPagerAdapter.QrViewPageIndex.QR_CODE.index
                )
            }
            SchemeType.QR_COUPON -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_qr
            }
            // Both types open the QR reader page, not the code page.
            SchemeType.QR_READ, SchemeType.PAYMENT_SERVICE_MINI -> {
                LogUtil.d("schemeType $schemeType")
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_qr
                QrPreferences.putQrLastViewIndex(
                    this,
                    QrViewPagerAdapter.QrViewPageIndex.QR_READ.index
                )
            }
            SchemeType.PAY_COUPON2 -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_qr
            }
            SchemeType.KANTAN -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
            }
            SchemeType.CREDIT -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
            }
            SchemeType.CAMPAIGN -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_home
            }
            SchemeType.SHOP -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                    R.id.navigation_available_shops
            }
            SchemeType.PFM -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_pfm
            }
            // These three types start other screens through helpers and do not change the tab.
            SchemeType.POINT_MOVIE -> PointTransHelper.movePointMovie(this)
            SchemeType.POINT_MEISAI -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_point
            }
            SchemeType.CARD_MEISAI -> UsageHistoryTransHelper.moveUsageHistory(this)
            SchemeType.FLYER_MY_AREA -> PointTransHelper.moveFlyerMyArea(this)
            // Switches to the shops tab first, then opens the point store screen on top of it.
            SchemeType.OTOKU -> {
                dismissAllDialogs(fragmentManager)
                findViewById<BottomNavigationView>(R.id.navigation).selectedItemId =
                    R.id.navigation_available_shops
                PointTransHelper.movePointUpStore(this)
            }
            // URLs carrying the deep-link version parameter set to 1 are not opened here. All
            // other web URLs open in the in-app web view at the browse URL.
            SchemeType.HTTP, SchemeType.HTTPS -> {
                // au PAYのディープリンク以外はWebViewで開く
                if (Uri.parse(schemeUrl).getQueryParameter("aupay_deeplink_ver") != "1") {
                    WebViewBrowserTransHelper.moveWebView(this, SchemeUtil.getBrowseUrl(schemeUrl))
                }
            }
            // Opens the URL held in the url query parameter. runCatching swallows any parse or
            // launch failure, and a missing parameter passes null to the helper.
            SchemeType.LAWSON_BANK_CHARGE -> {
                runCatching {
                    val uri: Uri = Uri.parse(schemeUrl)
                    val url: String? =
                        uri.getQueryParameter("url")
                    WebViewBrowserTransHelper.moveWebView(this, url)
                }
            }
            // The mini-app activity starts only when the helper returns an intent.
            SchemeType.MINI_APP -> {
                val intent: Intent? =
                    MiniAppTransHelper.createIntent(this, schemeUrl)
                intent?.let { miniAppIntent ->
                    startActivity(
                        miniAppIntent
                    )
                }
            }
            else -> {
            }
        }
        // 一部のスキームを除き、スキーム情報をリセットする
        resetScheme(schemeType)
    }

    /**
     * The listed types keep the stored scheme so that other code can still read it after routing.
     * The QR tab listener clears it itself after handing the URL to qrFragment. Every other type
     * is reset here.
     */
    private fun resetScheme(schemeType: SchemeType) {
        when (schemeType) {
            SchemeType.TOP, SchemeType.TOP2, SchemeType.CREDIT, SchemeType.KANTAN,
            SchemeType.CAMPAIGN, SchemeType.PREPAID, SchemeType.AUWALLETTOP,
            SchemeType.PREPAID_ZANDAKA, SchemeType.CHARGE, SchemeType.MINI_APP, SchemeType.QR_PAY,
            SchemeType.QR_COUPON, SchemeType.PAY_COUPON2, SchemeType.PAYMENT_SERVICE_MINI -> {
            }
            else -> SchemeUtil.resetSchemePref(this)
        }
    }

    /**
     * Activity配下にあるDialogを破棄する。
     */
    private fun dismissAllDialogs(manager: FragmentManager) {
        // Walks every fragment and, depth first, each child manager, so a DialogFragment nested
        // inside any fragment is dismissed too.
        manager.fragments.forEach { fragment ->
            if (fragment is DialogFragment) {
                fragment.dismiss()
            }
            fragment.childFragmentManager?.let {
                dismissAllDialogs(it)
            }
        }
    }

    private fun updateBadgeToHamburger() {
        findViewById<WalletToolBar>(R.id.toolbar)?.updateBadgeToHamburger()
    }

    /**
     * True only when the drawer list exists, has an adapter and that adapter holds at least one
     * row. It decides between building the drawer and updating it.
     */
    private fun hasItem(): Boolean {
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        val drawerList = navigationView?.findViewById<RecyclerView>(R.id.drawerList)
        if (drawerList != null) {
            val adapter = drawerList.adapter
            if (adapter != null) {
                return adapter.itemCount > 0
            }
        }
        return false
    }

    /**
     * Applies the new list to the existing adapter through diffUpdate. It does nothing when the
     * list or adapter is missing, and it assumes a SideMenuAdapter.
     */
    private fun updateDrawer(newItemList: List<SideMenuItem>) {
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        val drawerList = navigationView?.findViewById<RecyclerView>(R.id.drawerList)
        if (drawerList != null) {
            val adapter = drawerList.adapter
            if (adapter != null) {
                (adapter as SideMenuAdapter).diffUpdate(newItemList)
            }
        }
    }

    // サイドメニューコンテンツを生成
    private fun createDrawer(drawerLayout: DrawerLayout?, itemList: List<SideMenuItem>) {
        if (drawerLayout == null) {
            return
        }
        // Locking the drawer closed means a swipe cannot open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        val navigationView = findViewById<NavigationView>(R.id.navigationView) ?: return
        val drawerList = navigationView.findViewById<RecyclerView>(R.id.drawerList) ?: return
        // The adapter gets the drawer layout, so the menu rows can work with the drawer.
        val adapter =
            SideMenuHelper.createMenuAdapter(
                this,
                drawerLayout,
                itemList
            )
        SideMenuHelper.setMenuAdapter(this, drawerList, adapter)
    }

    private fun setPaddingToLargeLabel() {
        // Takes the bottom navigation's first child as its menu view. The loop walks the item
        // indices from HOME through AVAILABLE_SHOPS inclusive and removes the padding on each
        // item's large label.
        val bottomNavigationMenuView = (((findViewById<BottomNavigationView>(R.id.navigation))
            .getChildAt(0)) as BottomNavigationMenuView)
        for (i in NavigationMenuIndex.HOME.index..NavigationMenuIndex.AVAILABLE_SHOPS.index) {
            val itemView =
                (bottomNavigationMenuView.getChildAt(i) as BottomNavigationItemView)
            itemView.findViewById<TextView>(R.id.largeLabel).setPadding(0, 0, 0, 0)
        }
    }

    private fun getCurrentFragment(): Fragment {
        // Maps the view's selected item to its fragment and throws for any other id. It is used by
        // the recommend dialog's cancel button to resume the visible fragment.
        return when (findViewById<BottomNavigationView>(R.id.navigation).selectedItemId) {
            R.id.navigation_available_shops -> availableShopsFragment
            R.id.navigation_home -> homeFragment
            R.id.navigation_pfm -> pfmFragment
            R.id.navigation_point -> pointFragment
            R.id.navigation_qr -> qrFragment
            else -> throw IllegalStateException("navigation id not found")
        }
    }

    private val onNavigationItemSelectedListener = object :
        BottomNavigationView.OnNavigationItemSelectedListener {
        // Returns true when the tapped item should show as selected. Re-selecting home, QR with no
        // scheme, PFM or shops returns false, and that item is already the selected one.
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    // Tapping home again only scrolls it to the top.
                    if (currentFooterTabId == R.id.navigation_home) {
                        homeFragment.scrollToTop()
                        return false
                    }
                    currentFooterTabId = R.id.navigation_home
                    // The main socket stays connected while the barcode area flag is set and is
                    // dropped otherwise.
                    if (!PrefUtil.getSpValBoolean(
                            WalletApplication.getInstance(),
                            "keyIsShowingBarcodeArea"
                        )
                    ) {
                        wafersDisconnect(WafersWebSocketHelper.RequestedScreen.MAIN)
                    }
                    setUserVisibleHint(NavigationMenuIndex.HOME)
                    showFragment(homeFragment)
                    homeFragment.initToolBar()
                    // フラグメント遷移で何度もホーム画面に戻った時にGA重複送信しないようにする
                    if (hasWindowFocus()) {
                        // Only sent while the window has focus, so tab switches made in code while
                        // the activity is not focused do not send the footer logs again.
                        WalletLogger.sendGaCxaCategoryActionLog(
                            GaFbConstants.Category.HOME_CLICK.categoryName,
                            GaFbConstants.Action.FOOTER_HOME.actionName
                        )
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.HOME.screenName)
                    }
                    return true
                }
                R.id.navigation_point -> {
                    // スキームURLがない場合に限り、再選択時はトップへスクロールする
                    val schemePref: String = SchemeUtil.getUrl(this@WalletMainActivity)
                    // With a scheme URL pending, tapping the point tab again runs the full setup
                    // instead of scrolling.
                    if (currentFooterTabId == R.id.navigation_point && schemePref.isEmpty()) {
                        pointFragment.scrollToTop()
                        return true
                    }
                    currentFooterTabId = R.id.navigation_point
                    // Every tab other than home disconnects the main socket unconditionally.
                    wafersDisconnect(WafersWebSocketHelper.RequestedScreen.MAIN)
                    setUserVisibleHint(NavigationMenuIndex.POINT)
                    showFragment(pointFragment)
                    pointFragment.initToolBar()
                    homeFragment.initLeftItemToolBar()
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.HOME_CLICK.categoryName,
                        GaFbConstants.Action.FOOTER_POINT.actionName
                    )
                    return true
                }
                R.id.navigation_qr -> {
                    // The pending scheme URL decides both whether a re-select only scrolls and
                    // what the QR fragment receives.
                    val schemePref: String = SchemeUtil.getUrl(this@WalletMainActivity)
                    // urlがない場合に限り、ラベル押下によるスクロール処理を行う
                    if (schemePref.isEmpty() && currentFooterTabId == R.id.navigation_qr) {
                        qrFragment.qrScrollTo()
                        return false
                    }
                    currentFooterTabId = R.id.navigation_qr
                    // パフォーマンス計測：フッターからQRコードタブへの遷移開始
                    if (schemePref != SchemeType.QR_PAY.schemeUrl) {
                        // Not started for the QR pay URL, which matches the shortcut trace kept in
                        // onCreate for that launch.
                        FirebasePerformanceHelper.startTrace(FirebaseCustomTrace.MOVE_FOOTER_TO_QR_CODE)
                    }
                    setUserVisibleHint(NavigationMenuIndex.QR)
                    // The URL is handed over before the stored scheme is reset two lines below.
                    // Later QR selections then see an empty URL and a re-select only scrolls.
                    qrFragment.setSchemeUrl(schemePref)
                    showFragment(qrFragment)
                    SchemeUtil.resetSchemePref(this@WalletMainActivity)
                    qrFragment.initToolBar()
                    homeFragment.initLeftItemToolBar()
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.HOME_CLICK.categoryName,
                        GaFbConstants.Action.FOOTER_AU_PAY.actionName
                    )
                    return true
                }
                R.id.navigation_pfm -> {
                    // Re-selecting the PFM tab does nothing at all.
                    if (currentFooterTabId == R.id.navigation_pfm) {
                        return false
                    }
                    currentFooterTabId = R.id.navigation_pfm
                    wafersDisconnect(WafersWebSocketHelper.RequestedScreen.MAIN)
                    setUserVisibleHint(NavigationMenuIndex.PFM)
                    showFragment(pfmFragment)
                    pfmFragment.initToolBar()
                    homeFragment.initLeftItemToolBar()
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.HOME_CLICK.categoryName,
                        GaFbConstants.Action.FOOTER_HISTORY.actionName
                    )
                    return true
                }
                R.id.navigation_available_shops -> {
                    // Tapping shops again only scrolls it to the top.
                    if (currentFooterTabId == R.id.navigation_available_shops) {
                        availableShopsFragment.scrollToTop()
                        return false
                    }
                    currentFooterTabId = R.id.navigation_available_shops
                    wafersDisconnect(WafersWebSocketHelper.RequestedScreen.MAIN)
                    setUserVisibleHint(NavigationMenuIndex.AVAILABLE_SHOPS)
                    showFragment(availableShopsFragment)
                    availableShopsFragment.setNavigationBar()
                    homeFragment.initLeftItemToolBar()
                    WalletLogger.sendGaCxaCategoryActionLog(
                        GaFbConstants.Category.HOME_CLICK.categoryName,
                        GaFbConstants.Action.FOOTER_SHOP.actionName
                    )
                    if (ZoyiUtil.zoyiEnabled(applicationContext)) {
                        // With Zoyi enabled and no agreement choice made yet, every new selection
                        // of this tab opens the relay screen.
                        if (ZoyiUtil.getZoyiAgreementState(applicationContext) == ZoyiAgreementType.UNSELECTED.status) {
                            // サービス利用規約未同意の場合は、同意処理を受け持つ中継画面を経由する
                            val zoyiRelayActivityIntent: Intent =
                                ZoyiUtil.createIntent(applicationContext)
                            startActivity(zoyiRelayActivityIntent)
                        }
                    }
                    return true
                }
                else -> return false
            }
        }
    }

    /**
     * プロモーションレビューダイアログを表示する。
     */
    private fun showPromotionReviewDialog() {
        val context: Context = this
        // Nothing happens until the promotionReview key exists in preferences.
        if (PrefUtil.hasSpKey(
                context,
                "promotionReview"
            )
        ) {
            val count: Int = PrefUtil.getSpValInt(context, "promotionReview")
            val majorVersion = AppVersionHelper.getMajorVersion()
            // updateMajorVersion is called whenever the key exists, before the count is checked.
            val isUpdated: Boolean = WalletCommon.updateMajorVersion(context, majorVersion)

            // カウントが50以上かつメジャーバージョンが更新されていれば表示する
            if (count >= 50 && isUpdated) {
                // The flag is set before the dialog shows, and onClose clears it. When the home
                // presenter has loaded wallet info, closing also sends a tracking event.
                isPromotionReviewDialogShown = true
                // For example, a stored count of 50 with an updated major version shows the dialog
                // and sets the count to 1. A count of 49 shows nothing.
                WalletCommon.showPromotionReviewDialog(
                    this, "AppReview", object :
                        WalletCommon.DialogCallback {
                        override fun onClose() {
                            isPromotionReviewDialogShown = false
                            if (homeFragment.presenter.isLoadedWalletInfo()) {
                                ReproUtil.sendEventTracking(ReproEventName.EVENT_SHOW_APP_MESSAGE_LOGIN)
                            }
                        }
                    }
                )
                // 一度表示したらカウントをリセットして、バージョン更新まで表示しない。
                PrefUtil.putSpValInt(
                    context, "promotionReview",
                    1
                )
            }
        }
    }

    /**
     * ツールバーの表示/非表示を制御する。
     * @param isVisible ツールバーを表示するかどうか
     */
    fun updateToolBarVisibility(isVisible: Boolean) {
        // Switches the toolbar between visible and gone.
        if (isVisible) {
            findViewById<View>(R.id.wallet_toolbar).visible()
        } else {
            findViewById<View>(R.id.wallet_toolbar).gone()
        }
    }

    /**
     * MENUキーを押下した時にツールバーのクリック処理を呼び出す。
     * @param event キーイベント
     * @return イベントを処理したかどうか
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Both the down and the up event of the MENU key are consumed, and only the up event
        // clicks the help view, so one press gives one click. A null event or any other key goes
        // to the default dispatch.
        return if (event?.keyCode == KeyEvent.KEYCODE_MENU) {
            if (event?.action == KeyEvent.ACTION_UP) {
                findViewById<WalletToolBar>(R.id.toolbar)?.onClick(findViewById(R.id.helpView))
            }
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    companion object {
        /**
         * The bundle key under which onSaveInstanceState stores the current tab id.
         */
        private const val SAVED_STATE_CURRENT_TAB_KEY = "CurrentTabKey"

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(
                context,
                WalletMainActivity::class.java
            ).apply {
                // CLEAR_TOP together with NEW_TASK starts this screen from any context and clears
                // any activities above an existing instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }
}
