/*
 * Moshi adapter that writes an OpenUserEditString as its text only when it is locked, and writes
 * null for editable or empty values. The factory matches only the exact OpenUserEditString type
 * and ignores annotations.
 */
package jp.bravovel.wallet.model.registuser

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

class OpenUserEditStringRegisterAdapter : JsonAdapter<OpenUserEditString>() {

    companion object {
        val FACTORY = object : JsonAdapter.Factory {
            override fun create(
                type: Type,
                annotations: MutableSet<out Annotation>,
                moshi: Moshi
            ): OpenUserEditStringRegisterAdapter? {
                return if (type == OpenUserEditString::class.java) {
                    OpenUserEditStringRegisterAdapter()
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
                // Empty text reads as null. Non-empty text becomes an editable wrapper.
                if (str.isNotEmpty()) {
                    OpenUserEditString(str)
                } else {
                    null
                }
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: OpenUserEditString?) {
        // Example: OpenUserEditString("x", editable = true) has a null registerString and is
        // written as JSON null. With editable false it is written as "x".
        value?.registerString?.takeIf { it.isNotEmpty() }?.let {
            writer.value(it)
        } ?: writer.nullValue()
    }
}
