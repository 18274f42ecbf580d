/*
 * A DrawerLayout with no added behaviour. The JvmOverloads constructor lets layouts inflate it
 * from XML.
 */
package jp.bravovel.wallet.ui.main

import android.content.Context
import android.util.AttributeSet

import androidx.drawerlayout.widget.DrawerLayout

class SwipeLockableDrawerLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): DrawerLayout(context, attrs, defStyleAttr) {
}
