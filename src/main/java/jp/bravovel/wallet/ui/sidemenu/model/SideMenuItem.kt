package jp.bravovel.wallet.ui.sidemenu.model

import android.content.Context
import com.socdm.d.adgeneration.ADG

/**
 * サイドメニューの項目リスト
 *
 * @property id 指定しないときは-1
 * @property layoutId 各SideMenuViewHolderにバインドするときに使う
 * @property text 標準の項目など、textのみ渡せばいいものはこちら
 * @property action clickListenerをラムダ式で渡す
 */
open class SideMenuItem(
        open val id: Int = -1,
        open val layoutId: Int,
        open val text: String? = null,
        open val imageUrl: String? = null,
        open val subtext: String? = null,
        // 未読数とかtodoとか、数字で渡すパターンがあるもの
        open val badgeNum: Int? = null,
        open val action: ((Context) -> Unit)? = null,
        open val adg: ADG? = null
) {
    /**
     * アクション実行判定用
     * @return Boolean actionがあって実行したかどうかを返す
     */
    fun tapAction(context: Context): Boolean {
        // An exception thrown by action propagates rather than returning false.
        var isExecuted = false
        // A set action returns Unit, which is non-null, so also always runs; a null action skips
        // both and the result stays false.
        action?.invoke(
                context
        )?.also {
            isExecuted = true
        }
        return isExecuted
    }
}
