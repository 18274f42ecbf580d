/*
 * Shows the available-shops web page in a WebView and carries location requests between that page
 * and the device. The page asks for a location by navigating to LOCATION_ADDRESS_URL. The client's
 * onEvent passes this to the presenter, and getLocationAddress then either reads coordinates from
 * the fused location client or requests the runtime permission. Coordinates, or a not-available
 * location when permission or settings are refused, go back to the page through
 * callbackLocationAddress. The last event URL and whether the guidance dialog was showing are
 * saved in the instance state, so a recreated fragment can replay a pending location request after
 * its page reloads.
 */
package jp.bravovel.wallet.ui.availableshops

import android.app.Activity
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.PointUpStoreActivity
import jp.bravovel.wallet.core.extension.invisible
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.isVisible
import jp.bravovel.wallet.core.extension.shouldUpdate
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.core.util.ApiRequestIntervalManager
import jp.bravovel.wallet.core.util.LocationAddressHelper
import jp.bravovel.wallet.data.source.remote.api.model.LocationAddress
import jp.bravovel.wallet.enums.ReproEventName
import jp.bravovel.wallet.enums.SchemeType
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.presentation.availableshops.AvailableShopsContract
import jp.bravovel.wallet.presentation.availableshops.AvailableShopsPresenter
import jp.bravovel.wallet.ui.main.WalletMainActivity
import jp.bravovel.wallet.util.LogUtil
import jp.bravovel.wallet.util.ReproUtil
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.WalletWebInterface
import jp.bravovel.wallet.util.WebViewHelper
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.bravovel.wallet.view.WalletToolBar
import jp.bravovel.wallet.view.webview.WalletWebViewClient
import jp.bravovel.wallet.view.webview.WebViewClientContract
import jp.co.evvefen.smartplatform.bridge.CoreSupport

/**
 * This fragment is the View side of AvailableShopsContract. onResume and setUserVisibleHint are
 * both entry points, and setUserVisibleHint also calls onResume directly to build or refresh the
 * page when the tab becomes visible.
 */
class AvailableShopsFragment : Fragment(), AvailableShopsContract.View {

    /**
     * clientのインターフェース
     */
    private var client: WalletWebViewClient? = null

    /**
     * フォアグラウンドで位置情報を取得する際の誘導ポップアップ表示に利用
     */
    private var locationAddressPermissionDialog: AlertDialog? = null

    /**
     * 現在地取得処理時にパーミッションダイアログ表示を行ったか
     */
    private var shouldRedisplayLocationAddressRequestPermissionDialog: Boolean = false

    /**
     * 初回読み込みかどうか
     */
    private var firstLoad : Boolean = true

    /**
     * Assigned in onCreateView with this fragment as its view, so no presenter call may happen
     * before the view is created.
     */
    override lateinit var presenter: AvailableShopsContract.Presenter

    /**
     * Holds the last URL that started or finished loading. Below API 23 it stops the progress
     * overlay from showing again for the same URL. reloadWebView resets it to null so that a
     * reload shows the overlay again.
     */
    private var loadUrl : String? = null

    /**
     * インスタンスステートから復帰したか
     */
    private var isRestoreInstanceState = false

    /**
     * 現在のイベントURI
     */
    private var savedInstanceStateOnEventUrl: String? = null

    /**
     * Assigned only when an activity is attached in onCreateView; getLocationAddress reads it only
     * inside activity?.let.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * 復帰前に位置情報誘導ポップアップをチェックしたか
     */
    private var isShownLocationAddressPermissionDialogSavedInstanceState = false

    companion object {
        /**
         * 位置情報を取得(location)
         */
        private const val LOCATION_ADDRESS_URL = "aupay://availablestore/location"

        /**
         * 現在のイベントURLのインスタンスステート
         */
        private const val STATE_ON_EVENT_URL = "onEventUrl"

        /**
         * 位置情報パーミッション設定ダイアログの表示インスタンスステート
         */
        private const val STATE_IS_SHOW_LOCATION_ADDRESS_PERMISSION_DIALOG = "isShowLocationAddressPermissionDialog"

        /**
         * インスタンス生成
         * @return AvailableShopsFragment
         */
        fun newInstance(): AvailableShopsFragment {
            return AvailableShopsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        activity?.let {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
        }

        presenter = AvailableShopsPresenter(this)

        // A non-null bundle means the fragment was recreated. The saved location event is then
        // replayed from onPageFinished, after the page has loaded again, rather than from
        // onResume.
        isRestoreInstanceState = savedInstanceState != null

        return inflater.inflate(R.layout.fragment_available_shops, container, false)
    }

    override fun onDestroy() {
        // The client is released before super.onDestroy, while the fragment is still a valid
        // argument for it.
        client?.destroy(this)

        super.onDestroy()

        // A guidance dialog that is still showing is dismissed so that it does not stay on screen
        // after the fragment is gone.
        if (isShownLocationAddressPermissionDialog()) {
            locationAddressPermissionDialog?.dismiss()
        }
    }

    override fun onResume() {
        LogUtil.d("onResume: " + "(isResumed,userVisibleHint=(" + isResumed + " , " + userVisibleHint + ")")
        super.onResume()

        val layout = requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh)
        // Clears any refresh spinner left running when the fragment comes back to the foreground.
        layout?.isRefreshing = false

        // Once the page has been set up (firstLoad false or a client exists), coming back with GPS
        // off answers the page with the not-available location, so a page waiting for a location
        // is not left hanging.
        if ((!firstLoad || client != null) && !LocationAddressHelper.isGPSEnabled(context)) {
            processResultLocationAddressPermissionDenied()
        }

        if (lifecycle.shouldUpdate() && userVisibleHint) {
            ReproUtil.sendEventTracking(ReproEventName.SCREEN_VIEW_AVAILABLE_SHOP)
            // Creates the client and loads the start URL once; it runs again only if the client
            // was never created.
            if (firstLoad || client == null) {
                setWebView()
                firstLoad = false
            }
            // Only a fragment that was not recreated replays here. savedInstanceStateOnEventUrl
            // then holds only what onEvent stored and was not yet cleared, so a pending location
            // event is re-run on resume.
            if (!isRestoreInstanceState) {
                processRestoreInstanceState()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtil.d("setUserVisibleHint: " + "(isResumed,isVisibleToUser=(" + isResumed + " , " + isVisibleToUser + ")")
        // Only a resumed fragment that becomes visible is refreshed. Hiding the tab just restores
        // the host toolbar.
        if (isResumed && isVisibleToUser) {
            LogUtil.d("setUserVisibleHint: " + "(firstLoad,shouldUpdateAvailableShop()=(" + firstLoad + " , " + ApiRequestIntervalManager.shouldUpdateAvailableShop())
            // The first visible time configures the toolbar and runs onResume to build the
            // WebView. Later visits reload the page only when ApiRequestIntervalManager reports
            // that an update is due, and then rerun onResume.
            if (firstLoad) {
                setNavigationBar()
                onResume()
            } else if (ApiRequestIntervalManager.shouldUpdateAvailableShop()) {
                setNavigationBar()
                reloadWebView()
                onResume()
            }

            // The toolbar and pull-to-refresh follow the current URL: a null URL or one starting
            // with the map URL hides both, and any other URL shows them.
            updateVisibilityToolbar(shouldShowWalletToolbar(requireView().findViewById<WebView>(R.id.webViewShops)!!.url))
            requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh)!!.isEnabled = shouldShowWalletToolbar(
                requireView().findViewById<WebView>(
                    R.id.webViewShops
                )!!.url
            )
        } else if (!isVisibleToUser) {
            updateVisibilityToolbar(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Null and empty URLs are not written, so a restore reads back null in those cases.
        if (!savedInstanceStateOnEventUrl.isNullOrEmpty()) {
            outState.putString(STATE_ON_EVENT_URL, savedInstanceStateOnEventUrl)
        }

        // This flag makes updateLocationAddress show the guidance dialog again after recreation.
        if (isShownLocationAddressPermissionDialog()) {
            outState.putBoolean(STATE_IS_SHOW_LOCATION_ADDRESS_PERMISSION_DIALOG, true)
        }

        super.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        when (requestCode) {
            // 現在地情報取得パーミッション許可のコールバック
            LocationAddressHelper.REQUEST_PERMISSIONS -> {
                // ユーザーが権限許可ダイアログで「今後表示しない」を選択、またはフォアグラウンドでの位置情報取得が許可をしなかった場合は空の現在地を返却
                if (grantResults.isEmpty()) {
                    // An empty result array arrives when the permission request was interrupted,
                    // and it is handled as a denial.
                    processResultLocationAddressPermissionDenied()
                } else if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    activity?.let {
                        // Uses the value captured before the request in getLocationAddress or a
                        // fresh check. If either is true, the denial is final for this event.
                        // Otherwise the guidance dialog is shown and the saved event URL is kept,
                        // so the dialog can be offered again after recreation.
                        if (shouldRedisplayLocationAddressRequestPermissionDialog || LocationAddressHelper.shouldRedisplayPermissionDialog(it)) {
                            // 再表示しない場合及びダイアログを出さなくてもAndroid側で自動的に対応するもの
                            processResultLocationAddressPermissionDenied()
                            clearSavedInstanceStateOnEventUrl()
                        } else {
                            // 現在地取得パーミッション設定ダイアログ表示（フォアグラウンド表示時の権限許可サポートダイアログ）
                            showLocationAddressPermissionDialog()
                        }
                    }
                } else {
                    // All grants succeeded, so the location flow starts again through the
                    // presenter, now with permission in place.
                    presenter.locationAddress()
                    clearSavedInstanceStateOnEventUrl()
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            // Restores the values written in onSaveInstanceState. A missing key gives null and
            // false, which means no replay.
            savedInstanceStateOnEventUrl = savedInstanceState.getString(STATE_ON_EVENT_URL)
            isShownLocationAddressPermissionDialogSavedInstanceState =
                savedInstanceState.getBoolean(STATE_IS_SHOW_LOCATION_ADDRESS_PERMISSION_DIALOG, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("onActivityResult( " + requestCode + " " + resultCode + " " + data + " )")
        when (requestCode) {
            // 位置情報取得設定変更
            LocationAddressHelper.REQUEST_CHECK_SETTINGS -> {
                // Handles the result of the location-settings resolution started with
                // REQUEST_CHECK_SETTINGS; other request codes only reach super.
                processResultLocationAddressSettings(resultCode)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun clearSavedInstanceStateOnEventUrl() {
        if (savedInstanceStateOnEventUrl != null) {
            savedInstanceStateOnEventUrl = null
        }
    }

    override fun getLocationAddress() {
        // Needs both a context and an activity. If either is missing, nothing happens and the page
        // gets no callback for this request.
        context?.let { context ->
            activity?.let { activity ->
                if (LocationAddressHelper.checkPermissions(context)) {
                    // ユーザーの許可があるため位置情報を取得
                    LocationAddressHelper.startGettingLocationAddress(activity, fusedLocationClient) { latitude, longitude ->
                            this.presenter.resultLocationAddress(latitude, longitude)
                    }
                } else {
                    // 位置情報取得パーミッションダイアログを遷移済かどうかを判定
                    this.shouldRedisplayLocationAddressRequestPermissionDialog =
                        LocationAddressHelper.shouldRedisplayPermissionDialog(activity)

                    // ユーザーが位置情報取得権限を許可していないため権限許可をリクエスト
                    LocationAddressHelper.requestPermissions(this)
                }
            }
        }
    }

    override fun responseLocationAddress(json: String) {
        LogUtil.d("使えるお店_位置情報_返却: $json")
        // The JSON text is placed inside a single-quoted JavaScript string and run in the page
        // through the client.
        this.client?.loadJavaScript("javascript: callbackLocationAddress('$json');")
    }

    /**
     * ヘッダーとフッターを表示するかのチェック
     * @return Boolean
     */
    private fun shouldShowWalletToolbar(url: String?): Boolean {
        // Returns false for null or for a URL starting with available_shops_url_map, and true
        // otherwise. For example, the map URL plus a query string gives false, so the toolbar and
        // refresh are hidden.
        var isShow = false

        if (url != null && !url.startsWith(getString(R.string.available_shops_url_map))) {
            isShow = true
        }

        return isShow
    }

    /**
     * 位置情報取得
     */
    private fun updateLocationAddress() {
        // フォアグラウンドでの位置情報取得のパーミッション説明ダイアログがすでに表示されている場合は処理を実施しない
        if (isShownLocationAddressPermissionDialog()) {
            // A guidance dialog that is already open handles this request, so a second dialog is
            // not stacked on top of it.
            return
        }

        // 復帰前に位置情報誘導ポップアップをチェックしているかどうかを確認
        if (isShownLocationAddressPermissionDialogSavedInstanceState) {
            // 再度位置情報取得パーミッション誘導ダイアログ表示
            showLocationAddressPermissionDialog()
            // Returns without clearing the saved event URL, so the location event survives another
            // save and restore while the dialog is open.
            return
        } else {
            // Without a context nothing is sent, but the saved event URL is still cleared after
            // this block.
            context?.let { context ->
                if (LocationAddressHelper.checkPermissions(context)) {
                    // ユーザーの許可がされているため続けて位置情報を取得する
                    presenter.locationAddress()
                } else {
                    // ユーザーが位置情報取得権限を許可していないため空の位置情報を返却
                    processResultLocationAddressPermissionDenied()
                }
            }
        }

        // 保存済みのイベントURLをクリア
        clearSavedInstanceStateOnEventUrl()
    }

    /**
     * 現在地情報取得パーミッション設定ダイアログを表示
     */
    private fun showLocationAddressPermissionDialog() {
        // Nothing is shown without a context. The lambda given to the helper sends the
        // not-available location to the page.
        context?.let { context ->
            this.locationAddressPermissionDialog =
                LocationAddressHelper.createLocationAddressSettingDialog(context) {
                    processResultLocationAddressPermissionDenied()
                }
            // A tap outside the dialog does not close it, so the user must use the dialog's own
            // buttons.
            this.locationAddressPermissionDialog?.setCanceledOnTouchOutside(false)
            // Showing a dialog for a finishing activity would fail, so in that case the dialog is
            // created but not shown.
            if (activity != null && !activity!!.isFinishing) {
                locationAddressPermissionDialog?.show()
            }
        }
    }

    /**
     * 現在地取得処理時にパーミッションダイアログを表示中かどうか
     * @return Boolean
     */
    private fun isShownLocationAddressPermissionDialog(): Boolean {
        // True only while a dialog exists and is on screen. A dismissed dialog reference counts as
        // not shown.
        return locationAddressPermissionDialog != null && locationAddressPermissionDialog!!.isShowing
    }

    /**
     * 位置情報取得パーミッションが拒否された時のレスポンス（空文字を返却）
     *
     * @param json JSON文字列
     */
    private fun responseLocationAddressPermissionDenied(json: String) {
        LogUtil.d("使えるお店_位置情報_返却: $json")
        this.client?.loadJavaScript("javascript: callbackLocationAddress('$json');")
    }

    /**
     * 位置情報の取得許可を得られなかった場合の処理
     */
    private fun processResultLocationAddressPermissionDenied() {
        // Builds the not-available JSON from a fresh LocationAddress. Every denial path sends this
        // same payload to the page and then clears the pending event.
        val locationAddress = LocationAddress()
        responseLocationAddressPermissionDenied(locationAddress.toJsonFromNotAvailable())

        clearSavedInstanceStateOnEventUrl()
    }

    /**
     * 位置情報を各機器の設定をユーザーが変更したかにより処理を変える
     * @param resultCode 結果コード
     */
    private fun processResultLocationAddressSettings(resultCode: Int) {
        // RESULT_OK means the user changed the settings, so the request is retried. Any other code
        // calls the no-argument resultLocationAddress overload instead of passing coordinates.
        if (resultCode == Activity.RESULT_OK) {
            presenter.locationAddress()
        } else {
            presenter.resultLocationAddress()
        }
    }

    /**
     * 復旧時の位置情報取得処理
     */
    private fun processRestoreInstanceState() {
        // Only the location event is replayed; any other saved URL is ignored.
        savedInstanceStateOnEventUrl?.let {
            when (it) {
                LOCATION_ADDRESS_URL -> {
                    updateLocationAddress()
                }
                else -> {}
            }
        }
    }

    /**
     * URLからのLocation判定
     * @return Boolean
     */
    private fun isLocationAddress(url: String?): Boolean {
        return LOCATION_ADDRESS_URL == url
    }

    /**
     * WebViewのセットアップ
     */
    private fun setWebView() {
        // WebViewClientのセット
        setWebViewClient()

        // JavaScript呼び出しインターフェイスの設定
        setJavascriptInterface()

        // Loads the start page. Pull-to-refresh stays off until onEvent or setUserVisibleHint
        // finds a non-map URL.
        client?.load(getString(R.string.available_shops_url))
        requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh)!!.isEnabled = false
        // SWRefreshの色をauのブランドカラーに
        requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh)
            ?.setColorSchemeColors(WalletUtil.getColor(context, R.color.au_brand))

        // The spinner is stopped at once because the overlay in progress_layout shows loading
        // instead.
        requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh)?.setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh)?.isRefreshing = false
            // Very fast repeated pulls are ignored.
            if (CoreSupport.isFastDoubleClick()) {
                return@setOnRefreshListener
            }
            val progressLayout = requireView().findViewById<RelativeLayout>(R.id.progress_layout)
            // Reloads only when no overlay is present or the overlay is hidden (INVISIBLE or
            // GONE), so a page that is still loading is not reloaded.
            if (progressLayout == null || progressLayout.visibility != View.VISIBLE) {
                LogUtil.d("refreshListener")
                reloadWebView()
            }
        }
    }

    /**
     * WebViewClientのセットアップ
     */
    private fun setWebViewClient() {

        client = WalletWebViewClient(
            requireView().findViewById<WebView>(R.id.webViewShops)!!,
            object : WebViewClientContract {
                // Returning true means this code handled the URL and the WebView does not load it;
                // false lets the WebView navigate.
                override fun onEvent(webView: WebView?, url: String?): Boolean {
                    // Stores every event URL, including ones handled elsewhere. It is cleared only
                    // by the location paths, so this is the value onSaveInstanceState writes.
                    savedInstanceStateOnEventUrl = url
                    LogUtil.d("onEvent url= $url")
                    url?.let {
                        if (isLocationAddress(url)) {
                            // 位置情報を取得
                            presenter.locationAddress()
                            return true
                        }

                        // A URL with the OTOKU scheme opens PointUpStoreActivity in a new task and
                        // stops the WebView's current load.
                        if (url.startsWith(SchemeType.OTOKU.schemeUrl))  {
                            context?.let {
                                CoreDataManager.setIntentFlg(true)
                                val intent = PointUpStoreActivity.createIntent(it)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                this@AvailableShopsFragment.startActivity(intent)
                            }
                            webView?.stopLoading()
                            return true
                        }

                        // A URL not found in the helper's list is opened by
                        // WebViewBrowserTransHelper instead of this WebView.
                        if (!WebViewHelper.containShopNewWebViewDisableList(context, it)) {
                            WebViewBrowserTransHelper.moveWebView(activity, it)
                            return true
                        }

                        // A URL that stays in this WebView sets the toolbar and pull-to-refresh in
                        // the same way as shouldShowWalletToolbar.
                        updateVisibilityToolbar(shouldShowWalletToolbar(it))
                        requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh)!!.isEnabled = shouldShowWalletToolbar(it)
                    }
                    return false
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {
                    // Any load error shows the error overlay, which reloads the page when tapped.
                    setLayoutOnReceivedError()
                }

                override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                    LogUtil.d("onPageStarted url=" + url)
                    // The refresh layout is made invisible, not gone, so the layout keeps its size
                    // while the page loads.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh).invisible()
            // From API 23 the overlay is shown on every page start. Below that it is shown only
            // when the URL differs from loadUrl: for example, loadUrl "A" followed by another
            // start of "A" shows nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.visibility = View.VISIBLE
            } else {
                if (url != loadUrl) {
                    loadUrl = url
                    requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.visibility = View.VISIBLE
                }
            }
                }

                override fun onPageFinished(webView: WebView?, url: String?) {
                    LogUtil.d("onPageFinished url=" + url)

                    // Replays the saved location event only on the first finished page after
                    // recreation.
                    if (isRestoreInstanceState) {
                        savedInstanceStateOnEventUrl?.let {
                            when (it) {
                                LOCATION_ADDRESS_URL -> {
                                    updateLocationAddress()
                                }
                                else -> {}
                            }
                        }
                        // Reset so that later page loads do not replay the event again.
                        isRestoreInstanceState = false
                    }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.availableShopRefresh).visible()
                    requireView().findViewById<RelativeLayout>(R.id.progress_layout)?.visibility = View.GONE
                    loadUrl = url
                    // Records the load time, which shouldUpdateAvailableShop checks before
                    // setUserVisibleHint reloads the page.
                    ApiRequestIntervalManager.updateAvailableShopIntervalTime()
                }
            }
        )
        } // private fun setWebViewClient()

    /**
     * リロードボタンまたはwebViewのリロード
     */
    internal fun reloadWebView() {
        // Clearing loadUrl lets onPageStarted show the overlay on older APIs even though the
        // reload uses the same URL.
        loadUrl = null

        //webViewのリロード
        requireView().findViewById<WebView>(R.id.webViewShops)!!.reload()
    }

    /**
     * ナビゲーションバーの設定
     */
    fun setNavigationBar() {

                // Sets up the host activity's toolbar for this screen: menu icon on the left,
                // title in the center and reload icon on the right.
                val toolBar = activity?.findViewById<WalletToolBar>(R.id.toolbar)
                toolBar?.setDisplayLeftItemEnabled(true)
                toolBar?.setDisplayCenterItemEnabled(true)
                toolBar?.setDisplayRightItemEnabled(true)
                toolBar?.setLeftItemType(WalletToolBar.LeftItemType.GLOBAL_MENU_ICON)
                // With no DrawerLayout root the method returns here, so the drawer link, title and
                // reload item are left unset.
                val root = activity?.findViewById<DrawerLayout>(R.id.root) ?: return
                toolBar?.setWithDrawerLayout(root)
                toolBar?.setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
                toolBar?.setTitleText(getString(R.string.available_shops_title))
                toolBar?.setRightItemType(WalletToolBar.RightItemType.RELOAD_ICON)
                toolBar?.setOnReloadIconClickListener(object : WalletToolBar.OnReloadIconClickListener {
                    override fun onClick() {
                        if (CoreSupport.isFastDoubleClick()) {
                            return
                        }
                        val progressLayout = requireView().findViewById<RelativeLayout>(R.id.progress_layout)
                        // Reloads only when the overlay exists and is GONE. This is stricter than
                        // the pull-to-refresh check, which also accepts INVISIBLE or a missing
                        // overlay.
                        if (progressLayout != null && progressLayout.visibility == View.GONE) {
                            reloadWebView()
                        }
                    }
                })
        } // fun setNavigationBar()

    private fun updateVisibilityToolbar(isVisible: Boolean) {
        LogUtil.d("updateVisibilityToolbar isVisible_$isVisible")
        // Only a WalletMainActivity host can change the toolbar; any other host ignores the
        // request.
        val tabActivity = activity as? WalletMainActivity
        tabActivity?.updateToolBarVisibility(isVisible)
    }

    /**
     * WebViewを先頭までスクロール
     */
    fun scrollToTop() {

        val progressLayout = requireView().findViewById<RelativeLayout>(R.id.progress_layout)
        // No scroll while the loading overlay is visible, or while fast repeated taps are being
        // dropped.
        if (progressLayout.isVisible) {
            return
        }

        if (CoreSupport.isFastDoubleClick()) {
            return
        }
        // Animates the WebView's scrollY from its current value to 0 over 500 ms, for example from
        // 1200 down to the top.
        val scrollAnim = ObjectAnimator.ofInt(requireView().findViewById<WebView>(R.id.webViewShops), "scrollY", requireView().findViewById<WebView>(R.id.webViewShops)!!.scrollY, 0)
            .setDuration(500)
        scrollAnim.start()
    }

    /**
     * 受信エラー時のレイアウト
     */
    private fun setLayoutOnReceivedError() {
        // Makes the error overlay visible and clickable. A tap that is not a fast repeat reloads
        // the page and hides the overlay.
        val iErrorLayout = requireView().findViewById<FrameLayout>(R.id.internet_error_webview_layout)
        if (iErrorLayout != null) {
            iErrorLayout.visible()
            iErrorLayout.isClickable = true
            iErrorLayout.setOnClickListener {
                if (CoreSupport.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                reloadWebView()
                iErrorLayout.gone()
            }
        }
    }

    /**
     * Javascriptインターフェイスセットアップ
     */
    private fun setJavascriptInterface() {
        // When the page reports isShow as true, closeStoreList is run in the page. This callback
        // is passed to the WalletWebInterface object registered below under the name
        // AnalyticsWebInterface, which is skipped when there is no context.
        val shopCallback = object: WalletWebInterface.ShopCallback {
            /**
             * 使えるお店画面を閉じる
             * @params isShow boolean
             */
            override fun getShowStoreState(isShow: Boolean) {
                if (isShow) {
                    LogUtil.d("getShowStoreState isShow_$isShow")
                    client?.loadJavaScript("javascript:closeStoreList();")
                }
            }
        }
        // JSインターフェースの設定
        context?.let { context ->
            requireView().findViewById<WebView>(R.id.webViewShops)!!.addJavascriptInterface(
                WalletWebInterface(context, shopCallback),
                "AnalyticsWebInterface"
            )
        }
    }
}
