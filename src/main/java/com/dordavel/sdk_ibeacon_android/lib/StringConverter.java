/*
 * Retrofit converter that returns every response body as a String. It reads the whole stream using
 * the platform default charset and does not build request bodies.
 */
package com.dordavel.sdk_ibeacon_android.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

class StringConverter implements Converter {
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String result = null;
        try {
            // An IOException is reported as a ConversionException.
            result = fromStream(body.in());
        } catch (IOException e) {
            throw new ConversionException(e);
        }
        return result;
    }

    private static String fromStream(InputStream in) throws IOException {
        // readLine drops each line ending and the loop appends the system separator instead, so
        // non-empty text ends with one separator and mixed line endings come out the same.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }

    @Override
    public TypedOutput toBody(Object object) {
        return null;
    }
}
