/*
 * JSON text of the module's beans (Jackson); unknown properties are ignored when reading.
 */
package kd.hrmp.bes.common.utils;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BesSerializationUtils {

    /**
     * One mapper is configured once at class load and shared by every call. With
     * FAIL_ON_UNKNOWN_PROPERTIES off, JSON fields the target type lacks are skipped instead of
     * failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The class has only static methods, so it is never instantiated.
     */
    private BesSerializationUtils() {
    }

    public static String serialize(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // Jackson's checked exception is rethrown as UncheckedIOException, so callers need no
            // throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A TypeReference keeps a generic target such as List<PersonInfo>, which a plain Class
     * argument would lose.
     */
    public static <T> T deserialize(String text, TypeReference<T> typeReference) {
        try {
            return MAPPER.readValue(text, typeReference);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
