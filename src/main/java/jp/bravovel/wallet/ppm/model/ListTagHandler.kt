/*
 * Formats ul, ol, dd and li tags for Html.fromHtml. Opening list tags go on a stack and are popped
 * on close, and each closing li styles the text since the last newline. An ordered item gets a
 * running number and an indent, and an unordered item gets a bullet, both with a margin of
 * gapWidth times the nesting depth. The counter resets whenever a list tag opens or closes, so
 * numbering restarts after a nested list ends.
 */
package jp.bravovel.wallet.ppm.model

import android.text.Editable
import android.text.Html
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import org.xml.sax.XMLReader

/**
 * Html.fromHtmlで<ul></ul>でliを表示されるHTML表示用のタグ
 */
class ListTagHandler(val gapWidth: Int = 2) : Html.TagHandler {

    /**
     * Stack of open list tags: its top picks an item's style, and its size sets the depth.
     */
    private val parents = ArrayList<String>()
    private var index: Int = 0

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag) {
            "ul", "ol", "dd" -> {
                // Removes the last matching tag and ignores a close with no open match.
                if (opening) parents.add(tag) else parents.lastIndexOf(tag).let { if (it >= 0) parents.removeAt(it) }

                index = 0
            }
            "li" -> if (!opening) handleListTag(output)
        }
    }

    /**
     * Expects at least one open list tag, since it reads the top of the stack.
     */
    private fun handleListTag(output: Editable) {
        if (parents[parents.size - 1] == "ol") {
            index++

            output.append("\n")

            val split = output.toString().split("\n".toRegex())

            val lastIndex = split
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
                .size - 1

            // For "a\nitem", the appended newline gives "a\nitem\n" (length 7), which splits to
            // ["a","item",""]. Dropping trailing empties gives lastIndex 1, so start = 7 - 4 - 1 =
            // 2, the position of "i".
            val start = output.length - split[lastIndex].length - 1
            output.insert(start, "$index. ")
            output.setSpan(LeadingMarginSpan.Standard(gapWidth * parents.size), start, output.length, 0)
        } else if (parents[parents.size - 1] == "ul") {
            output.append("\n")

            val split = output.toString().split("\n".toRegex())

            val lastIndex = split
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
                .size - 1

            val start = output.length - split[lastIndex].length - 1
            // The bullet covers the item from its start through the appended newline.
            output.setSpan(BulletSpan(gapWidth * parents.size), start, output.length, 0)
        }
    }
}
