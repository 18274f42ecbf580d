package jp.bravovel.wallet.ui.sidemenu.model

import android.content.Context
import com.socdm.d.adgeneration.ADG
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType

/**
 * 広告(ADG)を表示する項目
 */
data class SideMenuItemAdg(
        override val id: Int = -1,
        override val text: String? = null,
        override val imageUrl: String? = null,
        override val subtext: String? = null,
        override val badgeNum: Int? = null,
        override val action: ((Context) -> Unit)? = null,
        override val adg: ADG? = null
) : SideMenuItem(
        id,
        ItemViewType.ADG.layoutId,
        text,
        imageUrl,
        subtext,
        badgeNum,
        action,
        adg
)
