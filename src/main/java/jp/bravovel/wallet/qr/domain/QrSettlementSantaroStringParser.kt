/*
 * Turns text marked with RED_BOLD, LINK_PARAMS and LINK_PARAMS_RED tag pairs into plain text plus
 * a styled SpannableStringBuilder. createSantaroSpanData finds the earliest tag in the text
 * (match, isFirstMatch), strips that pair and records its character range and, for links, its URL
 * (setSpanData), then recurses on the shorter text until no tag is left and keeps the result in
 * editText. getSpannableStringBuilder must run after that, because it applies the recorded ranges
 * to editText. All steps share mutable fields on the instance, and parsing only appends to the
 * span list, so clearSantaroSpanDataList has to be called before parsing another text.
 */
package jp.bravovel.wallet.qr.domain

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.core.content.ContextCompat

import jp.bravovel.wallet.R
import jp.bravovel.wallet.qr.enums.QrSantaroStringTag
import jp.bravovel.wallet.qr.enums.QrSantaroStringTag.LINK_PARAMS
import jp.bravovel.wallet.qr.enums.QrSantaroStringTag.LINK_PARAMS_RED
import jp.bravovel.wallet.qr.enums.QrSantaroStringTag.NONE
import jp.bravovel.wallet.qr.enums.QrSantaroStringTag.RED_BOLD
import jp.bravovel.wallet.util.LogUtil

import kotlin.text.MatchResult
import kotlin.text.Regex

class QrSettlementSantaroStringParser {

    /**
     * Receives the URL recorded for a link range when that range is tapped.
     */
    interface Callback {
        fun onLinkTap(outUrl: String)
    }

    /**
     * Ranges gathered across recursive passes; it keeps growing over later createSantaroSpanData
     * calls until clearSantaroSpanDataList empties it.
     */
    private var santaroSpanDataList: MutableList<SantaroSpanData> = mutableListOf()
    /**
     * Offset from which setSpanData searches for tags; it moves to one past the last recorded
     * start and goes back to 0 once a parse finishes.
     */
    private var startSpanIndex = 0
    /**
     * Text left after all tags are stripped; getSpannableStringBuilder builds on it, so the
     * recorded ranges only fit the text from the latest parse.
     */
    private var editText = ""

    /**
     * Tag of the earliest match found by the latest match call, read by createSantaroSpanData to
     * pick which pair to strip.
     */
    private var firstTag = QrSantaroStringTag.NONE

    /**
     * 最初にチェックをつける処理
     * @param tag 登録タグ
     * @param firstResult 最初のタグ
     * @param result matchメソッドの結果
     * @return MatchResult 本文の最初のタグ情報
     */
    private fun isFirstMatch(
        tag: QrSantaroStringTag,
        firstResult: MatchResult?,
        result: MatchResult?
    ): MatchResult? {
        LogUtil.d("isFirstMatch() $tag")
        // A null result keeps the current winner, and a match replaces it only when it starts
        // strictly earlier. On a tie the tag checked first in match wins: RED_BOLD and LINK_PARAMS
        // both at index 5 leaves RED_BOLD. Winning also sets firstTag as a side effect.
        result?.let {
            if (firstResult == null) {
                LogUtil.d("result() ${result.range.first}")
                firstTag = tag
                return result
            }
            val firstStart = firstResult.range.first
            val resultStart = result.range.first
            LogUtil.d("firstStart $firstStart")
            LogUtil.d("resultStart $resultStart")
            if (firstStart > resultStart) {
                firstTag = tag
                return result
            }
        }
        return firstResult
    }

    /**
     * RED_BOLD, LINK_PARAMS, LINK_PARAMS_RED の正規表現をチェックし、最初のタグを返す
     * @param text チェック対象Text
     * @return MatchResult 本文の最初のタグ情報
     */
    private fun match(text: String): MatchResult? {
        LogUtil.d("match()")
        var firstResult: MatchResult? = null
        // Reset first so firstTag reflects only this text.
        clearProcessTag()
        // Each pattern is lazy, so it stops at the first end tag; [\s\S] also spans line breaks,
        // and at least one character must sit between the tags. The order of these three checks
        // decides ties.
        Regex(RED_BOLD.regStartTag + "([\\s\\S]+?)" + RED_BOLD.regEndTag).find(text).also {
            firstResult = isFirstMatch(RED_BOLD, firstResult, it)
        }
        Regex(LINK_PARAMS.regStartTag + "([\\s\\S]+?)" + LINK_PARAMS.regEndTag).find(text).also {
            firstResult = isFirstMatch(LINK_PARAMS, firstResult, it)
        }
        Regex(LINK_PARAMS_RED.regStartTag + "([\\s\\S]+?)" + LINK_PARAMS_RED.regEndTag).find(text)
            .also {
                firstResult = isFirstMatch(LINK_PARAMS_RED, firstResult, it)
            }

        return firstResult
    }

    /**
     * タグ内のテキストをファイル先頭からの文字数とサイズを保持するクラスリストを生成する
     * @param tag 登録タグ
     * @param text チェック対象Text
     * @return String タグを除いたテキスト
     */
    private fun setSpanData(tag: QrSantaroStringTag, text: String): String {
        LogUtil.d("setSpanData() $tag")
        val start = text.indexOf(tag.startTag, startSpanIndex)
        LogUtil.d("start() $start")
        val end = text.indexOf(tag.endTag, startSpanIndex)
        LogUtil.d("end() $end")
        val santaroSpanData = SantaroSpanData()
        santaroSpanData.type = tag.type
        if (tag.type == LINK_PARAMS.type || tag.type == LINK_PARAMS_RED.type) {
            // The URL is the text after the end tag up to the next "@@". For example, an end tag
            // at 10 of length 4 and "@@" at 20 give substring(14, 20).
            val startParam: Int = end + tag.endTag.length
            LogUtil.d("startParam:$startParam")
            val afterParam: Int = text.indexOf("@@", startParam)
            LogUtil.d("afterParam:$afterParam")
            // Without a "@@" after the end tag, only the tag pair is removed and no span is
            // recorded.
            if (afterParam == -1) {
                return text.replaceFirst(Regex(tag.regStartTag), "").replaceFirst(Regex(tag.regEndTag), "")
            }
            val outUrl = text.substring(startParam, afterParam)
            LogUtil.d("outUrl:$outUrl")
            santaroSpanData.outUrl = outUrl
        }

        val remaining1 = text.replaceFirst(Regex(tag.regStartTag), "")
        // end2 is taken after the start tag is gone, so it marks the end of the inner text in the
        // stripped string. A 3-character start tag at index 2 with 4 characters inside gives end2
        // = 6 and the range [2, 6).
        val end2 = remaining1.indexOf(tag.endTag, startSpanIndex)
        LogUtil.d("end $end2")
        val remaining2 = remaining1.replaceFirst(Regex(tag.regEndTag), "")
        santaroSpanData.startIndex = start
        santaroSpanData.endIndex = end2
        santaroSpanDataList.add(santaroSpanData)
        // Moves the search offset past this tag so the next pass's indexOf skips text already
        // handled.
        startSpanIndex = start + 1
        return remaining2
    }

    /**
     * SantaroスタイルのレイアウトをSPAN解析し、情報を生成する
     * @param text チェック対象Text
     * @return String タグを除いたテキスト
     */
    fun createSantaroSpanData(text: String): String {
        LogUtil.d("createSantaroSpanData()")
        val matchResult = match(text)
        LogUtil.d(" firstTag $firstTag")
        // Each pass strips one tag pair and recurses on the result, so the recursion depth equals
        // the number of pairs found; firstTag and startSpanIndex carry over between passes.
        matchResult?.let {
            editText = setSpanData(firstTag, text)
            return createSantaroSpanData(editText)
        }
        // Reset only here, when no tag is left, so the next parse searches from the start.
        startSpanIndex = 0
        editText = text
        return editText
    }

    /**
     * クラスリストに生成されている情報からSPAN設定を行う
     * @param context コンテクスト
     * @param callback リンクタップ時のコールバック
     * @return SpannableStringBuilder SPAN設定済みのテキスト
     */
    fun getSpannableStringBuilder(context: Context, callback: Callback): SpannableStringBuilder {
        LogUtil.d("getSpannableStringBuilder()")
        val spannableStringBuilder = SpannableStringBuilder()
        // The ranges refer to editText, so createSantaroSpanData must have run first; each call
        // builds a new builder with fresh span objects.
        spannableStringBuilder.append(editText)
        for (santaroSpanData in santaroSpanDataList) {
            // A range outside editText makes setSpan throw. The catch logs it and moves on, so
            // that entry gets no style while the others still do.
            try {
                val start = santaroSpanData.startIndex
                val end = santaroSpanData.endIndex
                LogUtil.d("start $start")
                LogUtil.d("end $end")
                if (santaroSpanData.type == RED_BOLD.type) { // 赤＋太字
                    spannableStringBuilder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else if (santaroSpanData.type == LINK_PARAMS.type || santaroSpanData.type == LINK_PARAMS_RED.type) { // リンク
                    val outUrl = santaroSpanData.outUrl
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            LogUtil.d("onClick(): $outUrl")
                            // Hands the URL recorded for this range to the caller's callback.
                            callback.onLinkTap(outUrl)
                        }

                        // Colours by link type and underlines; super is not called, so the default
                        // link colour is not applied.
                        override fun updateDrawState(ds: TextPaint) {
                            if (santaroSpanData.type == LINK_PARAMS.type) {
                                ds.color = ContextCompat.getColor(context, R.color.blue)
                            } else if (santaroSpanData.type == LINK_PARAMS_RED.type) {
                                ds.color = ContextCompat.getColor(context, R.color.red)
                            }
                            ds.isUnderlineText = true
                        }
                    }
                    spannableStringBuilder.setSpan(
                        clickableSpan,
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (e: IndexOutOfBoundsException) {
                LogUtil.d("IndexOutOfBoundsException ${e.message}")
            }
        }
        return spannableStringBuilder
    }

    /**
     * SPAN解析したデータクラスリストのクリア
     */
    fun clearSantaroSpanDataList() {
        LogUtil.d("clearSantaroSpanDataList()")
        // Needed before parsing a new text, since parsing only appends.
        santaroSpanDataList.clear()
    }

    /**
     * チェック結果を初期化する
     */
    private fun clearProcessTag() {
        LogUtil.d("clearProcessTag()")
        firstTag = NONE
    }

    /**
     * One recorded range: type holds tag.type, startIndex..endIndex is a half-open range in
     * editText, and outUrl is set only for the two link tags.
     */
    inner class SantaroSpanData {
        var type = 0;
        var startIndex = 0;
        var endIndex = 0;
        var outUrl = "";
    }
}
