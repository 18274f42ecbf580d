/*
 * Backs the side menu RecyclerView with the mutable list items. Each item's layoutId is matched to
 * an ItemViewType, whose rawValue is the view type; that same enum entry inflates the layout and
 * builds the holder. diffUpdate replaces the list and lets DiffUtil send only the changed
 * positions to the RecyclerView. Its rules give ADG entries special treatment and pick out the
 * notice and au PAY balance rows by their displayed text. The optional click listener receives the
 * adapter, the clicked view, and the position and item from the last bind.
 */
package jp.bravovel.wallet.ui.sidemenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.db.DbManager
import jp.bravovel.wallet.db.dao.InfoDao
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemAdgType
import jp.bravovel.wallet.ui.sidemenu.enum_.ItemViewType
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItem
import jp.bravovel.wallet.ui.sidemenu.model.SideMenuItemNotice
import jp.bravovel.wallet.ui.sidemenu.viewholder.SideMenuHolder

class SideMenuAdapter(val context: Context) : RecyclerView.Adapter<SideMenuHolder>() {

    /**
     * The primary constructor has already run the items initializer, so the list exists before
     * addAll copies the given items into it.
     */
    constructor(context: Context, myDataSet: List<SideMenuItem>) : this(context) {
        items.addAll(myDataSet)
    }

    private val inflater: LayoutInflater = context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE
    ) as LayoutInflater

    // RecycleViewに表示する要素としてArrayList<SideMenuItem>を保持
    val items = arrayListOf<SideMenuItem>()

    interface OnItemClickListener {
        fun onItemClick(adapter: SideMenuAdapter, view: View, position: Int, item: SideMenuItem)
    }

    /**
     * While this is null, taps on rows do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * 必要なView（アイテム）をレイアウトファイルからインフレート(生成)して、BindViewHolderに渡す。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SideMenuHolder {
        // This throws NoSuchElementException if no enum entry has this rawValue; getItemViewType
        // only returns rawValues of existing entries.
        val vt = ItemViewType.values().first { it.rawValue == viewType }
        // With a null root, the layout's root LayoutParams from XML are not applied, and
        // RecyclerView gives the row default parameters.
        val view = inflater.inflate(vt.layoutId, null)
        return vt.getHolder(view)
    }

    /**
     * ViewHolderとデータの結びつけを行う。
     */
    override fun onBindViewHolder(holder: SideMenuHolder, position: Int) {
        val item = items[position]
        holder.itemView.tag = holder
        holder.setLayout(item)

        // The lambda captures the position and item from this bind, so a row moved without being
        // rebound reports its old values.
        holder.itemView.setOnClickListener {
            // クリックイベントメソッドの呼び出し
            listener?.onItemClick(this, it, position, item)
        }
    }

    /**
     * The first enum entry whose layoutId matches wins. An item whose layoutId matches no entry
     * makes this throw.
     */
    override fun getItemViewType(position: Int) = ItemViewType.values().first {
        it.layoutId == items[position].layoutId
    }.rawValue

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * ADG枠のアイテムを返す。無い場合はnull
     */
    fun getAdgItems(): SideMenuItem? {
        // When several items carry the ADG id, only the first in list order is returned; if none
        // do, the result is null.
        val adgItems = items.filter {
            it.id == ItemAdgType.ADG.menuId
        }
        return if (adgItems.isNotEmpty()) {
            adgItems.first()
        } else {
            null
        }
    }

    fun diffUpdate(newItems: List<SideMenuItem>) {
        // These localized labels identify the notice row and the au PAY balance row by their
        // displayed text, not by id.
        val name = context.getString(R.string.sidemenu_common_notification)
        val chargeAuPaybalance = context.getString(R.string.sidemenu_credit_charge_au_pay_balance)
        // A new list holding the same item objects, so the old state stays fixed once items is
        // cleared below.
        val oldItems: List<SideMenuItem> = items.map { it }
        val diffResult: DiffUtil.DiffResult =
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {

                // 旧リストのサイズを設定
                override fun getOldListSize(): Int {
                    return oldItems.size
                }

                // 新リストのサイズを設定
                override fun getNewListSize(): Int {
                    return newItems.size
                }

                /**
                 * 2つのItemが同じものかどうかをチェックします
                 * ADGの場合は常に表示させるため異なるものとして扱う
                 * Itemが同じ = 2つのオブジェクトの中身のidが常に一致していることを期待
                 */
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    // ADG対応（ADGのobjectが同じ場合は内容が変わったかどうかで判断する）
                    if (oldItems[oldItemPosition].adg != null && newItems[newItemPosition].adg != null
                        && oldItems[oldItemPosition].adg == newItems[newItemPosition].adg
                    ) {
                        // Both adg values are non-null and equal, so the rows count as the same
                        // row and areContentsTheSame decides whether to rebind.
                        return true
                    }
                    // ADG対応（ADGのobjectが異なる場合は常に表示する）
                    if (oldItems[oldItemPosition].adg != newItems[newItemPosition].adg) {
                        // Covers one side being null or two unequal non-null values, so a changed
                        // adg value is treated as a removal plus an insertion.
                        return false
                    }

                    // Only reached when both adg values are null, so plain rows are matched by id.
                    return oldItems[oldItemPosition].id == newItems[newItemPosition].id
                }

                /**
                 * 2つのItemが同じ内容かどうかをチェックします
                 * Itemの内容が同じ = areItemsTheSame() == true となるオブジェクト同士で
                 * 中身のすべてが一致することを期待
                 */
                override fun areContentsTheSame(
                    oldItemPosition: Int,
                    newItemPosition: Int
                ): Boolean {
                    // Only pairs reported as the same item reach here. The notice branch queries
                    // the database once for every such comparison.
                    return if (name == newItems[newItemPosition].text) {
                        // お知らせについてDBの未読件数と表示している未読件数を比較
                        val newAuInfoNum = InfoDao(DbManager(context)).newInfoCount
                        val oldNoticeItem = oldItems[oldItemPosition] as SideMenuItemNotice
                        // A null badge always counts as changed. For example, a shown badge of 3
                        // against a database count of 5 returns false, and the row is rebound.
                        oldNoticeItem.badgeNum != null && oldNoticeItem.badgeNum == newAuInfoNum
                    } else if (chargeAuPaybalance == newItems[newItemPosition].text) {
                        // au PAYの場合、残高変更による表示更新のためtrueを返さない
                        false
                    } else {
                        // 内容が変わっていたとしても、表示するテキストが変わっていなければ差分無しとして扱う。
                        oldItems[oldItemPosition].text == newItems[newItemPosition].text
                    }
                }

            })

        // diffResultは上記のDiffUtil.DiffResultクラスの結果がセットされているので、これを更新する。
        // dispatchUpdatesToは、新旧の差分に応じて、正しいデータの操作のみを呼び出してくれる
        items.clear()
        // items is replaced before dispatch, so any rebind triggered by dispatchUpdatesTo reads
        // the new list.
        items.addAll(newItems)
        diffResult.dispatchUpdatesTo(this)
    }
}
