/*
 * Converts an Attribute between JSON and the model as an object with a "key" and a "value" string.
 * Both are required. Reading accepts the keys in any order, skips unknown keys, and fails after
 * the whole object is consumed if either string is missing or null.
 */
package jp.bravovel.wallet.ppm.model;

import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import se.ansman.kotshi.KotshiUtils;
import se.ansman.kotshi.NamedJsonAdapter;

public final class KotshiAgreementContractTextParser_AttributeJsonAdapter extends NamedJsonAdapter<AgreementContractTextParser.Attribute> {

    /**
     * selectName returns 0 for "key" and 1 for "value", which the switch cases in fromJson rely
     * on.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
            "key",
            "value");

    public KotshiAgreementContractTextParser_AttributeJsonAdapter() {
        super("KotshiJsonAdapter(AgreementContractTextParser.Attribute)");
    }

    @Override
    public void toJson(JsonWriter writer, AgreementContractTextParser.Attribute value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("key");
        // A null key or value is written as JSON null, although reading such output back fails the
        // required checks.
        writer.value(value.getKey());
        writer.name("value");
        writer.value(value.getValue());
        writer.endObject();
    }

    @Override
    public AgreementContractTextParser.Attribute fromJson(JsonReader reader) throws IOException {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull();
        }
        StringBuilder errorBuilder = null;
        String tmp_key = null;
        String tmp_value = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    // JSON null is consumed without error but leaves tmp_key null, which the check
                    // after the loop rejects. A number is returned in string form by nextString,
                    // so {"key":1} gives "1".
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.nextNull();
                    } else {
                        tmp_key = reader.nextString();
                    }

                    break;
                }
                case 1: {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.nextNull();
                    } else {
                        tmp_value = reader.nextString();
                    }

                    break;
                }
                // Keys not in OPTIONS are skipped together with their values.
                case -1: {
                    reader.nextName();
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
        // Both fields are checked before throwing, so the message names every missing one. For
        // example, {} fails with both "key" and "value" in one NullPointerException.
        if (tmp_key == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "key");
        }
        if (tmp_value == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "value");
        }
        if (errorBuilder != null) {
            throw new NullPointerException(errorBuilder.toString());
        }
        return new AgreementContractTextParser.Attribute(
                tmp_key,
                tmp_value
        );
    }
}
