/*
 * Moshi adapter that writes each OpenUserEditString as its full text, whatever its editable flag,
 * and reads a JSON string back into a new wrapper. The factory supplies it only for the exact
 * OpenUserEditString type. When both this and the register factory sit on one Moshi, the one added
 * first handles the type.
 */
package jp.bravovel.wallet.model.registuser

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

class OpenUserEditStringConfirmAdapter : JsonAdapter<OpenUserEditString>() {

    companion object {
        val FACTORY = object : JsonAdapter.Factory {
            override fun create(
                type: Type,
                annotations: MutableSet<out Annotation>,
                moshi: Moshi
            ): OpenUserEditStringConfirmAdapter? {
                return if (type == OpenUserEditString::class.java) {
                    OpenUserEditStringConfirmAdapter()
                } else {
                    null
                }
            }
        }
    }

    override fun fromJson(reader: JsonReader): OpenUserEditString? {
        val token = reader.peek()
        return when (token) {
            JsonReader.Token.NULL -> {
                reader.nextNull<Any>()
                null
            }

            else -> {
                val str = reader.nextString()
                // An empty string reads as null. Any value read comes back editable, since the
                // flag is not in the JSON.
                if (str.isNotEmpty()) {
                    OpenUserEditString(str)
                } else {
                    null
                }
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: OpenUserEditString?) {
        value?.confirmString?.takeIf { it.isNotEmpty() }?.let {
            writer.value(it)
        } ?: writer.nullValue()
    }
}
