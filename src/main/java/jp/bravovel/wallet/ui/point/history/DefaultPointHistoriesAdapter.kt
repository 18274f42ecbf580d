/*
 * Binds a point-history list into a RecyclerView whose first row is a summary header and whose
 * other rows are single history entries. The caller's list must hold a placeholder at index 0.
 * getItemViewType and onBindViewHolder both treat position 0 as the header, yet every index,
 * including 0, counts toward getItemCount. Both row layouts start unset and must be supplied
 * through setHeaderLayoutResource and setLayoutResource before the RecyclerView first creates
 * holders. Subclasses extend updateHeaderView to write the header total after the shared
 * limit-over handling runs.
 */
package jp.bravovel.wallet.ui.point.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.bravovel.wallet.R
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.formatToString
import jp.bravovel.wallet.core.extension.gone
import jp.bravovel.wallet.core.extension.toDate
import jp.bravovel.wallet.core.extension.toStringWithComma
import jp.bravovel.wallet.core.extension.typeface
import jp.bravovel.wallet.core.extension.visible
import jp.bravovel.wallet.data.source.remote.api.model.PontaPointHistoryInquiry
import jp.bravovel.wallet.enums.FontType
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import jp.bravovel.wallet.util.trans.WebViewBrowserTransHelper
import jp.co.evvefen.smartplatform.bridge.CoreSupport

open class DefaultPointHistoriesAdapter(
    internal val pontaPointHistoryInquiry: PontaPointHistoryInquiry,
    private val dataSet: List<PontaPointHistoryInquiry.PointHist>,
) : RecyclerView.Adapter<DefaultPointHistoriesAdapter.ViewHolder>() {

    /**
     * Holds -1 until setHeaderLayoutResource is called. onCreateViewHolder inflates whatever value
     * is here, so it must be a real layout id by the time the first header holder is created.
     */
    private var headerLayoutResourceId = -1

    /**
     * Same rule as the header id, for every non-header row.
     */
    private var layoutResourceId = -1

    /**
     * The header's type value 0 is also its list index. onBindViewHolder relies on this when it
     * compares position, not view type, against HEADER.type.
     */
    enum class PointHistoriesViewItemType(val type: Int) {
        HEADER(0),
        OTHER(1)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        /**
         * viewType comes from getItemViewType, so only position 0 gets the header layout and every
         * other position gets the entry layout.
         */
        val view = if (viewType == PointHistoriesViewItemType.HEADER.type) {
            LayoutInflater.from(viewGroup.context)
                .inflate(headerLayoutResourceId, viewGroup, false)
        } else {
            LayoutInflater.from(viewGroup.context)
                .inflate(layoutResourceId, viewGroup, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (position == PointHistoriesViewItemType.HEADER.type) {
            updateHeaderView(viewHolder)
        } else {
            // Position 0 never reaches this branch, so the placeholder entry is never bound.
            // Positions index dataSet directly because the placeholder already fills slot 0.
            val pointHistory = dataSet[position]
            // The date arrives as an eight-digit year-month-day string and is shown with slashes.
            // If the value is null or toDate yields null, the text is set to null and the field
            // shows empty.
            viewHolder.itemView.apply {
                // 発生日
                findViewById<TextView>(R.id.pointOccurrenceDate)?.let { textView ->
                    textView.text = pointHistory.pointHpnDate?.let { pointHpnDate ->
                        pointHpnDate.toDate("yyyyMMdd")
                            ?.formatToString("yyyy/MM/dd")
                    }
                }

                // 摘要
                findViewById<TextView>(R.id.pointAbstract)?.let { textView ->
                    textView.text = pointHistory.commodity
                }

                // ポイント
                findViewById<TextView>(R.id.occurrencePoint)?.let { textView ->
                    textView.text = pointHistory.point.toStringWithComma()
                    textView.typeface(FontType.AVENIR_LIGHT)
                }

                // The colour is computed once from the sign of the point and applied to both the
                // amount and its pt label, so the two always match.
                val pointColor = getPointColor(context, pointHistory.point)
                findViewById<TextView>(R.id.occurrencePoint)?.let { textView ->
                    textView.setTextColor(pointColor)
                }

                // pt
                findViewById<TextView>(R.id.itemPointLabel)?.let { textView ->
                    textView.setTextColor(pointColor)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The header placeholder is counted too: a list of one placeholder and three entries
        // yields four rows.
        return dataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            PointHistoriesViewItemType.HEADER.type
        } else {
            PointHistoriesViewItemType.OTHER.type
        }
    }

    /**
     * ヘッダのView更新
     */
    open fun updateHeaderView(viewHolder: ViewHolder) {
        // The limit-over views are made visible or gone on every branch, so a reused header holder
        // never keeps the previous state.
        val itemView = viewHolder.itemView
        // Avenir Light
        itemView.findViewById<TextView>(R.id.totalPoint)?.let { textView ->
            textView.typeface(FontType.AVENIR_LIGHT)
        }

        // The limit-over message area appears only when the inquiry flags that the history
        // exceeded its limit. Otherwise the whole area is hidden.
        if (pontaPointHistoryInquiry.isLimitOverHistory) {
            itemView.findViewById<LinearLayout>(R.id.limitOverMessageArea).apply {
                visible()
            }

            itemView.findViewById<TextView>(R.id.limitOverMessage)?.let { textView ->
                textView.text = pontaPointHistoryInquiry.limitOverHistoryMessage
            }

            // The link appears only when a URL is present. With no URL the link is hidden and the
            // message stands alone.
            pontaPointHistoryInquiry.limitOverHistoryUrl?.let { limitOverHistoryUrl ->
                itemView.findViewById<TextView>(R.id.limitOverLink).apply {
                    visible()
                    setOnClickListener {
                        // isFastDoubleClick filters rapid repeat taps, so one burst of clicks
                        // opens a single web view and sends a single analytics event.
                        if (!CoreSupport.isFastDoubleClick()) {
                            WebViewBrowserTransHelper.moveWebView(
                                itemView.context,
                                limitOverHistoryUrl
                            )

                            // The action name is a format string whose placeholder is filled with
                            // linkedPontaForGaString.
                            WalletLogger.sendGaCxaCategoryActionLog(
                                GaFbConstants.Category.POINT_HISTORY_CLICK.categoryName,
                                String.format(
                                    GaFbConstants.Action.POINT_HISTORY_DETAILS_LINK.actionName,
                                    pontaPointHistoryInquiry.linkedPontaForGaString
                                )
                            )
                        }
                    }
                }
            } ?: run {
                itemView.findViewById<TextView>(R.id.limitOverLink).apply {
                    gone()
                }
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.limitOverMessageArea).apply {
                gone()
            }
        }
    }

    /**
     * ヘッダのLayout更新
     */
    fun setHeaderLayoutResource(resourceId: Int) {
        // Must be called before the adapter is attached, as the subclasses do in init.
        headerLayoutResourceId = resourceId
    }

    /**
     * Layout更新
     */
    fun setLayoutResource(resourceId: Int) {
        layoutResourceId = resourceId
    }

    /**
     * ポイントのカラー
     */
    private fun getPointColor(context: Context, point: Long): Int {
        // Zero counts as earned. A point of 0 or 120 gets the earn colour, while -50 gets the use
        // colour.
        return if (point >= 0) WalletUtil.getColor(
            context,
            R.color.point_histories_earn_point_color
        ) else WalletUtil.getColor(
            context,
            R.color.point_histories_use_point_color
        )
    }
}
