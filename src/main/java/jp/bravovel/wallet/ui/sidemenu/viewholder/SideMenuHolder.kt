/*
 * Base class for side-menu RecyclerView holders; each subclass fills its own views from a
 * SideMenuItem in setLayout.
 */
package jp.bravovel.wallet.ui.sidemenu.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem

abstract class SideMenuHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun setLayout(item: SideMenuItem)
}
