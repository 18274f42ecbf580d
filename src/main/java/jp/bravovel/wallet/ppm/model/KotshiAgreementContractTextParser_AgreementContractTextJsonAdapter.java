/*
 * Converts an AgreementContractText between a Moshi JSON object and the model with five keys:
 * type, content, tagName, attributes and children. Writing emits every key in a fixed order,
 * including null ones. Reading collects values into locals in any key order, ignores unknown keys,
 * and builds the object only after the closing brace. Only type is required. Attributes, children
 * and type are delegated to adapters that the constructor obtains once from the same Moshi
 * instance, so nested children go through the element adapter that instance resolves.
 */
package jp.bravovel.wallet.ppm.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

import se.ansman.kotshi.KotshiUtils;
import se.ansman.kotshi.NamedJsonAdapter;

public final class KotshiAgreementContractTextParser_AgreementContractTextJsonAdapter extends NamedJsonAdapter<AgreementContractTextParser.AgreementContractText> {

    /**
     * The position of each name sets the index selectName returns: 0 type, 1 content, 2 tagName, 3
     * attributes, 4 children, so reordering this list breaks the switch in fromJson.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
            "type",
            "content",
            "tagName",
            "attributes",
            "children");

    private final JsonAdapter<AgreementContractTextParser.Type> adapter0;
    private final JsonAdapter<List<AgreementContractTextParser.Attribute>> adapter1;
    private final JsonAdapter<List<AgreementContractTextParser.AgreementContractText>> adapter2;

    public KotshiAgreementContractTextParser_AgreementContractTextJsonAdapter(Moshi moshi) {
        super("KotshiJsonAdapter(AgreementContractTextParser.AgreementContractText)");
        adapter0 = moshi.adapter(AgreementContractTextParser.Type.class);
        adapter1 = moshi.adapter(Types.newParameterizedType(List.class, AgreementContractTextParser.Attribute.class));
        // Children are a list of the same element type, so each child object is read and written
        // as a full nested AgreementContractText.
        adapter2 = moshi.adapter(Types.newParameterizedType(List.class, AgreementContractTextParser.AgreementContractText.class));
    }

    @Override
    public void toJson(JsonWriter writer, AgreementContractTextParser.AgreementContractText value) throws IOException {
        // A null model is written as JSON null instead of an empty object.
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.beginObject();
        writer.name("type");
        adapter0.toJson(writer, value.getType());
        writer.name("content");
        // JsonWriter.value writes JSON null when given a null string, so content and tagName keys
        // are always present in the output.
        writer.value(value.getContent());
        writer.name("tagName");
        writer.value(value.getTagName());
        writer.name("attributes");
        adapter1.toJson(writer, value.getAttributes());
        writer.name("children");
        adapter2.toJson(writer, value.getChildren());
        writer.endObject();
    }

    @Override
    public AgreementContractTextParser.AgreementContractText fromJson(JsonReader reader) throws IOException {
        // A JSON null in place of the object makes the result null rather than an error.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull();
        }
        StringBuilder errorBuilder = null;
        String tmp_content = null;
        String tmp_tagName = null;
        AgreementContractTextParser.Type tmp_type = null;
        List<AgreementContractTextParser.Attribute> tmp_attributes = null;
        List<AgreementContractTextParser.AgreementContractText> tmp_children = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // If a key repeats, its later value overwrites the earlier one, so the last occurrence
            // wins.
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    // There is no null check here, so a JSON null type leaves tmp_type null and
                    // fails the required check after the loop.
                    tmp_type = adapter0.fromJson(reader);

                    break;
                }
                case 1: {
                    // An explicit null is consumed and leaves the field null, which is allowed for
                    // content.
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.nextNull();
                    } else {
                        tmp_content = reader.nextString();
                    }

                    break;
                }
                case 2: {
                    if (reader.peek() == JsonReader.Token.NULL) {
                        reader.nextNull();
                    } else {
                        tmp_tagName = reader.nextString();
                    }

                    break;
                }
                case 3: {
                    tmp_attributes = adapter1.fromJson(reader);

                    break;
                }
                case 4: {
                    tmp_children = adapter2.fromJson(reader);

                    break;
                }
                // -1 means the name is not in OPTIONS. The name and its whole value are skipped,
                // so unknown keys, even nested objects, are ignored.
                case -1: {
                    reader.nextName();
                    reader.skipValue();
                    break;
                }
            }
        }
        reader.endObject();
        // Type is the only required field. For example, {"content":"x"} ends with tmp_type null
        // and throws a NullPointerException naming "type".
        if (tmp_type == null) {
            errorBuilder = KotshiUtils.appendNullableError(errorBuilder, "type");
        }
        if (errorBuilder != null) {
            throw new NullPointerException(errorBuilder.toString());
        }
        return new AgreementContractTextParser.AgreementContractText(
                tmp_type,
                tmp_content,
                tmp_tagName,
                tmp_attributes,
                tmp_children
        );
    }
}
