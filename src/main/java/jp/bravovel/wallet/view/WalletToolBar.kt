/*
 * A custom toolbar that replaces the Toolbar's own content with an inflated layout split into
 * left, center and right areas. Each area shows at most one item: the set*ItemType methods first
 * hide every item in that area and then reveal the chosen one. The setDisplay*ItemEnabled methods
 * show or hide a whole area. Taps on the inflated children all reach onClick, which forwards them
 * to whichever caller listener is stored for that view. Once setWithDrawerLayout attaches a
 * DrawerLayout, the menu icon toggles the start drawer, and a drawer listener swaps the icon image
 * and refreshes a badge. The badge shows the new-info count from the database plus the shared
 * galaxyNotificationCount, capped at 99.
 */
package jp.bravovel.wallet.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.sybedor.synapse.kddi.android.library.SynapseAnalytics

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.InfoDao
import jp.bravovel.wallet.util.FirebaseAnalyticsHelper
import jp.bravovel.wallet.util.WalletLogger

import kotlin.math.min

/**
 * 独自ツールバーView
 *
 */
class WalletToolBar : Toolbar, View.OnClickListener {
    /**
     * Each listener field stays null until its setter is called, and a tap on the matching view is
     * ignored while it is null.
     */
    private var onReloadIconClickListener: OnReloadIconClickListener? = null
    private var onCloseIconClickListener: OnCloseIconClickListener? = null
    private var onSkipTextClickListener: OnSkipTextClickListener? = null
    private var onDeleteButtonClickListener: OnDeleteButtonClickListener? = null
    private var onBackCloseArrowIconClickListener: OnBackCloseArrowIconClickListener? = null
    private var onBackCloseIconClickListener: OnBackCloseIconClickListener? = null
    private var onBackCloseTextClickListener: OnBackCloseTextClickListener? = null
    private var onMenuIconClickListener: OnMenuIconClickListener? = null
    private var onDrawerLayoutCloseListener: OnDrawerLayoutCloseListener? = null
    /**
     * Stays null until setWithDrawerLayout is called; while null, menu icon taps do nothing and
     * the icon image is not synced with any drawer state.
     */
    private var drawerLayout: DrawerLayout? = null

    /**
     * Both secondary constructors delegate with defStyleAttr 0, so init runs exactly once
     * whichever constructor is used.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    /**
     * Order matters here: the layout must be inflated and added before the hide and set helpers
     * run, because they look views up by id and assign them to non-null types, which would throw
     * if a view were not found.
     */
    private fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // NoNPE
        context ?: return

        // Clears any children Toolbar added itself, so the inflated layout is the only content.
        removeAllViews()

        val inflater = LayoutInflater.from(context)
        // Inflated with a null parent, so the root's layout params from XML are not applied;
        // addView then gives it default toolbar params.
        val view = inflater.inflate(R.layout.view_wallet_toolbar_layout, null)
        addView(view)

        // An empty title keeps Toolbar's built-in title from drawing next to the custom center
        // items.
        title = ""

        // 左側表示初期化
        hideLeftItems()
        view.findViewById<ImageView>(R.id.globalMenuIcon).setOnClickListener(this)
        view.findViewById<Button>(R.id.deleteButton).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.backCloseArrowIcon).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.backCloseIcon).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.backCloseTextLayout).setOnClickListener(this)
        // Default label for the back-close text item; callers can replace it through
        // setBackCloseText.
        setBackCloseText(context.getString(R.string.action_bar_top))

        // 中央表示初期化
        hideCenterItems()

        // 右側表示初期化
        hideRightItems()
        view.findViewById<ImageView>(R.id.closeIcon).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.reloadIcon).setOnClickListener(this)
        view.findViewById<TextView>(R.id.skipText).setOnClickListener(this)

        // 有効設定
        setDisplayLeftItemEnabled(true)
        setDisplayCenterItemEnabled(true)
        // The right area starts disabled, so a later setRightItemType alone shows nothing until
        // setDisplayRightItemEnabled(true) is also called.
        setDisplayRightItemEnabled(false)

        // 左側・中央表示タイプ
        setLeftItemType(LeftItemType.GLOBAL_MENU_ICON)
        // drawerLayout is still null at this point, so the menu branch only shows the icon with
        // its layout image and reads the badge count from the database during construction.
        setCenterItemType(CenterItemType.TITLE_LOGO_IMAGE)
    }

    /**
     * Dispatches by view id; a null view or an id not listed here falls through with no effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.globalMenuIcon -> {
                drawerLayout?.let {
                    // Acts as a toggle. Closing calls no listener and logs nothing. Opening calls
                    // the menu listener before openDrawer, then sends the side-menu screen events
                    // to the analytics helpers.
                    if (it.isDrawerOpen(Gravity.START)) {
                        it.closeDrawer(Gravity.START)
                    } else {
                        onMenuIconClickListener?.onClick()
                        it.openDrawer(Gravity.START)
                        SynapseAnalytics.trackSideMenuOpenedEvent(v.context)
                        WalletLogger.sendGaCxaDispLog(GaFbConstants.Screen.SIDE_MENU.screenName)
                        FirebaseAnalyticsHelper.logScreenEvent(GaFbConstants.Screen.SIDE_MENU.screenName);
                    }
                }
            }
            R.id.deleteButton -> {
                onDeleteButtonClickListener?.onClick()
            }
            R.id.backCloseArrowIcon -> {
                onBackCloseArrowIconClickListener?.onClick()
            }
            R.id.backCloseIcon -> {
                onBackCloseIconClickListener?.onClick()
            }
            R.id.backCloseTextLayout -> {
                onBackCloseTextClickListener?.onClick()
            }
            R.id.reloadIcon -> {
                onReloadIconClickListener?.onClick()
            }
            R.id.closeIcon -> {
                onCloseIconClickListener?.onClick()
            }
            R.id.skipText -> {
                onSkipTextClickListener?.onClick()
            }
        }
    }

    /** リロードアイコンクリックイベント */
    fun setOnReloadIconClickListener(listener: OnReloadIconClickListener?) {
        onReloadIconClickListener = listener
    }

    /** クローズアイコンクリックイベント */
    fun setOnCloseIconClickListener(listener: OnCloseIconClickListener?) {
        onCloseIconClickListener = listener
    }

    /** スキップテキストクリックイベント */
    fun setOnSkipTextClickListener(listener: OnSkipTextClickListener?) {
        onSkipTextClickListener = listener
    }

    /** 削除クリックイベント */
    fun setOnDeleteButtonClickListener(listener: OnDeleteButtonClickListener?) {
        onDeleteButtonClickListener = listener
    }

    /** BackCloseアイコンクリックイベント */
    fun setOnBackCloseArrowIconClickListener(listener: OnBackCloseArrowIconClickListener?) {
        onBackCloseArrowIconClickListener = listener
    }

    /** BackCloseアイコンクリックイベント */
    fun setOnBackCloseIconClickListener(listener: OnBackCloseIconClickListener?) {
        onBackCloseIconClickListener = listener
    }

    /** BackCloseテキストクリックイベント */
    fun setOnBackCloseTextClickListener(listener: OnBackCloseTextClickListener?) {
        onBackCloseTextClickListener = listener
    }

    /** メニューアイコンクリックイベント */
    fun setOnMenuIconClickListener(listener: OnMenuIconClickListener?) {
        onMenuIconClickListener = listener
    }

    /** メニュー画面終了イベント */
    fun setOnDrawerLayoutCloseListener(listener: OnDrawerLayoutCloseListener?) {
        onDrawerLayoutCloseListener = listener
    }

    /** 右側の表示有効フラグ */
    fun setDisplayRightItemEnabled(isVisible: Boolean) {
        // Hides the whole right container as INVISIBLE, so its space is kept, and makes it
        // non-clickable; the item chosen inside it is left untouched and reappears when
        // re-enabled.
        setViewVisibility(findViewById(R.id.rightItemLayout), isVisible)
    }

    /** 右側表示を隠す */
    private fun hideRightItems() {
        findViewById<ImageView>(R.id.reloadIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.closeIcon).visibility = View.GONE
        findViewById<TextView>(R.id.skipText).visibility = View.GONE
    }

    /** 右側の表示タイプ */
    fun setRightItemType(itemType: RightItemType) {
        // Hiding everything first guarantees that at most one right item is visible after a type
        // change.
        hideRightItems()
        when (itemType) {
            RightItemType.RELOAD_ICON -> {
                findViewById<ImageView>(R.id.reloadIcon).visibility = View.VISIBLE
            }
            RightItemType.CLOSE_ICON -> {
                findViewById<ImageView>(R.id.closeIcon).visibility = View.VISIBLE
            }
            RightItemType.SKIP_TEXT -> {
                findViewById<TextView>(R.id.skipText).visibility = View.VISIBLE
            }
        }
    }

    /** 左側の表示有効フラグ */
    fun setDisplayLeftItemEnabled(isVisible: Boolean) {
        setViewVisibility(findViewById(R.id.leftItemLayout), isVisible)
    }

    /** 左側表示を隠す */
    private fun hideLeftItems() {
        findViewById<RelativeLayout>(R.id.globalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(R.id.globalMenuIcon).visibility = View.GONE
        findViewById<TextView>(R.id.globalMenuIconBadge).visibility = View.GONE
        findViewById<Button>(R.id.deleteButton).visibility = View.GONE
        findViewById<LinearLayout>(R.id.backCloseArrowIcon).visibility = View.GONE
        findViewById<LinearLayout>(R.id.backCloseIcon).visibility = View.GONE
        findViewById<LinearLayout>(R.id.backCloseTextLayout).visibility = View.GONE
    }

    /** 左側の表示タイプ */
    fun setLeftItemType(itemType: LeftItemType) {
        // Same hide-then-show rule as the right side, so switching from GLOBAL_MENU_ICON to
        // another type also hides the menu layout and its badge.
        hideLeftItems()
        when (itemType) {
            LeftItemType.GLOBAL_MENU_ICON -> {
                val globalMenu = findViewById<RelativeLayout>(R.id.globalMenuLayout)
                globalMenu.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.globalMenuIcon).visibility = View.VISIBLE
                // The badge is recounted every time the menu type is chosen, which means a
                // database read on each call.
                updateBadgeToHamburger()
                // The icon image is matched to the drawer's current open state only when a drawer
                // is attached; otherwise it keeps whatever image it last had.
                drawerLayout?.let {
                    if (it.isDrawerOpen(Gravity.START)) {
                        findViewById<ImageView>(R.id.globalMenuIcon)
                            .setImageResource(R.drawable.hamburger_close_button)
                    } else {
                        findViewById<ImageView>(R.id.globalMenuIcon)
                            .setImageResource(R.drawable.hamburger_button)
                    }
                }

            }
            LeftItemType.DELETE_BUTTON -> {
                findViewById<Button>(R.id.deleteButton).visibility = View.VISIBLE
            }
            LeftItemType.CLOSE_BACK_ARROW_ICON -> {
                findViewById<LinearLayout>(R.id.backCloseArrowIcon).visibility = View.VISIBLE
            }
            LeftItemType.CLOSE_BACK_ICON -> {
                findViewById<LinearLayout>(R.id.backCloseIcon).visibility = View.VISIBLE
            }
            LeftItemType.CLOSE_BACK_TEXT -> {
                findViewById<LinearLayout>(R.id.backCloseTextLayout).visibility = View.VISIBLE
            }
        }
    }

    /** ドロワーレイアウトの設定 */
    fun setWithDrawerLayout(drawerLayout: DrawerLayout) {
        // Registers a new drawer listener on every call, which keeps the icon image and the badge
        // in step with the drawer's open and close events.
        this.drawerLayout = drawerLayout
        drawerLayout.addDrawerListener(createDrawerListener())
    }

    /** メニューアイコンのバッジ件数更新（最大99） */
    fun updateBadgeToHamburger() {
        // The count is rebuilt from scratch on each call. For example, 80 new infos plus
        // galaxyNotificationCount 30 gives 110, which is shown as "99". A total of 0 or below
        // hides the badge.
        val infoDao = InfoDao(DbManager(context))
        val infoCount = infoDao.newInfoCount
        val totalCount = infoCount + galaxyNotificationCount
        if (totalCount > 0) {
            globalMenuIconBadge.text = min(99, totalCount).toString()
            globalMenuIconBadge.visibility = View.VISIBLE
        } else {
            globalMenuIconBadge.visibility = View.GONE
        }
    }

    /**
     * Looks the view up on every access instead of caching it.
     */
    private val globalMenuIconBadge: TextView
        get() = findViewById(R.id.globalMenuIconBadge)

    private fun createDrawerListener(): DrawerLayout.DrawerListener {
        return object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            /**
             * The badge is hidden while the drawer is open, even when the counts are nonzero.
             */
            override fun onDrawerOpened(drawerView: View) {
                this@WalletToolBar.findViewById<ImageView>(R.id.globalMenuIcon)
                    .setImageResource(R.drawable.hamburger_close_button)
                globalMenuIconBadge.visibility = View.GONE
            }

            /**
             * Restores the menu image, recounts the badge, and only then notifies the close
             * listener, so the listener sees the refreshed badge.
             */
            override fun onDrawerClosed(drawerView: View) {
                this@WalletToolBar.findViewById<ImageView>(R.id.globalMenuIcon)
                    .setImageResource(R.drawable.hamburger_button)
                updateBadgeToHamburger()
                onDrawerLayoutCloseListener?.onClose()
            }

            override fun onDrawerStateChanged(newState: Int) {}
        }
    }

    /** 中央の表示有効フラグ */
    fun setDisplayCenterItemEnabled(isVisible: Boolean) {
        // Same container rule as the other areas: INVISIBLE with clicks disabled, with the
        // selected center item kept.
        setViewVisibility(findViewById(R.id.centerItemLayout), isVisible)
    }

    /** 中央表示を隠す */
    private fun hideCenterItems() {
        findViewById<TextView>(R.id.titleText).visibility = View.GONE
        findViewById<ImageView>(R.id.titleLogoImage).visibility = View.GONE
    }

    /** 中央の表示タイプ */
    fun setCenterItemType(itemType: CenterItemType) {
        // Hide-then-show again, so exactly one of the title text or the logo is visible.
        hideCenterItems()
        when (itemType) {
            CenterItemType.TITLE_TEXT -> {
                findViewById<TextView>(R.id.titleText).visibility = View.VISIBLE
            }
            CenterItemType.TITLE_LOGO_IMAGE -> {
                findViewById<ImageView>(R.id.titleLogoImage).visibility = View.VISIBLE
            }
        }
    }

    /** 表示_非表示設定 */
    private fun setViewVisibility(target: View, isVisible: Boolean, defInvisibility: Int = View.INVISIBLE) {
        if (isVisible) {
            target.visibility = View.VISIBLE
            target.isClickable = true
        } else {
            target.visibility = defInvisibility
            target.isClickable = false
        }
    }

    /** 画面タイトル */
    fun setTitleText(text: String?) {
        // Only changes the text. The title is visible only after setCenterItemType(TITLE_TEXT).
        findViewById<TextView>(R.id.titleText).text = text
    }

    /** 戻る画面終了テキスト */
    fun setBackCloseText(text: String) {
        // The text shows only while the left type is CLOSE_BACK_TEXT.
        findViewById<TextView>(R.id.backCloseText).text = text
    }

    /** 左側の表示タイプ */
    enum class LeftItemType {
        GLOBAL_MENU_ICON,
        DELETE_BUTTON,
        CLOSE_BACK_ARROW_ICON,
        CLOSE_BACK_ICON,
        CLOSE_BACK_TEXT
    }

    /** 中央の表示タイプ */
    enum class CenterItemType {
        TITLE_TEXT,
        TITLE_LOGO_IMAGE
    }

    /** 右側の表示タイプ */
    enum class RightItemType {
        RELOAD_ICON,
        CLOSE_ICON,
        SKIP_TEXT
    }

    // ******************
    // * Interface 系
    // ******************
    /** リロードアイコンクリックイベント */
    interface OnReloadIconClickListener {
        fun onClick()
    }

    /** クローズアイコンクリックイベント */
    fun interface OnCloseIconClickListener {
        fun onClick()
    }

    /** 削除ボタンクリックイベント */
    interface OnDeleteButtonClickListener {
        fun onClick()
    }

    /** 画面終了アイコンクリックイベント */
    interface OnBackCloseArrowIconClickListener {
        fun onClick()
    }

    /** 画面終了アイコンクリックイベント */
    interface OnBackCloseIconClickListener {
        fun onClick()
    }

    /** 画面終了テキストクリックイベント */
    interface OnBackCloseTextClickListener {
        fun onClick()
    }

    /** スキップテキストクリックイベント */
    interface OnSkipTextClickListener {
        fun onClick()
    }

    /** メニューアイコンクリックイベント */
    interface OnMenuIconClickListener {
        fun onClick()
    }

    /** メニュー画面終了イベント */
    interface OnDrawerLayoutCloseListener {
        fun onClose()
    }

    companion object {
        /**
         * Shared by every toolbar instance and read only inside updateBadgeToHamburger, so a
         * change appears only on the next badge refresh, for example when the drawer closes or the
         * menu type is set again.
         */
        var galaxyNotificationCount: Int = 0
    }
}
