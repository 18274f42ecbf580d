package jp.bravovel.wallet.ppm.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * The @KotshiJsonAdapterFactory of AgreementContractTextParser, written by hand in the form the
 * Kotshi processor gives (the build runs no annotation processor). It hands out the two adapters
 * kept beside it; lists and the Type enum are left to Moshi's own factories.
 */
public final class KotshiAgreementContractTextParser_AgreementContractTextFactory
        extends AgreementContractTextParser.AgreementContractTextFactory {

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (!annotations.isEmpty()) {
            return null;
        }
        Class<?> rawType = Types.getRawType(type);
        if (rawType.equals(AgreementContractTextParser.AgreementContractText.class)) {
            return new KotshiAgreementContractTextParser_AgreementContractTextJsonAdapter(moshi);
        }
        if (rawType.equals(AgreementContractTextParser.Attribute.class)) {
            return new KotshiAgreementContractTextParser_AttributeJsonAdapter();
        }
        return null;
    }
}
