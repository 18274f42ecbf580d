/*
 * Spinner adapter over pairs that displays only the second element of each pair in both the closed
 * view and the drop-down rows. The item layout's root must be a TextView, because both overrides
 * cast to it.
 */
package jp.bravovel.wallet.ui.point.history

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class PointHistoryFilterAdapter(
    context: Context,
    resourceId: Int,
    pairs: Array<Pair<String, String>>
) :
    ArrayAdapter<Pair<String, String>>(context, resourceId, pairs) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view= super.getView(position, convertView, parent) as TextView
        // getItem can return null, and then the text is set to null, which shows an empty row.
        val item = getItem(position)
        view.text = item?.second // 表示内容を設定
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val item = getItem(position)
        view.text = item?.second
        return view
    }
}
