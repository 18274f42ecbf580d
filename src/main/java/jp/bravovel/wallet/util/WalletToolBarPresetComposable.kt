/*
 * Applies fixed layouts to a WalletToolBar passed in by the caller. Each method switches the left,
 * center and right slots on or off and, for the slots it enables, chooses an item type and
 * attaches the caller's title, listener or DrawerLayout. The object holds no state of its own, so
 * a preset changes only the toolbar it is given. A preset calls no setter beyond those in its own
 * body; for example, setActionBarClose never sets a center type.
 */
package jp.bravovel.wallet.util

import androidx.drawerlayout.widget.DrawerLayout
import jp.bravovel.wallet.view.WalletToolBar

object WalletToolBarPresetComposable {
    /**
     * 中央アイテムのみ表示（左右アイテムは非表示）
     * @param toolbar 呼び出し元からの {WalletToolBar} 実態
     */
    fun setActionBar(toolbar: WalletToolBar) {
        // Only the center slot is switched on and both sides are off. No center type, title or
        // listener is set here.
        toolbar.run {
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(false)
        }
    }

    /**
     * ＜ボタン＋タイトル（テキストタイプ、タイトルパラメータにより制御）＋「✕」ボタン（右配置）
     * タイトルパラメータを受け付ける。
     * @param toolbar   呼び出し元からの {WalletToolBar} 実態
     * @param title　 アクションバのタイトル文言
     * @param onCloseIconClickListener 卓標 { WalletToolBar.OnCloseIconClickListener } 押下処理
     */
    fun setActionBarCloseAndTitle(
        toolbar: WalletToolBar,
        title: String,
        onCloseIconClickListener: WalletToolBar.OnCloseIconClickListener
    ) {
        toolbar.run {
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            // The center slot is set to TITLE_TEXT before the caller's title is applied. The right
            // slot is set to CLOSE_ICON before the close listener is attached.
            setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            setTitleText(title)
            setDisplayRightItemEnabled(true)
            setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            setOnCloseIconClickListener(onCloseIconClickListener)
        }
    }

    /**
     * 「＜」ボタン＋タイトル＋「✕」ボタン（右配置）
     * タイトルパラメータを受け付けない。
     * @param toolbar  呼び出し元からの {WalletToolBar} 実態
     * @param onCloseIconClickListener 卓標 { WalletToolBar.OnCloseIconClickListener } 押下処理
     */
    fun setActionBarClose(
        toolbar: WalletToolBar,
        onCloseIconClickListener: WalletToolBar.OnCloseIconClickListener
    ) {
        // Unlike setActionBarCloseAndTitle, this preset calls neither setCenterItemType nor
        // setTitleText. The center slot is enabled without a type or text chosen here.
        toolbar.run {
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(true)
            setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            setOnCloseIconClickListener(onCloseIconClickListener)
        }
    }

    /**
     * ＜ボタン＋Webview用タイトル＋「✕」ボタン（右配置）
     * タイトルパラメータを受け付ける。
     * @param toolbar  呼び出し元からの {WalletToolBar} 実態
     * @param title　 アクションバのタイトル文言
     * @param onCloseIconClickListener 「×」ボタン { WalletToolBar.OnCloseIconClickListener } 押下処理
     */
    fun setActionBarWebView(
        toolbar: WalletToolBar,
        title: String,
        onCloseIconClickListener: WalletToolBar.OnCloseIconClickListener
    ) {
        // Makes the same calls in the same order as setActionBarCloseAndTitle. The two presets are
        // separate copies, so changing one leaves the other as it is.
        toolbar.run {
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            setTitleText(title)
            setDisplayRightItemEnabled(true)
            setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            setOnCloseIconClickListener(onCloseIconClickListener)
        }
    }

    /**
     * ＜ボタン＋タイトル＋「スキップ」ボタン（右配置）
     * タイトルパラメータを受け付けない。
     * @param toolbar  呼び出し元からの {WalletToolBar} 実態
     * @param onSkipTextClickListener スキップ処理 { WalletToolBar.OnSkipTextClickListener } 処理
     */
    fun setActionBarSkip(
        toolbar: WalletToolBar,
        onSkipTextClickListener: WalletToolBar.OnSkipTextClickListener
    ) {
        // The right slot uses SKIP_TEXT in place of the close icon, and the skip listener is the
        // only callback attached. As in setActionBarClose, no center type or title is chosen.
        toolbar.run {
            setDisplayLeftItemEnabled(false)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(true)
            setRightItemType(WalletToolBar.RightItemType.SKIP_TEXT)
            setOnSkipTextClickListener(onSkipTextClickListener)
        }
    }

    /**
     * 「＜」ボタン＋タイトル（テキストタイプ、タイトルパラメータにより制御）＋「削除」ボタン（左配置：押下処理）
     * ＜ボタン押下処理は通常のナビゲーション通りとする。
     * @param toolbar  呼び出し元からの {WalletToolBar} 実態
     * @param onDeleteButtonClickListener  左配置削除ボタン { WalletToolBar.OnDeleteButtonClickListener } 押下処理
     */
    fun setActionBarInput(
        toolbar: WalletToolBar,
        onDeleteButtonClickListener: WalletToolBar.OnDeleteButtonClickListener? = null
    ) {
        // The left slot shows the delete button and the right slot is off. The listener defaults
        // to null and is passed unchanged to setOnDeleteButtonClickListener, so calling with only
        // the toolbar hands over null.
        toolbar.run {
            setDisplayLeftItemEnabled(true)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(false)
            setLeftItemType(WalletToolBar.LeftItemType.DELETE_BUTTON)
            setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            setOnDeleteButtonClickListener(onDeleteButtonClickListener)
        }
    }

    /**
     * 「＜(✕)」ボタン＋タイトル＋「✕」ボタン（右配置）
     * ＜ボタン押下処理は通常のナビゲーション通りとする。
     * @param toolbar  呼び出し元からの {WalletToolBar} 実態
     * @param onBackCloseArrowIconClickListener 戻るボタン { WalletToolBar.OnBackCloseArrowIconClickListener } 押下処理
     * @param onCloseIconClickListener 卓標 { WalletToolBar.OnCloseIconClickListener } 押下処理
     */
    fun setActionBarBackClose(
        toolbar: WalletToolBar,
        onBackCloseArrowIconClickListener: WalletToolBar.OnBackCloseArrowIconClickListener,
        onCloseIconClickListener: WalletToolBar.OnCloseIconClickListener
    ) {
        // Both side slots are enabled, each with its own callback. The left CLOSE_BACK_ARROW_ICON
        // gets the back-close listener and the right CLOSE_ICON gets the close listener. The
        // center type is not set.
        toolbar.run {
            setDisplayLeftItemEnabled(true)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(true)
            setLeftItemType(WalletToolBar.LeftItemType.CLOSE_BACK_ARROW_ICON)
            setOnBackCloseArrowIconClickListener(onBackCloseArrowIconClickListener)
            setRightItemType(WalletToolBar.RightItemType.CLOSE_ICON)
            setOnCloseIconClickListener(onCloseIconClickListener)
        }
    }

    /**
     * 「スレッドハンバーガーボタン(アコーディオンメニュー)」＋「タイトル」＋「リロードボタン」
     * @param toolbar  呼び出し元からの {WalletToolBar} 実態
     * @param drawerLayout アコーディオンメニュー { DrawerLayout } 実態
     * @param title アクションバのタイトル文言
     * @param reloadIconClickListener リロードボタン { WalletToolBar.OnReloadIconClickListener } 処理
     */
    fun setActionBarMenuTitleReload(
        toolbar: WalletToolBar,
        drawerLayout: DrawerLayout,
        title: String,
        reloadIconClickListener: WalletToolBar.OnReloadIconClickListener
    ) {
        // All three slots are enabled: GLOBAL_MENU_ICON on the left, TITLE_TEXT in the center and
        // RELOAD_ICON on the right. The DrawerLayout is handed over last through
        // setWithDrawerLayout, after the types, listener and title are set.
        toolbar.run {
            setDisplayLeftItemEnabled(true)
            setDisplayCenterItemEnabled(true)
            setDisplayRightItemEnabled(true)
            setRightItemType(WalletToolBar.RightItemType.RELOAD_ICON)
            setCenterItemType(WalletToolBar.CenterItemType.TITLE_TEXT)
            setLeftItemType(WalletToolBar.LeftItemType.GLOBAL_MENU_ICON)
            setOnReloadIconClickListener(reloadIconClickListener)
            setTitleText(title)
            setWithDrawerLayout(drawerLayout)
        }
    }
}
