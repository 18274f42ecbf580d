/*
 * Wraps one profile value with an editable flag. Confirm always gives the text, request gives only
 * editable text, and register gives only locked text.
 */
package jp.bravovel.wallet.model.registuser

data class OpenUserEditString(
    val str: String,
    @Transient val editable: Boolean = true,
) {
    val registerString: String?
        get() = if (!editable) {
            str
        } else {
            null
        }

    val confirmString: String
        get() {
           return str
        }

    val requestString: String?
        get() = if (editable) {
            str
        } else {
            null
        }

    fun isEmpty(): Boolean {
        return !editable || str.isEmpty()
    }
}
