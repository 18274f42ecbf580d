/*
 * Pairs each markup tag with regex-escaped forms; the link end patterns capture the text between
 * the trailing @@ markers.
 */
package jp.bravovel.wallet.qr.enums

enum class QrSantaroStringTag(
    val type: Int,
    val startTag: String,
    val endTag: String,
    val regStartTag: String,
    val regEndTag: String
) {

    NONE(0, "", "", "", ""),

    RED_BOLD(1, "##(r)", "(r)##", "##\\(r\\)", "\\(r\\)##"),

    LINK_PARAMS(2, "##(lp)", "(lp)##@@", "##\\(lp\\)", "\\(lp\\)##@@(.+?)@@"),

    LINK_PARAMS_RED(3, "##(lpr)", "(lpr)##@@", "##\\(lpr\\)", "\\(lpr\\)##@@(.+?)@@")

}
