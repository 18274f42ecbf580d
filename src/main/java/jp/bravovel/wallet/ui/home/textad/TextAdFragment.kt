/*
 * Shows one home-screen text ad inside textAdArea, driven by a presenter built in onAttach from
 * the text-ad repository. The presenter calls back into updateTextAdInfo with the loaded entities
 * or into updateTextAdInfoError, and both hide the area when there is nothing to show. For a
 * non-empty list, the first entity sets up the close button, the background drawable and click
 * target, and the text with its color and alignment, and then a display log is sent. updateViews
 * asks the presenter to reload, onPause stops it and onDestroy finishes it.
 */
package jp.bravovel.wallet.ui.home.textad

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import jp.bravovel.wallet.R
import jp.bravovel.wallet.activity.WalletApplication
import jp.bravovel.wallet.constants.GaFbConstants
import jp.bravovel.wallet.core.extension.isOutOfMeasuredWidth
import jp.bravovel.wallet.data.repository.Injection
import jp.bravovel.wallet.db.entity.TextAdEntity
import jp.bravovel.wallet.db.entity.TextAdErasableFlg
import jp.bravovel.wallet.model.CoreDataManager
import jp.bravovel.wallet.model.callback.GetAstTokenCallbackWithRedirect
import jp.bravovel.wallet.presentation.home.textad.TextAdContract
import jp.bravovel.wallet.presentation.home.textad.TextAdPresenter
import jp.bravovel.wallet.util.WalletLogger
import jp.bravovel.wallet.util.WalletUtil
import kotlinx.android.synthetic.main.fragment_text_ad.view.*

/**
 * テキスト広告フラグメント
 */
class TextAdFragment : Fragment(), TextAdContract.View {

    /**
     * テキスト広告Presenter
     */
    override lateinit var presenter: TextAdContract.Presenter

    // This method does not store the presenter it creates. Because presenter is lateinit, onPause,
    // onDestroy and updateViews throw if it has not been set by the time they run. With a null
    // context, no presenter is built.
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            TextAdPresenter(
                Injection.provideTextAdInfoRepository(
                    WalletApplication().get(it)
                ), this
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_text_ad, container, false)
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onFinish()
    }

    // A null or empty list hides the whole ad area and returns. Otherwise only the first entity is
    // rendered, and any later entries are ignored.
    override fun updateTextAdInfo(textAdInfo: List<TextAdEntity>?) {
        if(textAdInfo.isNullOrEmpty()) {
            // テキスト広告非表示
            requireView().textAdArea.visibility = View.GONE
            return
        }

        // テキスト広告更新処理
        textAdInfo[0].apply {
            // All three run before the display log, so the log is sent only after updateTextAdArea
            // has made the area visible.
            updateTextAdCloseButton(this) // 「×」ボタン
            updateTextAdArea(this)        // テキスト広告エリア（背景色、枠線色、画面遷移先URL等）
            updateTextAdText(this)        // テキスト広告（文字列、文字色等）

            // テキスト広告GA表示ログ送信
            WalletLogger.sendGaCxaDispLog(getTextAdTextEventScreenString())
        }
    }

    override fun updateTextAdInfoError() {
        // テキスト広告非表示
        requireView().textAdArea.visibility = View.GONE
    }

    /**
     * テキスト広告表示更新
     */
    fun updateViews() {
        presenter.onLoad(true)
    }

    /**
     * テキスト広告テキスト更新
     *
     * @param textAd テキスト広告DB抽出データ
     */
    private fun updateTextAdText(textAd: TextAdEntity) {
        // テキスト設定
        requireView().textAdText.text = textAd.textAdText

        // テキスト色設定
        requireView().textAdText.setTextColor(Color.parseColor(textAd.fontColor))

        // 左揃え or 中央揃えを判定
        requireView().textAdText.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
            // Alignment is chosen here, not right after the text is set, because width and
            // lineCount only mean something once layout has run. Every call to updateTextAdText
            // adds a new listener.
            override fun onGlobalLayout() {
                // The listener removes itself first, so alignment is decided once per update and
                // not on every later layout pass.
                WalletUtil.removeOnGlobalLayoutListener(requireView().textAdText.viewTreeObserver, this)
                // The text is left-aligned when it is cut off at its measured width or wraps to
                // two or more lines. For example, a single line that fits is centered.
                if (requireView().textAdText.isOutOfMeasuredWidth(
                        requireView().textAdText.width
                    )
                    || requireView().textAdText.lineCount > 1
                ) {
                    // テキストが指定のEllipsize条件に達した場合は左詰めで表示
                    // または複数行表示される場合には左揃え
                    requireView().textAdText.gravity = (Gravity.CENTER_VERTICAL or Gravity.LEFT)
                } else {
                    // 1行表示かつ、それ以外の場合は中央揃えで表示
                    requireView().textAdText.gravity = Gravity.CENTER
                }
            }
        })
    }

    /**
     * テキスト広告エリア更新
     * 　以下、項目を更新する。
     * 　・背景色、枠線色
     * 　・画面遷移先URL
     *
     * @param textAd テキスト広告DB抽出データ
     */
    private fun updateTextAdArea(textAd: TextAdEntity) {
        // GradientDrawableの作成
        val textAdAreaDrawable: GradientDrawable = createTextAdDrawable(textAd)

        // テキスト広告エリア更新
        WalletUtil.setBackground(requireView().textAdArea, textAdAreaDrawable)

        // テキスト広告タップ時処理
        requireView().textAdArea.setOnClickListener {
            // テキスト広告リンクタップ処理
            if (textAd.textAdOutUrl.isNotEmpty()) {
                // The web view opens only when textAdOutUrl is non-empty, and setIntentFlg(true)
                // is set only in that case. The click log below is sent on every tap either way.
                CoreDataManager.setIntentFlg(true)
                WalletUtil.callWebView(
                    activity, textAd.textAdOutUrl,
                    GetAstTokenCallbackWithRedirect(activity, textAd.textAdOutUrl)
                )
            }

            // テキスト広告GAクリックログ送信
            WalletLogger.sendGaCxaCategoryActionLog(
                GaFbConstants.Category.HOME_CLICK.categoryName,
                textAd.getTextAdTextEventActionName()
            )
        }

        // テキスト広告表示
        requireView().textAdArea.visibility = View.VISIBLE
    }

    /**
     * テキスト広告「×」ボタン更新
     *
     * @param textAd テキスト広告DB抽出データ
     */
    private fun updateTextAdCloseButton(textAd: TextAdEntity) {
        // When erasableFlg matches the DISABLE flag, the button is hidden and gets no listener.
        // Otherwise a tap asks the presenter to record the close date and logs the tap; this
        // method does not hide the ad itself.
        if (textAd.erasableFlg == TextAdErasableFlg.DISABLE.flg) {
            // 非表示
            requireView().textAdCloseButton.visibility = View.GONE
        } else {
            // 「×」タップ時処理
            requireView().textAdCloseButton.setOnClickListener {
                // テキスト広告DB更新処理（広告クローズ日時）
                presenter.updateTextAdInfoClosedDate(textAd)

                // テキスト広告GAクリックログ送信
                WalletLogger.sendGaCxaCategoryActionLog(
                    GaFbConstants.Category.HOME_CLICK.categoryName,
                    textAd.getTextAdCloseEventActionName()
                )
            }

            // 表示
            requireView().textAdCloseButton.visibility = View.VISIBLE
        }
    }

    /**
     * テキスト広告のGradientDrawableを生成する。
     *
     * @param textAd テキスト広告DB抽出データ
     * @return 生成したGradientDrawable
     */
    private fun createTextAdDrawable(textAd: TextAdEntity): GradientDrawable {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // backGroundColor and borderColor must both be valid color strings.
        return GradientDrawable().apply {
            // 背景色
            setColor(Color.parseColor(textAd.backGroundColor))
            // 枠線
            setStroke(
                WalletUtil.dpToPx(
                    context,
                    DP_BORDER_STROKE_SIZE
                ), Color.parseColor(textAd.borderColor)
            )
        }
    }

    // newInstance takes no arguments, so all ad content reaches the fragment later through the
    // presenter.
    companion object {
        /**
         * ボーダーの幅(dp)
         */
        private const val DP_BORDER_STROKE_SIZE = 1f

        /**
         * ホーム画面のテキスト広告フラグメントを生成する。
         *
         * @return 生成したテキスト広告フラグメント
         */
        fun newInstance(): TextAdFragment {
            return TextAdFragment()
        }
    }
}
