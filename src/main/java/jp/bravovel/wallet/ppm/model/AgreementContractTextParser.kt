/*
 * Turns a JSON array of node objects into an HTML string. The Moshi adapter reads the array, then
 * toHtml walks each node: text nodes are escaped, and element nodes become a start tag with
 * checked attributes, their children in order, and an end tag. convertElement and toHtml call each
 * other, so nesting depth follows the JSON. A tag name or attribute key that fails its check drops
 * only its own markup, and a parse failure is logged and gives an empty string.
 */
package jp.bravovel.wallet.ppm.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import jp.bravovel.wallet.util.LogUtil

import se.ansman.kotshi.JsonSerializable
import se.ansman.kotshi.KotshiJsonAdapterFactory

object AgreementContractTextParser {

    enum class Type {
        @Json(name = "element")
        ELEMENT,
        @Json(name = "text")
        TEXT
    }

    data class Attribute(val key: String, val value: String)

    /**
     * One node of the tree: TEXT nodes use content, ELEMENT nodes use tagName, attributes and
     * children, and fields a node does not use may be null.
     */
    @JsonSerializable
    data class AgreementContractText(
        val type: Type,
        val content: String?,
        val tagName: String?,
        val attributes: List<Attribute>?,
        val children: List<AgreementContractText>?
    )

    /**
     * Builds a new Moshi instance on each call, and lenient() lets the reader accept JSON that
     * strict parsing rejects, such as unquoted names.
     */
    private fun createAgreementContractTextAdapter(): JsonAdapter<List<AgreementContractText>> {
        return Moshi.Builder()
            .add(AgreementContractTextFactory.INSTANCE)
            .build()
            .adapter<List<AgreementContractText>>(
                Types.newParameterizedType(
                    List::class.java,
                    AgreementContractText::class.java
                )
            )
            .lenient()
    }

    @KotshiJsonAdapterFactory
    abstract class AgreementContractTextFactory : JsonAdapter.Factory {
        companion object {
            val INSTANCE: AgreementContractTextFactory =
                KotshiAgreementContractTextParser_AgreementContractTextFactory()
        }
    }

    /**
     * A null or unparsable json yields ""; nodes are appended in array order, e.g.
     * [{"type":"text","content":"a"},{"type":"element","tagName":"br"}] gives "a<br>".
     */
    fun toHtmlFromJsonAgreementContractMessage(json: String?): String {
        return StringBuilder().let { sb ->
            kotlin.runCatching {
                // The whole array is parsed before any node is rendered, so a parse error leaves
                // sb empty rather than half filled.
                createAgreementContractTextAdapter().fromJson(json)?.forEach {
                    sb.append(toHtml(it))
                }
            }.onFailure { LogUtil.e(it) }

            sb.toString()
        }
    }

    private fun toHtml(agreementContractText: AgreementContractText): String {
        val sb = StringBuilder()
        when (agreementContractText.type) {
            Type.TEXT -> {
                // A TEXT node with null content contributes nothing.
                sb.append(escapeHtml(agreementContractText.content ?: ""))
            }
            Type.ELEMENT -> {
                sb.append(convertElement(agreementContractText))
            }
        }

        return sb.toString()
    }

    /**
     * An element whose tag name is rejected still renders its children, only without tags around
     * them; e.g. tagName "a b" with a text child "x" gives just "x".
     */
    private fun convertElement(agreementContractText: AgreementContractText): String {
        val tagName = toTagName(agreementContractText.tagName)
        return StringBuilder().apply {
            append(addStartTag(tagName, agreementContractText.attributes))
            agreementContractText.children?.forEach {
                append(toHtml(it))
            }
            append(addEndTag(tagName))
        }.toString()
    }

    /**
     * Lowercases first, then accepts only non-empty names made of letters, digits and '-'; "H1"
     * becomes "h1", while "img src" becomes null.
     */
    private fun toTagName(tagName: String?): String? {
        return tagName?.toLowerCase()?.takeIf { name ->
            name.isNotEmpty() && name.all { it.isLetterOrDigit() || it == '-' }
        }
    }

    /**
     * Rejects keys containing characters that could end the attribute or the tag, such as "on
     * click" or "a=b".
     */
    private fun isValidAttributeKey(key: String): Boolean {
        return key.isNotEmpty() && key.none {
            it.isWhitespace() || it.isISOControl() || it in "\"'<>/="
        }
    }

    /**
     * Each character is replaced once, so output is never escaped twice, e.g. "a<&b" gives
     * "a&lt;&amp;b".
     */
    private fun escapeHtml(text: String): String {
        return buildString {
            text.forEach {
                when (it) {
                    '&' -> append("&amp;")
                    '<' -> append("&lt;")
                    '>' -> append("&gt;")
                    '"' -> append("&quot;")
                    '\'' -> append("&#39;")
                    else -> append(it)
                }
            }
        }
    }

    // br has no end tag
    private fun addEndTag(tagName: String?): String {
        return when (tagName) {
            // Null here means the start tag was skipped as well, so no stray end tag is written.
            null, "br" -> ""
            else -> "</${tagName}>"
        }
    }

    private fun addAttribute(attribute: Attribute): String {
        if (!isValidAttributeKey(attribute.key)) {
            // keyの値がない場合は属性として追加しない
            return ""
        }
        // The value is escaped and double-quoted, e.g. key href with value a"b gives
        // href="a&quot;b" after a leading space.
        return " ${attribute.key}=\"${escapeHtml(attribute.value)}\""
    }

    private fun addStartTag(tagName: String?, attributes: List<Attribute>?): String {
        return StringBuilder().apply {
            // Attributes are written only when the tag name survived toTagName.
            tagName?.let {
                append("<${it}")
                attributes?.let { attributes ->
                    attributes.forEach {
                        append(addAttribute(it))
                    }
                }
                append(">")
            }
        }.toString()
    }
}
